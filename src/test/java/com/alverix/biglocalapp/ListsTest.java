/*
 * Tests the list screens: voucher categories, the favourites and recents tabs, the news and RSS
 * feeds, the More tab and the personal details form. items() reads a list's adapter into strings.
 * chooseRow clicks a row, optionally presses a dialog button, and returns the next started intent.
 * Favourites and recents are filled by opening listings through DetailsTest.details. Extra rows
 * are also written straight into the tables to check area filtering, order and removal of rows
 * without an id.
 */
package com.alverix.biglocalapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ListsTest extends AppTest {

	/**
	 * A null adapter gives an empty list. Map rows give the value under key, and any other row
	 * goes through String.valueOf, so key may be null for plain rows.
	 */
	static List<String> items(ListActivity list, String key) {
		List<String> items = new ArrayList<String>();
		ListAdapter adapter = list.getListAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			items.add(item instanceof Map ? (String) ((Map<?, ?>) item).get(key) : String.valueOf(item));
		}
		return items;
	}

	/**
	 * A button of 0 means no dialog is expected, which cannot clash because the AlertDialog button
	 * constants are negative. Otherwise the latest dialog's button is clicked and the looper idled
	 * so its handler runs before the intent is read.
	 */
	static Intent chooseRow(ListActivity list, int position, int button) {
		clickRow(list.getListView(), position);
		if (button != 0) {
			ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		return shadowOf(list).getNextStartedActivity();
	}

	@Test
	public void voucherCategoriesOpenResultsWithTheVoucherFilter() {
		chooseArea("Preston", "preston");
		VouchersActivity vouchers = launch(VouchersActivity.class, new Intent());
		idleUntil(() -> vouchers.getListAdapter() != null);
		assertEquals("[Restaurants, Books]", items(vouchers, "name").toString());
		// Row 1 of the two categories opens results for Books, with Value9 "1" as the voucher
		// filter.
		Intent results = chooseRow(vouchers, 1, 0);
		assertEquals(ResultsActivity.class.getName(), results.getComponent().getClassName());
		assertEquals("Books", results.getStringExtra("Value3"));
		assertEquals("1", results.getStringExtra("Value9"));
	}

	@Test
	public void favouritesTabListsOpensAndDeletesWhatDetailsStored() {
		chooseArea("Preston", "preston");
		DetailsTest.details("5101").findViewById(R.id.headerView3).performClick();
		FavouritesActivity favourites = launch(FavouritesActivity.class, new Intent());
		assertEquals("[Mill Cafe]", items(favourites, null).toString());
		// The positive button opens the listing and the neutral button deletes the favourite.
		Intent open = chooseRow(favourites, 0, AlertDialog.BUTTON_POSITIVE);
		assertEquals(DetailsActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("5101", open.getStringExtra("Value1"));
		chooseRow(favourites, 0, AlertDialog.BUTTON_NEUTRAL);
		assertEquals("[]", items(favourites, null).toString());
	}

	@Test
	public void favouritesListOnlyTheAreasOwnWithTheNewestFirst() {
		chooseArea("Preston", "preston");
		DataBaseHelper helper = new DataBaseHelper(RuntimeEnvironment.getApplication());
		// One of Kingston's, and one of Preston's left at order 5 after earlier deletes.
		helper.getWritableDatabase().execSQL("INSERT INTO ZFAVOURITES (_id, ZSECORDER, ZSECNAME, ZSECAREA) VALUES (5501, 9, 'Elsewhere', 'kingston')");
		helper.getWritableDatabase().execSQL("INSERT INTO ZFAVOURITES (_id, ZSECORDER, ZSECNAME, ZSECAREA) VALUES (5121, 5, 'Book Nook', 'preston')");
		helper.close();
		// The favourite stored by this click lists before the older preston row at order 5. The
		// kingston row is left out.
		DetailsTest.details("5101").findViewById(R.id.headerView3).performClick();
		FavouritesActivity favourites = launch(FavouritesActivity.class, new Intent());
		assertEquals("[Mill Cafe, Book Nook]", items(favourites, null).toString());
		assertEquals("5101", chooseRow(favourites, 0, AlertDialog.BUTTON_POSITIVE).getStringExtra("Value1"));
	}

	@Test
	public void recentsTabListsTheAreasVisitsAndDropsRowsWithoutId() {
		chooseArea("Preston", "preston");
		DetailsTest.details("5102");
		DetailsTest.details("5101");
		DataBaseHelper helper = new DataBaseHelper(RuntimeEnvironment.getApplication());
		// Adds one row with no Z_OPT and one row from another area. The list skips the kingston
		// row, and the row without an id is deleted from the table, as the NULL count shows.
		helper.getWritableDatabase().execSQL("INSERT INTO ZRECENTS (ZSECORDER, ZSECNAME, ZSECAREA) VALUES (1, 'No id', 'preston')");
		helper.getWritableDatabase().execSQL("INSERT INTO ZRECENTS (ZSECORDER, Z_OPT, ZSECNAME, ZSECAREA) VALUES (2, '5501', 'Elsewhere', 'kingston')");
		helper.close();
		RecentsActivity recents = launch(RecentsActivity.class, new Intent());
		assertEquals("[Mill Cafe, Bella Napoli]", items(recents, null).toString());
		assertEquals("[0]", rows("SELECT COUNT(*) FROM ZRECENTS WHERE Z_OPT IS NULL").toString());
		assertEquals("5102", chooseRow(recents, 1, AlertDialog.BUTTON_POSITIVE).getStringExtra("Value1"));
		chooseRow(recents, 0, AlertDialog.BUTTON_NEUTRAL);
		assertEquals("[Bella Napoli]", items(recents, null).toString());
	}

	@Test
	public void aVisitAfterADeletedRecentIsStillListed() {
		chooseArea("Preston", "preston");
		DetailsTest.details("5101");
		DetailsTest.details("5102");
		DetailsTest.details("5121");
		RecentsActivity recents = launch(RecentsActivity.class, new Intent());
		// The three visits list newest first as 5121, 5102, 5101. Deleting row 2 and then row 1
		// leaves 5121, and the later visit to 5120 must appear above it.
		chooseRow(recents, 2, AlertDialog.BUTTON_NEUTRAL);
		chooseRow(recents, 1, AlertDialog.BUTTON_NEUTRAL);
		DetailsTest.details("5120");
		assertEquals("the newest visit first", "[Picturehouse, Book Nook]", items(launch(RecentsActivity.class, new Intent()), null).toString());
	}

	@Test
	public void newsOpensBbcLinksInTheAppAndOtherFeedsAsRss() throws Exception {
		NewsListActivity news = launch(NewsListActivity.class,
				intent(NewsListActivity.class, "http://master.townguide.example/feeds/news.xml"));
		idleUntil(() -> news.getListAdapter() != null);
		assertEquals("the feed is fetched off the main thread", "[]", mainThreadRequests.toString());
		assertEquals("[Weather for Preston, Travel news, Town news]", items(news, "title").toString());
		Intent weather = chooseRow(news, 0, 0);
		assertEquals(ExtWebActivity.class.getName(), weather.getComponent().getClassName());
		assertEquals("m.bbc.co.uk/weather/preston", weather.getStringExtra("Value1"));
		ExtWebActivity web = launch(ExtWebActivity.class, weather);
		assertEquals("http://m.bbc.co.uk/weather/preston", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals("http://m.bbc.co.uk/weather/preston", click(web, R.id.externalButton).getData().toString());

		// Row 2 is a plain feed, so it opens the RSS screen. Its items are read by description,
		// and clicking one starts a view intent on the item's link.
		clickRow(news.getListView(), 2);
		RSSActivity rss = follow(news, RSSActivity.class);
		idleUntil(() -> rss.getListAdapter() != null);
		assertEquals("[The covered market is open again, Plans for the next Guild]", items(rss, "description").toString());
		Intent browser = chooseRow(rss, 0, 0);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.preston.example/news/market", browser.getData().toString());
	}

	@Test
	public void moreTabGetListedOpensTheAreasListing() throws Exception {
		chooseArea("Preston", "preston");
		MoreActivity more = launch(MoreActivity.class, new Intent());
		// Row 1 of the More list opens the area's own listing in details, and row 4 opens the
		// personal details form.
		clickRow(more.getListView(), 1);
		DetailsActivity listed = follow(more, DetailsActivity.class);
		idleUntil(() -> text(listed, R.id.nameText).length() > 0);
		assertEquals("Big Local App Preston", text(listed, R.id.nameText));
		clickRow(more.getListView(), 4);
		assertEquals(PersonalDetailsActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void personalDetailsValidateSaveClearAndExit() {
		PersonalDetailsActivity form = launch(PersonalDetailsActivity.class, new Intent());
		((CheckBox) form.findViewById(R.id.checkBox1)).setChecked(true);
		((EditText) form.findViewById(R.id.username)).setText("Ann");
		// With the terms ticked and a name given, the email is checked next. Once all three are
		// set, saving stores them in the default preferences and finishes the form.
		form.findViewById(R.id.saveButton).performClick();
		assertEquals("You must enter your email address in order to save your details",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		((EditText) form.findViewById(R.id.useremail)).setText("ann@example.org");
		form.findViewById(R.id.saveButton).performClick();
		assertTrue(form.isFinishing());
		android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(form);
		assertEquals("ann@example.org", prefs.getString("useremail", ""));

		PersonalDetailsActivity again = launch(PersonalDetailsActivity.class, new Intent());
		assertEquals("Ann", ((EditText) again.findViewById(R.id.username)).getText().toString());
		// Clear stores an empty name, which the "x" default proves is stored rather than missing,
		// and finishes the form. Exit also finishes.
		again.findViewById(R.id.clearButton).performClick();
		assertEquals("", prefs.getString("username", "x"));
		assertTrue(again.isFinishing());
		PersonalDetailsActivity third = launch(PersonalDetailsActivity.class, new Intent());
		third.findViewById(R.id.exitButton).performClick();
		assertTrue(third.isFinishing());
	}
}
