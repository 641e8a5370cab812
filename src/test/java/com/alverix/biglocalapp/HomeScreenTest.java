package com.alverix.biglocalapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends AppTest {

	@Test
	public void areaFeedFillsHomeTableAndButtonsOpenTheirRows() throws Exception {
		chooseArea("Preston", "preston");
		HomeScreenActivity home = launch(HomeScreenActivity.class, new Intent());
		idleUntil(() -> rows("SELECT COUNT(*) FROM ZHOME").get(0).equals("24") && requested("/set1.png"));
		assertEquals("[Mill Cafe, Preston Council, Local News]", rows("SELECT ZNAME FROM ZHOME ORDER BY ZORDER LIMIT 3").toString());
		home.findViewById(R.id.ImageButton01).performClick();
		Intent details = shadowOf(home).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("5101", details.getStringExtra("Value1"));
	}
}
