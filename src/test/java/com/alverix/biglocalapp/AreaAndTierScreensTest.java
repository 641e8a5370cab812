/*
 * Drives the area tabs, the category list, the arts tier and the More page against the
 * TownGuideServer that AppTest starts. Each test launches a screen, follows the intents it starts,
 * runs the main looper until worker-thread fetches have been applied, then checks lists, stored
 * preferences, database rows and the requests the server saw.
 */
package com.alverix.biglocalapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.flurry.android.FlurryAgent;
import com.pushio.manager.PushIOManager;

@RunWith(RobolectricTestRunner.class)
public class AreaAndTierScreensTest extends AppTest {

	/**
	 * Checks that the tab's content intent targets the expected class, launches it and waits for
	 * the adapter, which stays null until the worker's fetch reaches setListAdapter on the main
	 * thread.
	 */
	static <T extends android.app.ListActivity> T tab(TabActivity host, String tag, Class<T> screen) {
		Intent content = tabIntent(host, tag);
		assertEquals(screen.getName(), content.getComponent().getClassName());
		T list = launch(screen, content);
		idleUntil(() -> list.getListAdapter() != null);
		return list;
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void freshInstallChoosesAnAreaAndRestartsTheLauncher() throws Exception {
		HomeActivity home = launch(HomeActivity.class, new Intent());
		AreaSelectActivity select = follow(home, AreaSelectActivity.class);
		AllAreasActivity areas = tab(select, "Areas", AllAreasActivity.class);
		assertEquals(2, areas.getListAdapter().getCount());
		// AppTest's proxy selector records every address asked for on the main looper thread, so
		// an empty list shows that query fetched on its worker.
		assertEquals("areas are fetched off the main thread", "[]", mainThreadRequests.toString());
		// Row 1 of the two areas is Kingston; its title carries the {name, area} tag that
		// AreaAdapter.getView sets and the click handler reads.
		row(areas, 1).findViewById(R.id.item_title).performClick();
		assertEquals("Kingston", prefs().getString("area_name", ""));
		assertEquals("kingston", prefs().getString("area", ""));
		assertEquals("Kingston", FlurryAgent.events.get(FlurryAgent.events.size() - 1).params.get("Area"));
		Intent restart = shadowOf(areas).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());

		// The restart intent is launched directly, and the new home screen draws the chosen area's
		// logo in its header.
		HomeActivity again = launch(HomeActivity.class, restart);
		assertEquals(R.drawable.logo_kingston,
				shadowOf(((android.widget.ImageButton) again.findViewById(R.id.headerView1)).getDrawable()).getCreatedFromResId());
		again.findViewById(R.id.headerView3).performClick();
		assertEquals(AreaSelectActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void favouriteAreaIsListedWithItsCodeAndChosenFromThere() throws Exception {
		AreaSelectActivity select = launch(AreaSelectActivity.class, new Intent());
		AllAreasActivity areas = tab(select, "Areas", AllAreasActivity.class);
		// The favourite button stores the name in ZSECNAME and the code in ZSECDESCRIPTION, and
		// adds the name to the push categories.
		row(areas, 1).findViewById(R.id.FavouriteButton).performClick();
		assertEquals("[Kingston|kingston]", rows("SELECT ZSECNAME, ZSECDESCRIPTION FROM ZAREAS").toString());
		assertTrue(PushIOManager.getInstance(areas).categories.contains("Kingston"));
		// A freshly drawn row calls isFavourite again, and a count above 0 switches the button to
		// favremove.
		assertEquals(R.drawable.favremove, shadowOf(((android.widget.ImageView) row(areas, 1).findViewById(R.id.FavouriteButton)).getDrawable()).getCreatedFromResId());

		AreaFavouritesActivity favourites = tab(select, "Favourites", AreaFavouritesActivity.class);
		assertEquals(1, favourites.getListAdapter().getCount());
		row(favourites, 0).findViewById(R.id.item_title).performClick();
		assertEquals("kingston", prefs().getString("area", ""));

		// The button on a favourite row deletes that ZAREAS row and drops the push category.
		row(favourites, 0).findViewById(R.id.FavouriteButton).performClick();
		assertEquals("[]", rows("SELECT ZSECNAME FROM ZAREAS").toString());
		assertTrue(!PushIOManager.getInstance(areas).categories.contains("Kingston"));
	}

	@Test
	public void homeIconOfType7ListsTheCategoriesUnderItsMeta() throws Exception {
		chooseArea("Preston", "preston");
		HomeScreenActivity home = HomeScreenTest.loadedHome();
		home.findViewById(R.id.ImageButton07).performClick();
		CategoriesActivity categories = follow(home, CategoriesActivity.class);
		idleUntil(() -> categories.getListAdapter() != null);
		assertEquals("[Restaurants, Cafes]", ListsTest.items(categories, "name").toString());
		// The request shows the parent that reached CategoriesActivity in "Value1", encoded by
		// URLEncoder with + for spaces.
		assertTrue(requested("categorytags.php?parent=Food+and+Drink&area=preston"));
		Intent results = ListsTest.chooseRow(categories, 0, 0);
		assertEquals(ResultsActivity.class.getName(), results.getComponent().getClassName());
		// "Value3" holds the category name after Uri.encode, which leaves "Restaurants" unchanged.
		assertEquals("Restaurants", results.getStringExtra("Value3"));

		CategoriesActivity all = launch(CategoriesActivity.class, new Intent());
		idleUntil(() -> all.getListAdapter() != null);
		// With no extras the parent stays "", so categorytags.php returns every tag of the area,
		// 11 here.
		assertEquals("no extras: every category tag", 11, all.getListAdapter().getCount());
	}

	@Test
	public void secondTierButton7OpensTheArtsTierWhoseButtonsOpenListingsAndPages() throws Exception {
		chooseArea("Preston", "preston");
		HomeScreenTest.loadedHome();
		SecondTierActivity tier = launch(SecondTierActivity.class, intent(SecondTierActivity.class, "1"));
		tier.findViewById(R.id.ImageButton07).performClick();
		ArtsTierActivity arts = follow(tier, ArtsTierActivity.class);
		// Button 1's target is a single listing id, so DetailsActivity opens with it in "Value1"
		// and fills the name text only once its fetch arrives.
		arts.findViewById(R.id.ImageButton01).performClick();
		DetailsActivity listing = follow(arts, DetailsActivity.class);
		idleUntil(() -> text(listing, R.id.nameText).length() > 0);
		assertEquals("Harris Museum", text(listing, R.id.nameText));
		// DetailsActivity's entity replacements: "&#239", "&#196", "&#374" and "&#375".
		assertEquals("Na\u00efve art from \u00c4lmhult to \u0176nys \u0177", text(listing, R.id.aboutText));

		// Button 8's target has an address and a name, so ExtWebActivity gets both.
		Intent page = click(arts, R.id.ImageButton08);
		assertEquals(ExtWebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("www.chartertheatre.example", page.getStringExtra("Value1"));
		assertEquals("Charter Theatre", page.getStringExtra("Value2"));

		// On the second tier, button 8 opens the categories list instead of a tier page.
		tier.findViewById(R.id.ImageButton08).performClick();
		assertEquals(CategoriesActivity.class.getName(), shadowOf(tier).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void moreAboutUsLoadsTheSitesPage() throws Exception {
		MoreActivity more = launch(MoreActivity.class, new Intent());
		clickRow(more.getListView(), 0);
		WebViewActivity about = follow(more, WebViewActivity.class);
		String url = shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals("http://master.townguide.example/pages/about.html", url);
		// exists sends a HEAD request without following redirects and is true only on status 200,
		// so the built address must be served as it stands.
		assertTrue("the page answers", XMLfunctions.exists(url));
		clickRow(more.getListView(), 3);
		assertEquals("terms", shadowOf(more).getNextStartedActivity().getStringExtra("Value1"));
	}
}
