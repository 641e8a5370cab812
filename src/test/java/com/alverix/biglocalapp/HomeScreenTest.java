/*
 * Exercises the home screen and its second tier: the area feed is stored in ZHOME, and each button
 * opens the screen for its row type. It also covers the four paged buttons, which load icons
 * through AQuery and rotate them on an 8-second timer, location fixes reaching the application
 * object, and closed screens stopping their timers and listeners. loadedHome waits until ZHOME
 * holds the 24 feed rows and, when an area is chosen, until the paged buttons hold bitmaps.
 * simulateFix and switchProviders act on every location provider, then idle the main looper so
 * listeners run before the assertions.
 */
package com.alverix.biglocalapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageButton;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import townguide.TownGuideServer;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends AppTest {

	/** The home screen once its feed is stored and, with an area, its paged icons are in. */
	static HomeScreenActivity loadedHome() {
		HomeScreenActivity home = launch(HomeScreenActivity.class, new Intent());
		// With no area stored, the wait covers only the row count. This lets loadedHome also serve
		// a fresh install.
		boolean area = !PreferenceManager.getDefaultSharedPreferences(home).getString("area", "").isEmpty();
		idleUntil(() -> rows("SELECT COUNT(*) FROM ZHOME").get(0).equals("24") && (!area || iconsIn(home)));
		return home;
	}

	/**
	 * Returns true only when each of the four paged buttons holds a BitmapDrawable; any other
	 * drawable, or none, keeps the wait going.
	 */
	static boolean iconsIn(HomeScreenActivity home) {
		for (int id : new int[] { R.id.ImageButton09, R.id.ImageButton10, R.id.ImageButton11, R.id.ImageButton12 }) {
			if (!(((ImageButton) home.findViewById(id)).getDrawable() instanceof BitmapDrawable)) {
				return false;
			}
		}
		return true;
	}

	@Test
	public void areaFeedFillsHomeTableAndButtonsOpenTheirRows() throws Exception {
		chooseArea("Preston", "preston");
		HomeScreenActivity home = loadedHome();
		// The feed lists order 10 before order 2: ZORDER sorts as a number.
		assertEquals("[Mill Cafe, Preston Council, Local News]", rows("SELECT ZNAME FROM ZHOME ORDER BY ZORDER LIMIT 3").toString());
		// ImageButton01 takes the first row by ZORDER, so it opens that row's listing, "5101".
		Intent details = click(home, R.id.ImageButton01);
		assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("5101", details.getStringExtra("Value1"));
	}

	@Test
	public void freshInstallLoadsTheDefaultAreasFeed() {
		HomeScreenActivity home = loadedHome();
		// With no area chosen, the feed is asked for with an empty area parameter.
		assertTrue(requested("/webservices/home.php?area="));
		assertFalse(home.isFinishing());
		assertEquals("the dead page is asked for off the main thread", "[]", mainThreadRequests.toString());
	}

	@Test
	public void deadPageShowsOnlyTheUpgradePrompt() throws Exception {
		// Putting dead.html in the server's data folder makes the screen show the upgrade dialog,
		// and home.php is then never requested. Requests are cleared first so the check sees only
		// this launch. The finally block removes the file so other tests see no dead page.
		File dead = new File(TownGuideServer.dataFolder(), "dead.html");
		Files.write(dead.toPath(), "gone".getBytes());
		try {
			TownGuideServer.requests.clear();
			launch(HomeScreenActivity.class, new Intent());
			idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("major update"));
			assertFalse(requested("home.php"));
		} finally {
			dead.delete();
		}
	}

	@Test
	public void pagedButtonsGetIconsThroughAQueryAndRotateEvery8Seconds() throws Exception {
		chooseArea("Preston", "preston");
		// AQuery keeps its caches in statics: start this test with none.
		BitmapAjaxCallback.clearCache();
		AQUtility.setCacheDir(new File(RuntimeEnvironment.getApplication().getCacheDir(), "aquery"));
		TownGuideServer.requests.clear();
		HomeScreenActivity home = loadedHome();
		assertTrue(requested("preston.townguide.example /images/comprofiler/") && requested("/set1.png"));
		// In set 1, button 12 opens row "5102".
		assertEquals("5102", click(home, R.id.ImageButton12).getStringExtra("Value1"));

		// Each set fades in 1 s after the 8 s rotation, once the fade-out has been seen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		idleUntil(() -> requested("/set2.png"));
		// Set 2 puts row 12 (Book Nook) on button 09.
		assertEquals("5121", click(home, R.id.ImageButton09).getStringExtra("Value1"));
		// Sixteen more seconds move two rotations on, from set 2 to set 4, where button 10 opens
		// "5113".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		idleUntil(() -> requested("/set4.png"));
		assertEquals("5113", click(home, R.id.ImageButton10).getStringExtra("Value1"));
		// Eight more seconds wrap back to set 1, where button 12 again opens "5102". That means
		// four sets in the cycle.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertEquals("5102", click(home, R.id.ImageButton12).getStringExtra("Value1"));
	}

	@Test
	public void aFeedOfElevenRowsGivesButtons09To11TheirIcons() throws Exception {
		chooseArea("Kingston", "kingston");
		HomeScreenActivity home = launch(HomeScreenActivity.class, new Intent());
		idleUntil(() -> {
			for (int id : new int[] { R.id.ImageButton09, R.id.ImageButton10, R.id.ImageButton11 }) {
				// AQuery clears the button while it fetches, then sets the downloaded icon.
				android.graphics.drawable.Drawable icon = ((ImageButton) home.findViewById(id)).getDrawable();
				// Either null or the blank resource means the fetch has not finished; any other
				// drawable counts as loaded.
				if (icon == null || shadowOf(icon).getCreatedFromResId() == R.drawable.blank) {
					return false;
				}
			}
			return true;
		});
		assertEquals("5503", click(home, R.id.ImageButton11).getStringExtra("Value1"));
	}

	@Test
	public void eachRowTypeOpensItsScreenWithItsExtras() throws Exception {
		chooseArea("Preston", "preston");
		HomeScreenActivity home = loadedHome();
		String feed = "http://master.townguide.example/feeds/news.xml";
		// Each row gives a button, the expected screen as a class or, for CategoriesActivity, as
		// its simple name in a string, then pairs of extra key and expected value. For example,
		// ImageButton04 expects Value1 "" and Value2 "4".
		Object[][] expected = {
			{ R.id.ImageButton01, DetailsActivity.class, "Value1", "5101" },
			{ R.id.ImageButton02, ExtWebActivity.class, "Value1", "www.preston.example/council", "Value2", "Preston Council" },
			{ R.id.ImageButton03, NewsListActivity.class, "Value1", feed },
			{ R.id.ImageButton04, "CategoriesActivity", "Value1", "", "Value2", "4" },
			{ R.id.ImageButton05, VouchersActivity.class },
			{ R.id.ImageButton06, ResultsActivity.class, "Value3", "Restaurants", "Value6", "Name", "Value10", "" },
			{ R.id.ImageButton07, "CategoriesActivity", "Value1", "Food and Drink", "Value2", "7" },
			{ R.id.ImageButton08, ResultsActivity.class, "Value3", "Cinemas" },
			{ R.id.ImageButton09, ResultsActivity.class, "Value3", "", "Value10", "latenight" },
			{ R.id.ImageButton10, "CategoriesActivity", "Value1", "Shopping", "Value2", "10" },
			{ R.id.ImageButton11, SecondTierActivity.class, "Value1", "11" },
		};
		for (Object[] row : expected) {
			Intent next = click(home, (Integer) row[0]);
			// Class entries are reduced to their simple names so both kinds can be prefixed with
			// the package and compared with the component.
			String screen = row[1] instanceof Class ? ((Class<?>) row[1]).getSimpleName() : (String) row[1];
			assertEquals("com.alverix.biglocalapp." + screen, next.getComponent().getClassName());
			// Extras start at index 2 and go in key, value steps. ImageButton05 has none, so only
			// its screen is checked.
			for (int i = 2; i < row.length; i += 2) {
				assertEquals(screen + " " + row[i], row[i + 1], next.getStringExtra((String) row[i]));
			}
		}
	}

	@Test
	public void locationListenersKeepFixesAndResetWhenTheProviderIsOff() throws Exception {
		chooseArea("Preston", "preston");
		switchProviders(true);
		HomeScreenActivity home = loadedHome();
		BLAApplication app = (BLAApplication) home.getApplication();
		simulateFix(53.75, -2.69);
		assertEquals(53.75, app.getLatitude(), 1e-9);
		assertEquals(-2.69, app.getLongitude(), 1e-9);
		// A known position makes the search buttons order by distance.
		assertEquals("Distance", click(home, R.id.ImageButton06).getStringExtra("Value6"));
		// Turning the providers off resets the stored latitude to 0.
		switchProviders(false);
		assertEquals(0, app.getLatitude(), 0);

		switchProviders(true);
		// The second tier registers its own listener. A fix while it runs updates the application
		// object, and switching providers off resets it again.
		SecondTierActivity tier = launch(SecondTierActivity.class, intent(SecondTierActivity.class, "1"));
		simulateFix(53.70, -2.60);
		assertEquals(53.70, app.getLatitude(), 1e-9);
		switchProviders(false);
		assertEquals(0, app.getLongitude(), 0);
		assertNotNull(tier);
	}

	@Test
	public void closedHomeAndTierScreensStopTheirTimersAndLocationUpdates() throws Exception {
		chooseArea("Preston", "preston");
		switchProviders(true);
		// Controllers are kept so each screen can be taken through pause, stop and destroy.
		ActivityController<HomeScreenActivity> home = Robolectric.buildActivity(HomeScreenActivity.class, new Intent()).setup();
		idleUntil(() -> rows("SELECT COUNT(*) FROM ZHOME").get(0).equals("24"));
		ActivityController<SecondTierActivity> tier = Robolectric.buildActivity(SecondTierActivity.class,
				intent(SecondTierActivity.class, "11")).setup();
		home.pause().stop().destroy();
		tier.pause().stop().destroy();
		// After both screens are destroyed, a fix must leave latitude at 0. Idling 9 s, past one 8
		// s rotation, must leave iconSet at 1 on both.
		simulateFix(53.75, -2.69);
		assertEquals("no listener is left", 0, ((BLAApplication) RuntimeEnvironment.getApplication()).getLatitude(), 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertEquals("no icon rotation", 1, home.get().iconSet);
		assertEquals("no icon rotation", 1, tier.get().iconSet);
	}

	@Test
	public void secondTierWithoutExtrasOfflineOrWithoutRowsKeepsRunning() throws Exception {
		// A second tier launched with no extras must set up and pause without failing.
		Robolectric.buildActivity(SecondTierActivity.class).setup().pause();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		// The active network is saved, set to null for the offline launch, and restored before the
		// next launch.
		shadowOf(cm).setActiveNetworkInfo(null);
		SecondTierActivity offline = launch(SecondTierActivity.class, intent(SecondTierActivity.class, "11"));
		// Idling 9 s lets at least one rotation tick run while offline.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertFalse(offline.isFinishing());
		shadowOf(cm).setActiveNetworkInfo(network);
		// No home feed is stored, so no row has the page type.
		assertFalse(launch(SecondTierActivity.class, intent(SecondTierActivity.class, "11")).isFinishing());
	}

	static void simulateFix(double lat, double lon) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The same fix goes through every provider, so a listener registered on any one of them
		// receives it.
		for (String provider : lm.getAllProviders()) {
			Location fix = new Location(provider);
			fix.setLatitude(lat);
			fix.setLongitude(lon);
			shadowOf(lm).simulateLocation(fix);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Disabling every provider and idling is what the tests rely on to reset the stored position
	 * to 0.
	 */
	static void switchProviders(boolean on) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		for (String provider : lm.getAllProviders()) {
			shadowOf(lm).setProviderEnabled(provider, on);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void networkedScreenTellsTheUserWhenOffline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the search screen shows a dialog at launch.
		shadowOf(cm).setActiveNetworkInfo(null);
		launch(SearchActivity.class, new Intent());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith("This application needs an active network connection"));
	}

	@Test
	public void secondTierButtonsOpenNewsCouncilAndListings() throws Exception {
		chooseArea("Preston", "preston");
		HomeScreenActivity home = loadedHome();
		// The second tier's button 12 opens the same row "5102" as the home screen's. Its button
		// 01 opens the town feed and its button 02 opens the council tier.
		home.findViewById(R.id.ImageButton11).performClick();
		SecondTierActivity tier = follow(home, SecondTierActivity.class);
		assertEquals("5102", click(tier, R.id.ImageButton12).getStringExtra("Value1"));
		Intent news = click(tier, R.id.ImageButton01);
		assertEquals(NewsListActivity.class.getName(), news.getComponent().getClassName());
		assertEquals("http://master.townguide.example/feeds/town.xml", news.getStringExtra("Value1"));
		tier.findViewById(R.id.ImageButton02).performClick();
		CouncilTierActivity council = follow(tier, CouncilTierActivity.class);
		assertEquals("77", click(council, R.id.ImageButton01).getStringExtra("Value1"));
		Intent web = click(council, R.id.ImageButton09);
		assertEquals(ExtWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("m.waterstones.com", web.getStringExtra("Value1"));
	}
}
