/*
 * Shows the detail screen for one listing, built from the string extras Value1 to Value11 of the
 * launching Intent. value1 and value6 become the heading and body of a page in a WebView, and
 * value3 to value5 (or value11) name up to three remote pictures shown in a Gallery. Buttons for
 * calling, map, directions and website use value7 to value10 and the last known position. getPrefs
 * must run before any adapter is built, because each adapter's URL array reads area as it is
 * constructed. Each adapter's getView downloads its picture on a worker thread, and both that
 * thread and the Gallery's selection listener write the "n of m" counter text.
 */
package com.alverix.biglocalapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Every field below is set in onCreate, and only when the Intent carries extras; with no extras
 * the layout is shown unfilled.
 */
public class AdditionalActivity extends Activity {

	/**
	 * Read by getPrefs from the default shared preferences; area becomes the leading host label of
	 * every picture URL.
	 */
	String area_name;

	String area;

	String value1;
	String value2;
	String value3;
	String value4;
	String value5;
	String value6;
	String value7;
	String value8;
	String value9;
	String value10;
	String value11;

	/**
	 * Copied from the application object; a value of exactly zero in either one counts as having
	 * no position fix.
	 */
	Double appLat;
	Double appLon;

	Boolean gps;

	/**
	 * Denominator of the "n of m" counter text; it must match the adapter chosen below.
	 */
	int imageCount = 1;

	WebView mWebView;

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Android requires requestWindowFeature before setContentView; the header layout is then
		// installed as the custom title.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.additional);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.header);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Must come before the adapters are created, since their field initializers read area.
			getPrefs();
			appLat = ((BLAApplication) getApplication()).getLatitude();
			appLon = ((BLAApplication) getApplication()).getLongitude();

			// For example, latitude 52.1 with longitude 0.0 gives gps false, so the directions
			// button shows a toast instead of opening a route.
			if (appLat == 0 || appLon == 0) {
				gps = false;
			} else {
				gps = true;
			}

			value1 = extras.getString("Value1");
			value2 = extras.getString("Value2");
			value3 = extras.getString("Value3");
			value4 = extras.getString("Value4");
			value5 = extras.getString("Value5");
			value6 = extras.getString("Value6");
			value7 = extras.getString("Value7");
			value8 = extras.getString("Value8");
			value9 = extras.getString("Value9");
			value10 = extras.getString("Value10");
			value11 = extras.getString("Value11");
		
			// A value counts as a picture name only when it is longer than three characters. For
			// example, "a.jpg", "b.jpg" and "" select ImageAdapter2, with a count of 2.
			if (value3.length() > 3 && value4.length() > 3 && value5.length() > 3) {
				Gallery g = (Gallery) findViewById(R.id.gallery);
				g.setAdapter(new ImageAdapter3(this));
				imageCount = 3;
			} else if (value3.length() > 3 && value4.length() > 3 && value5.length() <= 3) {
				Gallery g = (Gallery) findViewById(R.id.gallery);
				g.setAdapter(new ImageAdapter2(this));
				imageCount = 2;
			} else if (value3.length() > 3 && value4.length() <= 3) {
				Gallery g = (Gallery) findViewById(R.id.gallery);
				g.setAdapter(new ImageAdapter1(this));
				imageCount = 1;
			} else if (value3.length() <= 3) {
				// This is assigned before the adapter is built because ImageAdapter1 reads value3
				// when it is constructed, so value11 becomes the single picture.
				value3=value11;
				Gallery g = (Gallery) findViewById(R.id.gallery);
				g.setAdapter(new ImageAdapter1(this));
				imageCount = 1;
			}
			
			// Looked up again because the variables above exist only inside their branches; fling
			// callbacks make the counter update while the Gallery is still moving.
			Gallery g = (Gallery) findViewById(R.id.gallery);
			g.setCallbackDuringFling(true);
			g.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					TextView textView1 = (TextView) findViewById(R.id.item_count);
					// Position is zero-based, so the second of three pictures reads "2 of 3".
					textView1.setText((position + 1) + " of " + imageCount);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			mWebView = (WebView) findViewById(R.id.webview);
			mWebView.getSettings().setJavaScriptEnabled(true);

			// value6 carries markup in an encoded form: caret and tilde stand for angle brackets,
			// and the plus-minus sign stands for an apostrophe.
			value6 = value6.replace("^", "<");
			value6 = value6.replace("~", ">");
			value6 = value6.replace("\u00b1", "'");
			
