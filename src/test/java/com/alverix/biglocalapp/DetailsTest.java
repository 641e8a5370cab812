/*
 * Drives the listing details screen and the screens it opens through TownGuideServer. It covers
 * the fields shown, the recents and favourites rows it writes, the intents from the bar buttons,
 * the more-info path for each listing kind, and the voucher details form. Each test picks an area
 * first, then opens a listing through details(), which waits for the phone field as the sign that
 * the listing has loaded. Several assertions also require that no request was made on the main
 * thread.
 */
package com.alverix.biglocalapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import townguide.TownGuideServer;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest extends AppTest {

	/**
	 * The listing arrives after launch, so the wait continues until the phone field has text.
	 * Callers can then read any field straight away.
	 */
	static DetailsActivity details(String uid) {
		DetailsActivity details = launch(DetailsActivity.class, intent(DetailsActivity.class, uid));
		idleUntil(() -> ((TextView) details.findViewById(R.id.phoneText)).getText().length() > 0);
		return details;
	}

	@Test
	public void detailsShowTheListingAndItsLogoAndRecordTheVisit() {
		chooseArea("Preston", "preston");
		DetailsActivity details = details("5101");
		assertEquals("Mill Cafe", text(details, R.id.nameText));
		assertEquals("1 Mill Lane", text(details, R.id.address1Text));
		assertEquals("Preston PR1 2AA", text(details, R.id.address3Text));
		assertEquals("no about header: the name stands in", "Mill Cafe", text(details, R.id.aboutHeader));
		idleUntil(() -> ((ImageView) details.findViewById(R.id.imageView2)).getDrawable() != null);
		assertTrue(requested("preston.biglocalapp.com /images/comprofiler/tnlogo.png"));
		assertEquals("the logo is fetched off the main thread", "[]", mainThreadRequests.toString());
		// The recents row keeps the uid as text in Z_OPT, together with the name and the chosen
		// area.
		assertEquals("[5101|Mill Cafe|preston]", rows("SELECT Z_OPT, ZSECNAME, ZSECAREA FROM ZRECENTS").toString());
		details("5101");
		// Opening the same uid a second time still leaves a single row, so a visit replaces the
		// earlier row for that uid rather than adding another.
		assertEquals("a second visit moves the row", "[1]", rows("SELECT COUNT(*) FROM ZRECENTS").toString());
	}

	@Test
	public void favouriteButtonTogglesTheStoredFavourite() {
		chooseArea("Preston", "preston");
		DetailsActivity details = details("5101");
		ImageButton favourite = (ImageButton) details.findViewById(R.id.headerView3);
		// The first click stores the favourite and shows the remove drawable. The second click
		// deletes the row and shows the add drawable again, so the icon follows the table.
		favourite.performClick();
		assertEquals("[5101|Mill Cafe|preston]", rows("SELECT _id, ZSECNAME, ZSECAREA FROM ZFAVOURITES").toString());
		assertEquals(R.drawable.favremove, shadowOf(favourite.getDrawable()).getCreatedFromResId());
		favourite.performClick();
		assertEquals("[]", rows("SELECT _id FROM ZFAVOURITES").toString());
		assertEquals(R.drawable.favadd, shadowOf(favourite.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void barButtonsCallShareMapDirectAndOpenTheWeb() {
		chooseArea("Preston", "preston");
		DetailsActivity details = details("5101");
		assertEquals("tel:01772 000000", click(details, R.id.callBarButton).getData().toString());
		Intent share = click(details, R.id.shareButton).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Mill Cafe", share.getStringExtra(Intent.EXTRA_SUBJECT));
		// The share text is "About ", then the name, ". " and the website.
		assertEquals("About Mill Cafe. http://www.millcafe.example", share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("http://maps.google.com/?ie=UTF8&ll=53.759,-2.701", click(details, R.id.mapBarButton).getData().toString());
		// With no position stored in the application object, directions give a toast instead of
		// starting an intent.
		details.findViewById(R.id.dirBarButton).performClick();
		assertEquals("Sorry, we can't locate your start position", ShadowToast.getTextOfLatestToast());
		// The web button passes the site to the web screen without a scheme, under Value1.
		assertEquals("www.millcafe.example", click(details, R.id.webBarButton).getStringExtra("Value1"));

		// A new details screen is opened after the position is set. Its directions URL takes saddr
		// from the stored latitude and longitude, and daddr from the listing's 53.759,-2.701.
		BLAApplication app = (BLAApplication) RuntimeEnvironment.getApplication();
		app.setLatitude(53.75);
		app.setLongitude(-2.69);
		assertEquals("http://maps.google.com/maps?saddr=53.75,-2.69&daddr=53.759,-2.701",
				click(details("5101"), R.id.dirBarButton).getData().toString());
	}

	@Test
	public void moreInfoOfSilverOpensTheGalleryPage() throws Exception {
		chooseArea("Preston", "preston");
		DetailsActivity details = details("5101");
		details.findViewById(R.id.MoreButton).performClick();
		AdditionalActivity more = follow(details, AdditionalActivity.class);
		Gallery gallery = (Gallery) more.findViewById(R.id.gallery);
		// The silver listing has three pictures. Asking the adapter for the view at position 2
		// starts the download of the third picture, from a different host than the logo.
		assertEquals(3, gallery.getAdapter().getCount());
		ImageView picture = (ImageView) gallery.getAdapter().getView(2, null, gallery);
		idleUntil(() -> picture.getDrawable() != null);
		assertTrue(requested("preston.townlistings.example /images/comprofiler/gallery3.png"));
		assertEquals("3 of 3", text(more, R.id.item_count));
		assertEquals("pictures are fetched off the main thread", "[]", mainThreadRequests.toString());
		assertEquals("<p>Fresh food all day</p>", more.getIntent().getStringExtra("Value6"));
		assertEquals("tel:01772 000000", click(more, R.id.callBarButton).getData().toString());
		assertEquals("www.millcafe.example", click(more, R.id.webBarButton).getStringExtra("Value1"));
		more.findViewById(R.id.dirBarButton).performClick();
		assertEquals("Sorry, we can't locate your start position", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void moreInfoOfGoldListsItsItemsThatOpenTheirPage() throws Exception {
		chooseArea("Preston", "preston");
		DetailsActivity details = details("5102");
		details.findViewById(R.id.MoreButton).performClick();
		GoldListActivity gold = follow(details, GoldListActivity.class);
		assertEquals(2, gold.getListAdapter().getCount());
		// Position 1 picks the second of the gold listing's two items.
		clickRow(gold.getListView(), 1);
		Intent page = shadowOf(gold).getNextStartedActivity();
		assertEquals(AdditionalActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("Private Dining", page.getStringExtra("Value1"));
		assertEquals("gallery2.png", page.getStringExtra("Value3"));
		// Value6 is the item text as given, with ^ and ~ where the silver page's text has angle
		// brackets. No conversion is expected at this step.
		assertEquals("^p~Book the upstairs room^/p~", page.getStringExtra("Value6"));
	}

	@Test
	public void moreInfoOfABronzeCinemaOpensItsWebsiteAndOtherBronzeHasNone() throws Exception {
		chooseArea("Preston", "preston");
		// The cinema listing "5120" sends More to the web screen with its site. Listing "5103" has
		// no more page, so its More and Vouchers buttons are both disabled.
		Intent web = click(details("5120"), R.id.MoreButton);
		assertEquals(ExtWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("www.picturehouse.example/preston", web.getStringExtra("Value1"));
		DetailsActivity bronze = details("5103");
		assertFalse(bronze.findViewById(R.id.MoreButton).isEnabled());
		assertFalse("no vouchers", bronze.findViewById(R.id.VouchersButton).isEnabled());
	}

	@Test
	public void voucherThatNeedsDetailsIsRequestedAndOpened() throws Exception {
		chooseArea("Preston", "preston");
		DetailsActivity details = details("5101");
		details.findViewById(R.id.VouchersButton).performClick();
		VouchersInfo vouchers = follow(details, VouchersInfo.class);
		// The voucher list fills in after launch. Row 1 is a plain voucher that opens its page at
		// once, while row 0 needs the user's details first.
		idleUntil(() -> vouchers.getListAdapter() != null);
		assertEquals(2, vouchers.getListAdapter().getCount());
		clickRow(vouchers.getListView(), 1);
		Intent plain = shadowOf(vouchers).getNextStartedActivity();
		assertEquals(AdditionalActivity.class.getName(), plain.getComponent().getClassName());
		assertEquals("A free coffee with any cake", plain.getStringExtra("Value6"));

		clickRow(vouchers.getListView(), 0);
		RequiredActivity required = follow(vouchers, RequiredActivity.class);
		// Save is refused first for the unticked terms box, then for an empty name, each time with
		// a dialog. The test depends on this order of checks.
		required.findViewById(R.id.saveButton).performClick();
		assertEquals("You must accept the terms and conditions in order to save your details",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		((CheckBox) required.findViewById(R.id.checkBox1)).setChecked(true);
		required.findViewById(R.id.saveButton).performClick();
		assertEquals("You must enter your name in order to save your details",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		((EditText) required.findViewById(R.id.username)).setText("Ann");
		((EditText) required.findViewById(R.id.useremail)).setText("ann@example.org");
		// vouchersSent is static, so it is cleared before the sending save. That way get(0) is
		// this request.
		TownGuideServer.vouchersSent.clear();
		required.findViewById(R.id.saveButton).performClick();
		idleUntil(() -> !TownGuideServer.vouchersSent.isEmpty());
		assertEquals("the request is sent off the main thread", "[]", mainThreadRequests.toString());
		// The sent message puts name, email, a blank phone, the area, the uid and the voucher name
		// on separate lines.
		assertEquals("Username: Ann \nEmail: ann@example.org\nPhone: \nArea: preston\nVoucherID: 5101\nVoucher Name: 10% off lunch",
				TownGuideServer.vouchersSent.get(0));
		Intent opened = shadowOf(required).getNextStartedActivity();
		assertEquals(AdditionalActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("10% off lunch", opened.getStringExtra("Value1"));
		// Drains the tasks still queued on the main looper after the page opens.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
