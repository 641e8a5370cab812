/*
 * Robolectric tests that drive SearchActivity and ResultsActivity against TownGuideServer's data
 * and check what each screen shows and which requests it sends. Every test first chooses the
 * Preston area, launches a screen through the helpers it inherits from AppTest, and waits for the
 * screen's adapter before reading anything. Results are checked through the row titles that
 * names() collects, so navigation rows count alongside listings. The failure test stops the shared
 * server and always restarts it, because every later test needs it running.
 */
package com.alverix.biglocalapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import townguide.TownGuideServer;

@RunWith(RobolectricTestRunner.class)
public class SearchResultsTest extends AppTest {

	/**
	 * Every value except the voucher filter is fixed, so each test sees the same Restaurants list.
	 * With "0" every listing is shown; with "1" only listings with vouchers are kept.
	 */
	static Intent restaurants(String voucherFilter) {
		return intent(ResultsActivity.class, "all", "0", "Restaurants", "", "NameDesc", "Name", "", "", voucherFilter, "", "");
	}

	/**
	 * The null check gives an empty list while no adapter is set yet, so idleUntil conditions can
	 * call this early. Titles include the "Show More Results" and "Previous Results" rows, so
	 * sizes count them too.
	 */
	static List<String> names(ResultsActivity results) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = results.getListAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			names.add(((TextView) row(results, i).findViewById(R.id.item_title)).getText().toString());
		}
		return names;
	}

	static ResultsActivity loaded(Intent intent) {
		ResultsActivity results = launch(ResultsActivity.class, intent);
		// Without this wait, names() and row() would read the screen before its results arrived
		// and see an empty list.
		idleUntil(() -> results.getListAdapter() != null);
		return results;
	}

	@Test
	public void searchSendsTheChosenValuesAndResultsShowTheMatches() throws Exception {
		chooseArea("Preston", "preston");
		SearchActivity search = launch(SearchActivity.class, new Intent());
		Spinner category = (Spinner) search.findViewById(R.id.category_spinner);
		// The category spinner is filled after launch, so the test waits for its adapter before
		// checking its five entries.
		idleUntil(() -> category.getAdapter() != null);
		assertEquals(5, category.getAdapter().getCount());
		assertEquals("Food And Drink", category.getAdapter().getItem(1));
		category.setSelection(1);
		((Spinner) search.findViewById(R.id.searchtype_spinner)).setSelection(2);
		((EditText) search.findViewById(R.id.EditText_Search)).setText("pizza");
		// Spinner selections reach their listeners through the main looper. Idling here lets them
		// run before the click reads the chosen values.
		shadowOf(Looper.getMainLooper()).idle();
		search.findViewById(R.id.search).performClick();
		Intent next = shadowOf(search).getNextStartedActivity();
		// The category travels URL-encoded, with spaces as %20, and appears in the same form in
		// the request checked below.
		assertEquals("Food%20And%20Drink", next.getStringExtra("Value3"));
		assertEquals("pizza", next.getStringExtra("Value4"));
		// Position 2 of the search-type spinner is sent as "Name", and item 1's label is "Name &
		// Description". The extra therefore holds a code, not the label shown to the user.
		assertEquals("Name", next.getStringExtra("Value5"));
		assertEquals("Name", next.getStringExtra("Value6"));
		assertEquals("Name", click(search, R.id.search).getStringExtra("Value5"));
		assertEquals("Name & Description", ((Spinner) search.findViewById(R.id.searchtype_spinner)).getAdapter().getItem(1));

		ResultsActivity results = loaded(next);
		assertTrue(requested("category=Food%20And%20Drink&term=pizza&searchtype=Name&order=Name"));
		assertEquals("[Pizza Corner]", names(results).toString());
	}

	@Test
	public void resultsPageTenAtATimeWithPreviousAndNextRows() throws Exception {
		chooseArea("Preston", "preston");
		ResultsActivity results = loaded(restaurants("0"));
		List<String> first = names(results);
		// Ten listings plus the "Show More Results" row at index 10, which appears because the
		// area has more than ten restaurants.
		assertEquals(11, first.size());
		// filterHTML turns the entity into its letter.
		assertEquals("Caf\u00e9 Royal", first.get(1));
		assertEquals("Show More Results", first.get(10));

		row(results, 10).findViewById(R.id.item_title).performClick();
		// The second page holds the "Previous Results" row at index 0 and the two remaining
		// listings, fetched with offset=10.
		idleUntil(() -> names(results).size() == 3);
		assertEquals("[Previous Results, Steak House, Tapas Bar]", names(results).toString());
		assertTrue(requested("offset=10"));

		// Tapping "Previous Results" must bring back exactly the first page, rows and order alike.
		row(results, 0).findViewById(R.id.item_title).performClick();
		idleUntil(() -> names(results).size() == 11);
		assertEquals(first, names(results));
	}

	@Test
	public void failedFetchesAreReportedAndNoEarlierPageIsShownAsTheNext() throws Exception {
		chooseArea("Preston", "preston");
		ResultsActivity results = loaded(restaurants("0"));
		// Stopped so the next fetch fails. The finally block restarts the server, and start()
		// returns at once if a server is already running.
		TownGuideServer.stop();
		try {
			row(results, 10).findViewById(R.id.item_title).performClick();
			idleUntil(() -> XMLfunctions.UNAVAILABLE.equals(ShadowToast.getTextOfLatestToast()));
			// After the failed fetch the list is emptied, rather than showing the earlier page as
			// if it were the next one.
			assertEquals("[]", names(results).toString());

			// The toast is cleared so the earlier failure's toast cannot satisfy the next wait.
			// Only the search screen's own fetch failure can then show UNAVAILABLE.
			ShadowToast.reset();
			launch(SearchActivity.class, new Intent());
			idleUntil(() -> XMLfunctions.UNAVAILABLE.equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			TownGuideServer.start();
		}
	}

	@Test
	public void voucherFilterKeepsOnlyListingsWithVouchers() {
		chooseArea("Preston", "preston");
		// Page 1 returns ten listings and only Mill Cafe has vouchers: the next page is still offered.
		assertEquals("[Mill Cafe, Show More Results]", names(loaded(restaurants("1"))).toString());
	}

	@Test
	public void rowsAreStyledByPackageLevel() {
		chooseArea("Preston", "preston");
		ResultsActivity results = loaded(restaurants("0"));
		// Bella Napoli (Gold), Curry Mile (Free), Harbour Fish House (meta 0), Noodle Bar (TextAd), next page row
		int[][] expected = { { 0, 0xf0ffffff }, { 2, 0xf0aaaaaa }, { 3, 0xfff1ffd9 }, { 5, 0xffffff99 }, { 10, 0xf0cccccc } };
		// Each pair holds a row index and its expected ARGB background colour. The cast fails
		// unless the row's background is a ColorDrawable.
		for (int[] e : expected) {
			View row = row(results, e[0]);
			assertEquals("row " + e[0], e[1], ((ColorDrawable) row.getBackground()).getColor());
		}
		// Noodle Bar (TextAd) has its call button disabled, while Curry Mile (Free) keeps its
		// button, which opens its website, as the next test shows.
		assertFalse(row(results, 5).findViewById(R.id.CallButton).isEnabled());
		assertTrue(row(results, 2).findViewById(R.id.CallButton).isEnabled());
		// The voucher marker shows only on a listing with vouchers.
		assertEquals(0, ((ImageView) row(results, 0).findViewById(R.id.vmarker)).getImageAlpha());
		// Row 0's view is passed as the convertView for listing 4, so the check covers a recycled
		// view whose marker was hidden.
		assertTrue(((ImageView) results.getListAdapter().getView(4, row(results, 0), results.getListView()).findViewById(R.id.vmarker)).getImageAlpha() > 0);
	}

	@Test
	public void rowTapOpensDetailsAndCallButtonDialsOrOpensTheWeb() {
		chooseArea("Preston", "preston");
		ResultsActivity results = loaded(restaurants("0"));
		row(results, 0).findViewById(R.id.item_title).performClick();
		// getNextStartedActivity removes the intent it returns, so the later null means the Free
		// row's tap started nothing.
		Intent details = shadowOf(results).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("5102", details.getStringExtra("Value1"));

		row(results, 2).findViewById(R.id.item_title).performClick();
		assertNull("a Free listing opens nothing", shadowOf(results).getNextStartedActivity());

		row(results, 0).findViewById(R.id.CallButton).performClick();
		Intent call = shadowOf(results).getNextStartedActivity();
		// A Gold listing's call button dials directly, passing its number as a tel: URI.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:01772 000000", call.getData().toString());

		// A Free listing's call button opens its web address in ExtWebActivity instead of
		// dialling.
		row(results, 2).findViewById(R.id.CallButton).performClick();
		Intent web = shadowOf(results).getNextStartedActivity();
		assertEquals(ExtWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("www.currymile.example", web.getStringExtra("Value1"));
	}

	@Test
	public void sortDialogReordersByDistanceWhenThePositionIsKnown() {
		chooseArea("Preston", "preston");
		BLAApplication app = (BLAApplication) org.robolectric.RuntimeEnvironment.getApplication();
		// The position is set before launch so the results request carries lat and lon. The server
		// orders by distance only when either one is nonzero and the order is "Distance".
		app.setLatitude(53.76);
		app.setLongitude(-2.70);
		ResultsActivity results = loaded(restaurants("0"));
		// Before any reordering, the results are sorted by name.
		assertEquals("Bella Napoli", names(results).get(0));

		results.findViewById(R.id.headerView3).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("How would you like to order the results?", shadowOf(dialog).getMessage().toString());
		// Pressing the positive button picks distance order, which the request check below
		// confirms, with -2.70 sent as "-2.7".
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleUntil(() -> names(results).get(0).equals("Mill Cafe"));
		assertTrue(requested("order=Distance&lat=53.76&lon=-2.7"));
		// The server formats each distance to one decimal place followed by " miles".
		assertEquals("0.1 miles", ((TextView) row(results, 0).findViewById(R.id.item_distance)).getText().toString());
	}
}