			// loadData reads its text as URL-encoded, so a bare percent sign would be taken as the
			// start of an escape; it is turned into an entity instead.
			value6 = value6.replace("%", "&#37;");
			value6 = value6.replace("\u00a3", "&pound;");
			
			// Wraps value1 as the h2 heading and value6, now markup, as the body.
			String topTail = "<!DOCTYPE html><html><head><meta charset=\"utf-8\" /><link rel=\"stylesheet\" type=\"text/css\" href=\"app.css\" media=\"screen\"/><title>Town Listings</title></head>" + 
			"<body class=\"sect1\"><h2>" + 
			value1 + "</h2>" + 
			value6 + "</body></html>";
			
			mWebView.loadData(topTail,  "text/html",  "utf-8");

			Button callBarButton = (Button) findViewById(R.id.callBarButton);
			// Each button is hidden when its data is empty, and its click handler checks again
			// before acting.
			if (value7.length() == 0) {
				callBarButton.setVisibility(View.GONE);
			}
			callBarButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (value7.length() > 0) {
						// value7 is parsed as-is, so it must already carry a scheme such as tel:;
						// ACTION_CALL also needs the CALL_PHONE permission.
						Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(value7));
						startActivity(callIntent);
					}
				}
			});

			Button mapBarButton = (Button) findViewById(R.id.mapBarButton);
			// The button is hidden only when both values are empty, but the click needs value8 to
			// be non-empty.
			if (value8.length() == 0 && value9.length() == 0) {
				mapBarButton.setVisibility(View.GONE);
			}
			mapBarButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (value8.length() > 0) {
						// For example, value8 "51.5" and value9 "-0.12" give ll=51.5,-0.12.
						String geoUri = "http://maps.google.com/?ie=UTF8&ll=" + value8 + "," + value9;
						startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(geoUri)));
					}
				}
			});

			Button dirBarButton = (Button) findViewById(R.id.dirBarButton);
			if (value8.length() == 0 && value9.length() == 0) {
				dirBarButton.setVisibility(View.GONE);
			}
			dirBarButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (gps) {
						// The route starts at appLat,appLon and ends at value8,value9.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?saddr=" + appLat + "," + appLon + "&daddr=" + value8 + "," + value9));
						startActivity(intent);
					} else {
						Toast.makeText(AdditionalActivity.this, "Sorry, we can't locate your start position", Toast.LENGTH_LONG).show();
					}
				}
			});

			Button webBarButton = (Button) findViewById(R.id.webBarButton);
			if (value10.length() == 0) {
				webBarButton.setVisibility(View.GONE);
			}
			webBarButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (value10 == "" || value10 == null || value10.length() <= 0) {
						Toast.makeText(AdditionalActivity.this, "Sorry, we don't have the website info yet", Toast.LENGTH_LONG).show();
					} else {
						// The explicit component opens ExtWebActivity in this package, and value10
						// is passed under that activity's Value1 key.
						Intent myIntent = new Intent();
						myIntent.setClassName("com.alverix.biglocalapp", "com.alverix.biglocalapp.ExtWebActivity");
						myIntent.putExtra("Value1", value10);
						startActivity(myIntent);
					}
				}
			});
					
		}
	}

	/**
	 * Holds one picture URL built from area and value3 when the adapter is constructed; later
	 * changes to those fields do not reach it.
	 */
	public class ImageAdapter1 extends BaseAdapter {
		private Context myContext;

		private String[] myRemoteImages = { "http://" + area + ".townlistings.example/images/comprofiler/" + value3, };

		public ImageAdapter1(Context c) {
			myContext = c;
		}

		public int getCount() {
			return myRemoteImages.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public float getScale(boolean focused, int offset) {
			// Halves for each step away: offset 0 gives 1.0, ±1 gives 0.5 and ±2 gives 0.25.
			return Math.max(0, 1.0f / (float) Math .pow(2, Math.abs(offset)));
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new ImageView is returned at once, and it stays empty until its download finishes.
			final ImageView i = new ImageView(myContext);
			// The picture is fetched on a worker thread, as no network I/O may run on the main
			// thread, and shown with its place in the count back on the main thread.
			new Thread() { public void run() {

			try {
				
				URL aURL = new URL(myRemoteImages[position]);
				
				URLConnection conn = aURL.openConnection();
				conn.connect();
				InputStream is = conn.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);
				// decodeStream returns null for data it cannot decode, which leaves the view
				// blank.
				final Bitmap bm = BitmapFactory.decodeStream(bis);
				bis.close();
				is.close();

				// Views may only be touched on the UI thread, so the bitmap and the counter are
				// posted there.
				runOnUiThread(new Runnable() { public void run() {
				i.setImageBitmap(bm);
				TextView textView1 = (TextView) findViewById(R.id.item_count);
				// This sets the counter from this picture's position, so the last download to
				// finish sets the text, whichever item is selected.
				textView1.setText((position + 1) + " of " + myRemoteImages.length);
				} });

			} catch (IOException e) {
			}
			} }.start();

			i.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Every cell is a fixed 480 by 320 pixels, and FIT_CENTER scales each picture to fit
			// inside it.
			i.setLayoutParams(new Gallery.LayoutParams(480, 320));
			return i;
		}
	}

	/**
	 * Same as ImageAdapter1 but with two URLs, built from value3 and value4.
	 */
	public class ImageAdapter2 extends BaseAdapter {
		private Context myContext;

		private String[] myRemoteImages = { "http://" + area + ".townlistings.example/images/comprofiler/" + value3, "http://" + area + ".townlistings.example/images/comprofiler/" + value4 };

		public ImageAdapter2(Context c) {
			myContext = c;
		}

		public int getCount() {
			return myRemoteImages.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public float getScale(boolean focused, int offset) {
			return Math.max(0, 1.0f / (float) Math .pow(2, Math.abs(offset)));
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			final ImageView i = new ImageView(myContext);
			// The picture is fetched on a worker thread, as no network I/O may run on the main
			// thread, and shown with its place in the count back on the main thread.
			new Thread() { public void run() {

			try {
				URL aURL = new URL(myRemoteImages[position]);
				
				URLConnection conn = aURL.openConnection();
				conn.connect();
				InputStream is = conn.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);
				final Bitmap bm = BitmapFactory.decodeStream(bis);
				bis.close();
				is.close();

				runOnUiThread(new Runnable() { public void run() {
				i.setImageBitmap(bm);
				TextView textView1 = (TextView) findViewById(R.id.item_count);
				textView1.setText((position + 1) + " of " + myRemoteImages.length);
				} });

			} catch (IOException e) {
			}
			} }.start();

			i.setScaleType(ImageView.ScaleType.FIT_CENTER);
			i.setLayoutParams(new Gallery.LayoutParams(480, 320));
			return i;
		}
	}

	/**
	 * Same as ImageAdapter1 but with three URLs, built from value3, value4 and value5.
	 */
	public class ImageAdapter3 extends BaseAdapter {
		private Context myContext;

		private String[] myRemoteImages = { "http://" + area + ".townlistings.example/images/comprofiler/" + value3, "http://" + area + ".townlistings.example/images/comprofiler/" + value4, "http://" + area + ".townlistings.example/images/comprofiler/" + value5 };

		public ImageAdapter3(Context c) {
			myContext = c;
		}

		public int getCount() {
			return myRemoteImages.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public float getScale(boolean focused, int offset) {
			return Math.max(0, 1.0f / (float) Math .pow(2, Math.abs(offset)));
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			final ImageView i = new ImageView(myContext);
			// The picture is fetched on a worker thread, as no network I/O may run on the main
			// thread, and shown with its place in the count back on the main thread.
			new Thread() { public void run() {

			try {
				URL aURL = new URL(myRemoteImages[position]);
				
				URLConnection conn = aURL.openConnection();
				conn.connect();
				InputStream is = conn.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);
				final Bitmap bm = BitmapFactory.decodeStream(bis);
				bis.close();
				is.close();

				runOnUiThread(new Runnable() { public void run() {
				i.setImageBitmap(bm);
				TextView textView1 = (TextView) findViewById(R.id.item_count);
				textView1.setText((position + 1) + " of " + myRemoteImages.length);
				} });

			} catch (IOException e) {
			}
			} }.start();

			i.setScaleType(ImageView.ScaleType.FIT_CENTER);
			i.setLayoutParams(new Gallery.LayoutParams(480, 320));
			return i;
		}
	}

	/**
	 * Missing keys come back as empty strings.
	 */
	private void getPrefs() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		area_name = prefs.getString("area_name", "");
		area = prefs.getString("area", "");
	}
}
