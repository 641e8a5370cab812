/*
 * Checks the first launch of the tabbed home activity. An area row is seeded beforehand. The
 * activity is then expected to store version 2.5 in the default preferences, empty ZAREAS, start
 * area selection once, and build five tabs whose contents are the five screens, with Home current.
 */
package com.alverix.biglocalapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Test
	public void freshInstallStoresVersionEmptiesAreasAndOpensAreaSelection() throws Exception {
		// ZAREAS gets a row before launch, so an empty table afterwards shows that the activity
		// cleared it.
		DataBaseHelper helper = new DataBaseHelper(RuntimeEnvironment.getApplication());
		helper.createDataBase();
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("INSERT INTO ZAREAS (ZACTIVE, ZSECNAME, ZSECDESCRIPTION) VALUES (1, ?, ?)", new Object[] { "Preston", "preston" });
		helper.close();

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

		assertEquals(2.5f, PreferenceManager.getDefaultSharedPreferences(home).getFloat("version", 0), 0f);
		helper = new DataBaseHelper(home);
		assertEquals(0, android.database.DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), "ZAREAS"));
		helper.close();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals("com.alverix.biglocalapp.AreaSelectActivity", next.getComponent().getClassName());
		// Once the first started intent has been taken, a second call returns null, so only one
		// start was queued.
		assertNull("area selection is opened once", shadowOf(home).getNextStartedActivity());

		TabHost tabs = home.getTabHost();
		String[] tags = { "Home", "Search", "Favourite", "Recents", "More" };
		Class<?>[] screens = { HomeScreenActivity.class, SearchActivity.class, FavouritesActivity.class,
				RecentsActivity.class, MoreActivity.class };
		for (int i = 0; i < tags.length; i++) {
			Intent content = AppTest.tabIntent(home, tags[i]);
			assertEquals(screens[i].getName(), content.getComponent().getClassName());
		}
		assertEquals("Home", shadowOf(tabs).getCurrentTabSpec().getTag());
	}
}
