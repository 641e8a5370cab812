package com.alverix.biglocalapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: does the host's part of launching the app, as a device would, and no more. Run with
 * `mvn -q test -Dtest=Start` (surefire's default includes leave this class out of the tests).
 * It starts the web-service stand-in, launches HomeActivity on a fresh install, starts the area
 * selection it asks for and its Areas tab, chooses the first area as a user would, starts the
 * restarted launcher and its Home tab, and prints each screen's texts and writes its PNG to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

	@Test
	public void start() throws Exception {
		HomeActivity launcher = launch(HomeActivity.class, new Intent());
		show(launcher, "1-launcher", "Home", "Search", "Favourite", "Recents", "More");
		AreaSelectActivity select = follow(launcher, AreaSelectActivity.class);
		show(select, "2-areaselect", "Areas", "Favourites");
		AllAreasActivity areas = launch(AllAreasActivity.class, tabIntent(select, "Areas"));
		idleUntil(() -> areas.getListAdapter() != null);
		show(areas, "3-areas");

		ListView list = areas.getListView();
		list.getAdapter().getView(0, null, list).findViewById(R.id.item_title).performClick();
		HomeActivity restarted = follow(areas, HomeActivity.class);
		show(restarted, "4-launcher", "Home", "Search", "Favourite", "Recents", "More");
		HomeScreenActivity home = launch(HomeScreenActivity.class, tabIntent(restarted, "Home"));
		idleUntil(() -> rows("SELECT COUNT(*) FROM ZHOME").get(0).equals("24")
				&& HomeScreenTest.iconsIn(home));
		show(home, "5-home");
		List<String> buttons = rows("SELECT ZNAME, ZTYPE FROM ZHOME ORDER BY ZORDER LIMIT 12");
		for (int i = 0; i < buttons.size(); i++) {
			String[] row = buttons.get(i).split("\\|");
			System.out.printf("  button %02d: %s (type %s)%n", i + 1, row[0], row[1]);
		}
	}

	static void show(Activity screen, String file, String... tabs) throws Exception {
		View root = screen.getWindow().getDecorView();
		System.out.println("== " + screen.getClass().getSimpleName() + " (target/" + file + ".png)");
		print(root);
		for (String tag : tabs) {
			System.out.println("  tab: " + shadowOf(shadowOf(((TabActivity) screen).getTabHost()).getSpecByTag(tag)).getIndicatorLabel());
		}
		Bitmap png = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(png));
		new File("target").mkdirs();
		FileOutputStream out = new FileOutputStream("target/" + file + ".png");
		png.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
