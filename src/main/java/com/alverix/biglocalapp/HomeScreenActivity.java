/*
 * Shows a twelve-button home grid whose items come from a per-area XML feed, stored in the ZHOME
 * table, with the last four buttons paged. onCreate registers two location listeners and starts
 * two countdown timers. When a network is available, a worker thread asks whether a remote page
 * exists: if it does, an upgrade prompt replaces loading; otherwise startThread fetches and parses
 * the feed off the main thread and signals handler. handler rewrites ZHOME and calls drawScreen,
 * which reads the rows back in ZORDER order into six parallel lists and binds buttons to list
 * indices. Buttons 9 to 12 show the block of four rows picked by iconSet, which
 * PlatinumCountDownTimer advances every 8 seconds when there are 13 to 24 rows; homeIconAction
 * turns a tapped item's type code into an intent for another screen.
 */
package com.alverix.biglocalapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;

import com.androidquery.AQuery;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class HomeScreenActivity extends Activity implements LocationListener {
	/**
	 * Parsed feed, written by the worker thread in startThread before it sends the message, and
	 * read by handler on the main thread. If parsing throws, the process exits before handler ever
	 * sees it.
	 */
	private Document doc = null;
	private NodeList nodes;
	/**
	 * Shown on the main thread before the worker starts, and dismissed by that worker after it has
	 * posted the message to handler.
	 */
	private ProgressDialog progDailog;
	/**
	 * Both are filled by getPrefs from shared preferences, defaulting to an empty string. area
	 * goes into the feed request and into every paged icon URL; area_name is only passed to the
	 * analytics event.
	 */
	String area_name, area;
	/**
	 * Last fix from either listener. homeIconAction reads latitude alone: a value above zero
	 * selects distance sorting for search results.
	 */
	double latitude, longitude;
	EditText mEdit;

	/** Member variable for Location Manager object */
	private LocationManager lm;

	/**
	 * getBestProvider is called with enabledOnly false, so the chosen provider may currently be
	 * disabled.
	 */
	private String bestProvider;

	/** Member variable for Location Listener object */
	private MyLocationListener locationListener;
	
	private MyCountDownTimer countDownTimer;
	/**
	 * 30 * 1000 ms gives a 30 s run, with a tick every 1 * 1000 ms.
	 */
	private final long startTime = 30 * 1000;
	private final long interval = 1 * 1000;
	
	private PlatinumCountDownTimer platinumCountDownTimer;
	/**
	 * Rotation period for the paged buttons: 8 * 1000 ms = 8 s per set, ticking each second.
	 */
	private final long sTime = 8 * 1000;
	private final long ival = 1 * 1000;
	/**
	 * Replaced with a new AQuery instance on each fadeIn call.
	 */
	private AQuery aq;
	
	/**
	 * 1-based index of the block of four rows shown on buttons 9 to 12. Set n shows rows 8+4(n-1)
	 * to 11+4(n-1), counting from 0; for example, set 3 shows rows 16 to 19.
	 */
	int iconSet = 1;
	
	/**
	 * The six lists are parallel: index i in each holds one field of the i-th ZHOME row in ZORDER
	 * order. drawScreen appends to all six in the same loop, so their sizes stay equal; they are
	 * not cleared before appending.
	 */
	private ArrayList<String> type = new ArrayList<String>();
	private ArrayList<String> name = new ArrayList<String>();
	private ArrayList<String> imageURL = new ArrayList<String>();
	private ArrayList<String> zid = new ArrayList<String>();
	private ArrayList<String> rss = new ArrayList<String>();
	private ArrayList<String> meta = new ArrayList<String>();

	/**
	 * Order matters here: location listeners and timers are set up first, then the network state
	 * decides between the offline dialog and the remote check that leads to loading.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homescreen);
		
		// Acquire a reference to the system Location Manager
		lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

	    // Creating an empty criteria object
	    Criteria criteria = new Criteria();
	    
	    // Coarse accuracy, no altitude or bearing, cost allowed and low power let a network-based
	    // provider qualify, not just satellite positioning.
	    criteria.setAccuracy(Criteria.ACCURACY_COARSE);
	    criteria.setAltitudeRequired(false);
	    criteria.setBearingRequired(false);
	    criteria.setCostAllowed(true);
	    criteria.setPowerRequirement(Criteria.POWER_LOW);

	    // Getting the name of the provider that meets the criteria
	    bestProvider = lm.getBestProvider(criteria, false);
	    
	    // Creating an instance of the location listener class
	    locationListener = new MyLocationListener();

	    // Invoking the "requestLocationUpdates" function to listen
	    // for location updates
	    lm.requestLocationUpdates(bestProvider, 0, 0, locationListener);
	    // The activity itself is registered as a second listener on the same provider. onPause
	    // removes only this one; the inner listener stays active until onDestroy.
	    lm.requestLocationUpdates(bestProvider, 0, 0, this);
	    
	    // Both callbacks of this timer are empty, so it changes no fields of this class while
	    // running.
	    countDownTimer = new MyCountDownTimer(startTime, interval);
	    countDownTimer.start();
	    
	    // This timer starts before any feed data exists. If it finishes while imageURL holds fewer
	    // than 13 entries, sets stays 1 and the timer is not restarted, so no rotation follows.
	    platinumCountDownTimer = new PlatinumCountDownTimer(sTime, ival);
	    platinumCountDownTimer.start();
	    
		if (isOnline()) {
			// When this page exists, only the upgrade prompt is shown and startThread is never
			// called, so no home data is loaded. The page is asked for on a worker thread, as no
			// network I/O may run on the main thread, and the answer is acted on back on it.
			new Thread() { public void run() {
			// exists is read inside the posted Runnable, which runs on the main thread because
			// dialogs and startThread's progress dialog must be created there.
			final Boolean exists = XMLfunctions.exists("http://master.townguide.example/webservices/dead.html");
			runOnUiThread(new Runnable() { public void run() {
			if (exists){
				AlertDialog.Builder alertbox = new AlertDialog.Builder(HomeScreenActivity.this);
				alertbox.setMessage("A major update to this app is now available at Google Play. To benefit from its great new features, you will need to upgrade.");
				alertbox.setNeutralButton("Upgrade", new DialogInterface.OnClickListener() {
		 			 public void onClick(DialogInterface arg0, int arg1) {
		 				// Opens the store page by package name through the market scheme first. If
		 				// no activity handles that scheme, ActivityNotFoundException switches to
		 				// the web page for the same package.
		 				final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
		 				try {
		 				    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
		 				} catch (android.content.ActivityNotFoundException anfe) {
		 				    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
		 				}
		 				// finish followed by System.exit ends the whole process right after the
		 				// store has been launched, so this screen never loads data in this case.
		 				finish();
		                System.exit(0);
		              }
		              });
				  
				alertbox.show();
			} else {
				startThread();
			}
			} });
			} }.start();
			
		} else {

			// With no active or connecting network, only this dialog is shown. Its button ends the
			// process, and no timer, listener or feed work leads to a drawn screen.
			AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
			alertbox.setMessage("This application needs an active network connection to run. Please connect to a network in order to continue.");
			alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					finish();
					System.exit(0);
				}
			});
			alertbox.show();

		}
	}

	/**
	 * Must be called on the main thread, because it creates a ProgressDialog. The blocking
	 * preference read, fetch and parse then run on a new thread.
	 */
	public void startThread() {
		progDailog = ProgressDialog.show(HomeScreenActivity.this, "Big Local App", "getting data...", true);
		new Thread() {
			public void run() {
				try {
						// Set up local variables from shared prefs
						getPrefs();

					// The string returned for the current area is parsed into doc. An empty area
					// from getPrefs is passed on unchanged.
					String url = XMLfunctions.getHome(area);
					doc = XMLfunctions.XMLfromString(url);

				} catch (Exception e) {
					// Any failure while reading, fetching or parsing logs the exception and ends
					// the process, so handler never runs with a half-built doc.
					Log.e("ERROR", "NSLOG: " + e);
					finish();
					System.exit(0);
				}

				// The message is sent only after doc has been assigned, so handler, running on the
				// main thread, sees the parsed feed.
				handler.sendEmptyMessage(0);
				progDailog.dismiss();
			}
		}.start();
	}

	/**
	 * Created in a field initializer while the activity is constructed on the main thread, so
	 * messages and posted Runnables run on the main looper. handleMessage handles messages only;
	 * Runnables posted by the rotation timer run without entering it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			DataBaseHelper myDbHelper = new DataBaseHelper(HomeScreenActivity.this);

			try {

				// Ensures the database file exists before it is opened. An IOException here is
				// turned into an Error, which nothing in this class catches.
				myDbHelper.createDataBase();

			} catch (IOException ioe) {

				throw new Error("Unable to create database");

			}

			try {

				myDbHelper.openDataBase();

			} catch (SQLException sqle) {

				// The SQLException is rethrown unchanged, so an open failure propagates out of
				// handleMessage.
				throw sqle;

			}

			SQLiteDatabase db = myDbHelper.getWritableDatabase();

			// Clears every row first, so ZHOME holds only the items of the feed just fetched, even
			// when the new feed has fewer items than the last one.
			db.execSQL("DELETE FROM ZHOME");
			
			try {
				nodes = doc.getElementsByTagName("HomeScreenItem");
				
				for (int i = 0; i < nodes.getLength(); i++) {
					Element e = (Element) nodes.item(i);
					
					// Feed values are passed as bind arguments, so quotes or other SQL characters
					// in the text do not change the statement. _id is i+1, so the first
					// HomeScreenItem gets _id 1. ZORDER keeps the feed's own order value, which
					// drawScreen sorts on.
					db.execSQL("INSERT INTO ZHOME (_id, ZORDER, ZTYPE, ZNAME, ZIMAGEURL, ZID, ZRSS, ZMETA) VALUES (?,?,?,?,?,?,?,?);",
							new Object[] {
							(i+1),
							XMLfunctions.getValue(e, "order"),
							XMLfunctions.getValue(e, "type"),
							XMLfunctions.getValue(e, "name"),
							XMLfunctions.getValue(e, "icon"),
							XMLfunctions.getValue(e, "uid"),
							XMLfunctions.getValue(e,"rss"),
							XMLfunctions.getValue(e, "meta") });
				}
				
				
				// Drawing runs inside the try, so a failure while reading rows back or binding
				// buttons also reaches the catch below and ends the process.
				drawScreen();

			} catch (Exception e) {

				Log.e("ERROR", "NSLOG 1:" + e.toString());

				finish();
				System.exit(0);

			}

			// Reached only when no exception was thrown above; on failure the process has already
			// exited.
			myDbHelper.close();

		}
	};

	/**
	 * Reads ZHOME back, fills the six parallel lists, draws the paged buttons and attaches a click
	 * listener to each of the twelve buttons. It opens its own helper and does not use the
	 * handler's database handle.
	 */
	public void drawScreen() {
		final ImageButton imagebutton01 = (ImageButton) this
				.findViewById(R.id.ImageButton01);
		final ImageButton imagebutton02 = (ImageButton) this
				.findViewById(R.id.ImageButton02);
		final ImageButton imagebutton03 = (ImageButton) this
				.findViewById(R.id.ImageButton03);
		final ImageButton imagebutton04 = (ImageButton) this
				.findViewById(R.id.ImageButton04);
		final ImageButton imagebutton05 = (ImageButton) this
				.findViewById(R.id.ImageButton05);
		final ImageButton imagebutton06 = (ImageButton) this
				.findViewById(R.id.ImageButton06);
		final ImageButton imagebutton07 = (ImageButton) this
				.findViewById(R.id.ImageButton07);
		final ImageButton imagebutton08 = (ImageButton) this
				.findViewById(R.id.ImageButton08);
		final ImageButton imagebutton09 = (ImageButton) this
				.findViewById(R.id.ImageButton09);
		final ImageButton imagebutton10 = (ImageButton) this
				.findViewById(R.id.ImageButton10);
		final ImageButton imagebutton11 = (ImageButton) this
				.findViewById(R.id.ImageButton11);
		final ImageButton imagebutton12 = (ImageButton) this
				.findViewById(R.id.ImageButton12);
		
		DataBaseHelper myDbHelper = new DataBaseHelper(this);

		try {

			myDbHelper.createDataBase();

		} catch (IOException ioe) {

			throw new Error("Unable to create database");

		}

		try {

			myDbHelper.openDataBase();

		} catch (SQLException sqle) {

			throw sqle;

		}
		
		SQLiteDatabase db = myDbHelper.getWritableDatabase();
		
		String[] args = { "_id", "ZACTIVE", "ZORDER", "ZTYPE", "ZNAME", "ZIMAGEURL", "ZID", "ZRSS", "ZMETA"	};
		
		// Ascending ZORDER sets which item lands at which list index, and therefore on which
		// button.
		String orderBy = "ZORDER ASC";
		Cursor c = db.query("ZHOME", args, null, null, null, null, orderBy);
		
		// A separate COUNT(*) decides whether the table is empty before the cursor is read.
		String rowCount = "SELECT COUNT(*) FROM ZHOME";
		SQLiteStatement statement = db.compileStatement(rowCount);
		long count = statement.simpleQueryForLong();
		
		// An empty table ends the process. This also keeps the do-while below from reading a
		// cursor that has no first row.
		if (count == 0) {
			finish();
			System.exit(0);
		} else {
			c.moveToFirst();
			
			// One pass per row appends to all six lists together, keeping index i aligned across
			// them. For example, the row with the third-lowest ZORDER becomes index 2 and is bound
			// to button 3.
			do {
				
				type.add(c.getString(c.getColumnIndex("ZTYPE")));
				
				name.add(c.getString(c.getColumnIndex("ZNAME")));
				
				imageURL.add(c.getString(c.getColumnIndex("ZIMAGEURL")));
				
				zid.add(c.getString(c.getColumnIndex("ZID")));
						
				rss.add(c.getString(c.getColumnIndex("ZRSS")));
						
				meta.add(c.getString(c.getColumnIndex("ZMETA")));
			} while (c.moveToNext());
			
		}
		
		c.close();
		statement.close();
		myDbHelper.close();

		// Draws buttons 9 to 12 for the current iconSet, which is 1 on the first load, before the
		// click listeners are attached.
		fadeIn();
		
		
		// Buttons 1 to 8 are bound to fixed indices 0 to 7. The size check makes a tap do nothing
		// when the feed has too few items for that button.
		imagebutton01.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				if ((type != null) & (type.size() > 0)) {
				
					homeIconAction(type.get(0), name.get(0), imageURL.get(0), zid.get(0), rss.get(0), meta.get(0));
					
				}

			}
		});
		
		imagebutton02.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				if ((type != null) & (type.size() > 1)) {
				
					homeIconAction(type.get(1), name.get(1), imageURL.get(1), zid.get(1), rss.get(1), meta.get(1));
					
				}

			}
		});
		
		imagebutton03.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				if ((type != null) & (type.size() > 2)) {
				
					homeIconAction(type.get(2), name.get(2), imageURL.get(2), zid.get(2), rss.get(2), meta.get(2));
					
				}

			}
		});
		
		imagebutton04.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				if ((type != null) & (type.size() > 3)) {
				
					homeIconAction(type.get(3), name.get(3), imageURL.get(3), zid.get(3), rss.get(3), meta.get(3));
					
				}

			}
		});
		
		imagebutton05.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				if ((type != null) & (type.size() > 4)) {
				
					homeIconAction(type.get(4), name.get(4), imageURL.get(4), zid.get(4), rss.get(4), meta.get(4));
					
				}

			}
		});
		
		imagebutton06.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				if ((type != null) & (type.size() > 5)) {
					
					homeIconAction(type.get(5), name.get(5), imageURL.get(5), zid.get(5), rss.get(5), meta.get(5));
					
				}

			}
		});
		
		imagebutton07.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				if ((type != null) & (type.size() > 6)) {
					
					homeIconAction(type.get(6), name.get(6), imageURL.get(6), zid.get(6), rss.get(6), meta.get(6));
					
				}

			}
		});
		
		imagebutton08.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				if ((type != null) & (type.size() > 7)) {
					
					homeIconAction(type.get(7), name.get(7), imageURL.get(7), zid.get(7), rss.get(7), meta.get(7));
					
				}

			}
		});
		
		// Button 9 shows index 8+4(iconSet-1): 8, 12, 16 or 20 for sets 1 to 4. The index is read
		// at tap time, so a tap follows the set currently on screen. An iconSet outside 1 to 4
		// does nothing.
		imagebutton09.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				if (iconSet == 1) {
				
					if ((type != null) & (type.size() > 8)) {
						
						homeIconAction(type.get(8), name.get(8), imageURL.get(8), zid.get(8), rss.get(8), meta.get(8));
						
					}
				
				} else if (iconSet == 2) {
					
					if ((type != null) & (type.size() > 12)) {
						
						homeIconAction(type.get(12), name.get(12), imageURL.get(12), zid.get(12), rss.get(12), meta.get(12));
						
					}
				
				} else if (iconSet == 3) {
					
					if ((type != null) & (type.size() > 16)) {
						
						homeIconAction(type.get(16), name.get(16), imageURL.get(16), zid.get(16), rss.get(16), meta.get(16));
						
					}
					
				} else if (iconSet == 4) {
					
					if ((type != null) & (type.size() > 20)) {
						
						homeIconAction(type.get(20), name.get(20), imageURL.get(20), zid.get(20), rss.get(20), meta.get(20));
						
					}
				
				}

			}
		});
		
		// Button 10 follows the same rule, one row further on: index 9, 13, 17 or 21.
		imagebutton10.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				if (iconSet == 1) {
				
					if ((type != null) & (type.size() > 9)) {
						
						homeIconAction(type.get(9), name.get(9), imageURL.get(9), zid.get(9), rss.get(9), meta.get(9));
						
					}
					
				} else if (iconSet == 2) {
					
					if ((type != null) & (type.size() > 13)) {
						
						homeIconAction(type.get(13), name.get(13), imageURL.get(13), zid.get(13), rss.get(13), meta.get(13));
						
					}
				
				} else if (iconSet == 3) {
					
					if ((type != null) & (type.size() > 17)) {
						
						homeIconAction(type.get(17), name.get(17), imageURL.get(17), zid.get(17), rss.get(17), meta.get(17));
						
					}
				
				} else if (iconSet == 4) {
					
					if ((type != null) & (type.size() > 21)) {
						
						homeIconAction(type.get(21), name.get(21), imageURL.get(21), zid.get(21), rss.get(21), meta.get(21));
						
					}
					
				}

			}
		});
		
		// Button 11 uses index 10, 14, 18 or 22 for sets 1 to 4.
		imagebutton11.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				if (iconSet == 1) {
				
					if ((type != null) & (type.size() > 10)) {
						
						homeIconAction(type.get(10), name.get(10), imageURL.get(10), zid.get(10), rss.get(10), meta.get(10));
						
					}
					
				} else if (iconSet == 2) {
					
					if ((type != null) & (type.size() > 14)) {
						
						homeIconAction(type.get(14), name.get(14), imageURL.get(14), zid.get(14), rss.get(14), meta.get(14));
						
					}
				
				} else if (iconSet == 3) {
					
					if ((type != null) & (type.size() > 18)) {
						
						homeIconAction(type.get(18), name.get(18), imageURL.get(18), zid.get(18), rss.get(18), meta.get(18));
						
					}
				
				} else if (iconSet == 4) {
					
					if ((type != null) & (type.size() > 22)) {
						
						homeIconAction(type.get(22), name.get(22), imageURL.get(22), zid.get(22), rss.get(22), meta.get(22));
						
					}
					
				}

			}
		});
		
		// Button 12 uses index 11, 15, 19 or 23 for sets 1 to 4.
		imagebutton12.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				if (iconSet == 1) {
				
					if ((type != null) & (type.size() > 11)) {
						
						homeIconAction(type.get(11), name.get(11), imageURL.get(11), zid.get(11), rss.get(11), meta.get(11));
						
					}
				
				} else if (iconSet == 2) {
					
					if ((type != null) & (type.size() > 15)) {
						
						homeIconAction(type.get(15), name.get(15), imageURL.get(15), zid.get(15), rss.get(15), meta.get(15));
						
					}
				
				} else if (iconSet == 3) {
					
					if ((type != null) & (type.size() > 19)) {
						
						homeIconAction(type.get(19), name.get(19), imageURL.get(19), zid.get(19), rss.get(19), meta.get(19));
						
					}
				
				} else if (iconSet == 4) {
					
					if ((type != null) & (type.size() > 23)) {
						
						homeIconAction(type.get(23), name.get(23), imageURL.get(23), zid.get(23), rss.get(23), meta.get(23));
						
					}
					
				}

			}
		});
	}

	// Called when the application is paused
	@Override
	protected void onPause() {

	    // Call the 'super' class
	    super.onPause();
	    
	    // Stop listening for location updates
	    lm.removeUpdates(this);
	  }

	// Called when the screen is closed: the inner listener and the icon rotation stop with it.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The activity's own registration was already removed in onPause, which runs before
		// onDestroy, so after this call neither listener is registered.
		lm.removeUpdates(locationListener);
		// Cancelling stops onFinish from restarting the rotation or posting another fadeIn after
		// the screen is gone.
		platinumCountDownTimer.cancel();
	}

	  // Called in response to a location update
	  public void onLocationChanged(Location location) {

	    // The fix is kept in the fields for homeIconAction and also copied to the application
	    // object, where other screens can read it.
	    latitude = location.getLatitude();
		longitude = location.getLongitude();
		
		((BLAApplication) this.getApplication()).setLatitude(latitude);
		((BLAApplication) this.getApplication()).setLongitude(longitude);

	  }

	  /**
	   * Only the application object is reset to 0.0. The latitude and longitude fields keep the
	   * last fix, so homeIconAction's sort choice is unaffected.
	   */
	  public void onProviderDisabled(String provider) {
	    
		  ((BLAApplication) this.getApplication()).setLatitude(0.00);
		  ((BLAApplication) this.getApplication()).setLongitude(0.00);
	  }

	  public void onProviderEnabled(String provider) {
	  }

	  public void onStatusChanged(String provider, int status, Bundle extras) {
	      
	  }
	
	public class MyCountDownTimer extends CountDownTimer {
		public MyCountDownTimer(long startTime, long interval) {
			super(startTime, interval);
		}

		@Override
		public void onFinish() {
		}

		@Override
		public void onTick(long millisUntilFinished) {			
		}
	}

	/**
	 * Each time it finishes with 13 to 24 rows loaded, it moves buttons 9 to 12 to the next block
	 * of four rows and starts itself again, forming an 8 s cycle.
	 */
	public class PlatinumCountDownTimer extends CountDownTimer {
		public PlatinumCountDownTimer(long startTime, long interval) {
			super(startTime, interval);
		}

		@Override
		public void onFinish() {
			
			// The number of four-row pages is derived from imageURL's size: 9–12 gives 1, 13–16
			// gives 2, 17–20 gives 3 and 21–24 gives 4. Any other size leaves sets at 1. For
			// example, 18 rows give sets 3, so iconSet cycles 1, 2, 3, 1.
			int sets = 1;
			
			if ((imageURL.size() >= 9) & (imageURL.size() <= 12)) {
				sets = 1;
			} else if ((imageURL.size() >= 13) & (imageURL.size() <= 16)) {
				sets = 2;
			} else if ((imageURL.size() >= 17) & (imageURL.size() <= 20)) {
				sets = 3;
			} else if ((imageURL.size() >= 21) & (imageURL.size() <= 24)) {
				sets = 4;
			}
			
			// With a single set there is no fade and no restart, so the timer stops for good.
			if (sets > 1) {
				fadeOut();
			
			iconSet++;
			// iconSet wraps to 1 after the last set. For example, with sets 2 the value goes 2,
			// then 3, then back to 1.
			if (iconSet > sets) { iconSet = 1; }
			
			// Restart before fading in, so the next rotation is timed from this one. The next set
			// fades in once the 1 s fade-out has been seen.
			platinumCountDownTimer.start();
			
			// Posted through handler, so the Runnable runs on the main thread one second later and
			// calls fadeIn without going through handleMessage.
			handler.postDelayed(new Runnable() { public void run() { fadeIn(); } }, 1000);
			
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {			
		}
	}

	
	/**
	 * Loads the images for the current iconSet onto buttons 9 to 12, sets their visibility and
	 * enabled state, then starts a fade-in on all four.
	 */
	public void fadeIn() {	
		final ImageButton imagebutton09 = (ImageButton) this
				.findViewById(R.id.ImageButton09);
		final ImageButton imagebutton10 = (ImageButton) this
				.findViewById(R.id.ImageButton10);
		final ImageButton imagebutton11 = (ImageButton) this
				.findViewById(R.id.ImageButton11);
		final ImageButton imagebutton12 = (ImageButton) this
				.findViewById(R.id.ImageButton12);
		
		aq = new AQuery(this);
		
		// xhdpi is the default folder. Only high, medium and low densities switch to their own
		// folder, so any other density keeps xhdpi.
		String imgFolder = "drawable-xhdpi/";
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        
		switch(displayMetrics.densityDpi) {
	    case DisplayMetrics.DENSITY_HIGH:
	    	imgFolder = "drawable-hdpi/";
	    	break;
	    case DisplayMetrics.DENSITY_MEDIUM:
	    	imgFolder = "drawable-mdpi/";
	    	break;
	    case DisplayMetrics.DENSITY_LOW:
	    	imgFolder = "drawable-ldpi/";
	    	break;
		}
		
		// Holds what AQuery reports as the cached file for each URL. null means nothing is cached
		// yet.
		File cachediconopen09 = null;
		File cachediconopen10 = null;
		File cachediconopen11 = null;
		File cachediconopen12 = null;
		File cachediconopen13 = null;
		File cachediconopen14 = null;
		File cachediconopen15 = null;
		File cachediconopen16 = null;
		File cachediconopen17 = null;
		File cachediconopen18 = null;
		File cachediconopen19 = null;
		File cachediconopen20 = null;
		File cachediconopen21 = null;
		File cachediconopen22 = null;
		File cachediconopen23 = null;
		File cachediconopen24 = null;;
		
		// The URLs stay empty unless the matching row exists, so they are only usable after the
		// size checks below.
		String iconImage09 = "";
		String iconImage10 = "";
		String iconImage11 = "";
		String iconImage12 = "";
		String iconImage13 = "";
		String iconImage14 = "";
		String iconImage15 = "";
		String iconImage16 = "";
		String iconImage17 = "";
		String iconImage18 = "";
		String iconImage19 = "";
		String iconImage20 = "";
		String iconImage21 = "";
		String iconImage22 = "";
		String iconImage23 = "";
		String iconImage24 = "";
		
		// Each paged URL is built only when its own row exists.
		if (imageURL.size() >= 9) {
			// area becomes the leading part of the host name, and the density folder comes before
			// the stored image name. For example, with 10 rows only iconImage09 and iconImage10
			// are filled.
			iconImage09 = "http://" + area + ".townguide.example/images/comprofiler/"+imgFolder+imageURL.get(8);
		}
		if (imageURL.size() >= 10) {
			iconImage10 = "http://" + area + ".townguide.example/images/comprofiler/"+imgFolder+imageURL.get(9);
		}
		if (imageURL.size() >= 11) {
			iconImage11 = "http://" + area + ".townguide.example/images/comprofiler/"+imgFolder+imageURL.get(10);
		}
		if (imageURL.size() >= 12) {
			iconImage12 = "http://" + area + ".townguide.example/images/comprofiler/"+imgFolder+imageURL.get(11);
		}
		
		if (imageURL.size() >= 13) {
			iconImage13 = "http://" + area + ".townguide.example/images/comprofiler/"+imgFolder+imageURL.get(12);
		}
		
		if (imageURL.size() >= 14) {
			iconImage14 = "http://" + area + ".townguide.example/images/comprofiler/"+imgFolder+imageURL.get(13);
		}
		
		if (imageURL.size() >= 15) {
			iconImage15 = "http://" + area + ".townguide.example/images/comprofiler/"+imgFolder+imageURL.get(14);
		}
		
		if (imageURL.size() >= 16) {
			iconImage16 = "http://" + area + ".townguide.example/images/comprofiler/"+imgFolder+imageURL.get(15);
		}
		
		if (imageURL.size() >= 17) {
			iconImage17 = "http://" + area + ".townguide.example/images/comprofiler/"+imgFolder+imageURL.get(16);
		}
		
		if (imageURL.size() >= 18) {
			iconImage18 = "http://" + area + ".townguide.example/images/comprofiler/"+imgFolder+imageURL.get(17);
		}
		
		if (imageURL.size() >= 19) {
			iconImage19 = "http://" + area + ".townguide.example/images/comprofiler/"+imgFolder+imageURL.get(18);
		}
		
		if (imageURL.size() >= 20) {
			iconImage20 = "http://" + area + ".townguide.example/images/comprofiler/"+imgFolder+imageURL.get(19);
		}
		
		if (imageURL.size() >= 21) {
			iconImage21 = "http://" + area + ".townguide.example/images/comprofiler/"+imgFolder+imageURL.get(20);
		}
		
		if (imageURL.size() >= 22) {
			iconImage22 = "http://" + area + ".townguide.example/images/comprofiler/"+imgFolder+imageURL.get(21);
		}
		
		if (imageURL.size() >= 23) {
			iconImage23 = "http://" + area + ".townguide.example/images/comprofiler/"+imgFolder+imageURL.get(22);
		}
		
		if (imageURL.size() >= 24) {
			iconImage24 = "http://" + area + ".townguide.example/images/comprofiler/"+imgFolder+imageURL.get(23);
		}

	    // In set 1 the four buttons are always made visible and enabled. A button whose row does
	    // not exist keeps an empty URL. In sets 2 to 4 a button whose row does not exist is
	    // hidden with alpha 0 and disabled.
	    if (iconSet == 1) {
	    	
	    	imagebutton09.setAlpha(255);
			imagebutton09.setEnabled(true);
			
	    	// If AQuery has no cached file for this URL, it is asked to fetch the image into the
	    	// button. Otherwise the cached bitmap is set directly, avoiding a new request.
	    	cachediconopen09 = aq.getCachedFile(iconImage09);
	        if (cachediconopen09 == null) {
	        	aq.id(R.id.ImageButton09).image(iconImage09);	
	        } else {
	        	Bitmap preset = aq.getCachedImage(iconImage09);
	        	imagebutton09.setImageBitmap(preset);
	        }
	    	
			imagebutton10.setAlpha(255);
			imagebutton10.setEnabled(true);
			
	    	cachediconopen10 = aq.getCachedFile(iconImage10);
	        if (cachediconopen10 == null) {
	        	aq.id(R.id.ImageButton10).image(iconImage10);	
	        } else {
	        	Bitmap preset = aq.getCachedImage(iconImage10);
	        	imagebutton10.setImageBitmap(preset);
	        }
			
			imagebutton11.setAlpha(255);
			imagebutton11.setEnabled(true);
			
	    	cachediconopen11 = aq.getCachedFile(iconImage11);
	        if (cachediconopen11 == null) {
	        	aq.id(R.id.ImageButton11).image(iconImage11);	
	        } else {
	        	Bitmap preset = aq.getCachedImage(iconImage11);
	        	imagebutton11.setImageBitmap(preset);
	        }
			
			imagebutton12.setAlpha(255);
			imagebutton12.setEnabled(true);
			
	    	cachediconopen12 = aq.getCachedFile(iconImage12);
	        if (cachediconopen12 == null) {
	        	aq.id(R.id.ImageButton12).image(iconImage12);	
	        } else {
	        	Bitmap preset = aq.getCachedImage(iconImage12);
	        	imagebutton12.setImageBitmap(preset);
	        }
			
	    } else if (iconSet == 2) {
	    	
	    	// Set 2 maps rows 12 to 15 (0-based) onto buttons 9 to 12. A missing row hides and
	    	// disables its button, so it shows nothing and ignores taps.
	    	if (imageURL.size() >= 13) {
	    		
	    		imagebutton09.setAlpha(255);
				imagebutton09.setEnabled(true);
				
				cachediconopen13 = aq.getCachedFile(iconImage13);
		        if (cachediconopen13 == null) {
		        	aq.id(R.id.ImageButton09).image(iconImage13);	
		        } else {
		        	Bitmap preset = aq.getCachedImage(iconImage13);
		        	imagebutton09.setImageBitmap(preset);
		        }
	    	} else {
	    		imagebutton09.setAlpha(0);
				imagebutton09.setEnabled(false);
	    	}
	    	
	    	if (imageURL.size() >= 14) {
		    	imagebutton10.setAlpha(255);
				imagebutton10.setEnabled(true);
			
				cachediconopen14 = aq.getCachedFile(iconImage14);
		        if (cachediconopen14 == null) {
		        	aq.id(R.id.ImageButton10).image(iconImage14);	
		        } else {
		        	Bitmap preset = aq.getCachedImage(iconImage14);
		        	imagebutton10.setImageBitmap(preset);
		        }
	    	} else {
	    		imagebutton10.setAlpha(0);
				imagebutton10.setEnabled(false);
	    	}
			
			if (imageURL.size() >= 15) {
				imagebutton11.setAlpha(255);
				imagebutton11.setEnabled(true);
			
				cachediconopen15 = aq.getCachedFile(iconImage15);
			    if (cachediconopen15 == null) {
			    	aq.id(R.id.ImageButton11).image(iconImage15);	
			    } else {
			    	Bitmap preset = aq.getCachedImage(iconImage15);
			    	imagebutton11.setImageBitmap(preset);
			    }
			} else {
				imagebutton11.setAlpha(0);
				imagebutton11.setEnabled(false);
			}
			
			if (imageURL.size() >= 16) {
				imagebutton12.setAlpha(255);
				imagebutton12.setEnabled(true);
			
				cachediconopen16 = aq.getCachedFile(iconImage16);
				if (cachediconopen16 == null) {
					aq.id(R.id.ImageButton12).image(iconImage16);	
				} else {
					Bitmap preset = aq.getCachedImage(iconImage16);
					imagebutton12.setImageBitmap(preset);
				}
			} else {
				imagebutton12.setAlpha(0);
				imagebutton12.setEnabled(false);
			}
	    	
	    } else if (iconSet == 3) {
	    	// Set 3 maps rows 16 to 19 onto the same four buttons, with the same hiding rule.
	    	if (imageURL.size() >= 17) {
	    		
	    		imagebutton09.setAlpha(255);
				imagebutton09.setEnabled(true);
				
				cachediconopen17 = aq.getCachedFile(iconImage17);
		        if (cachediconopen17 == null) {
		        	aq.id(R.id.ImageButton09).image(iconImage17);	
		        } else {
		        	Bitmap preset = aq.getCachedImage(iconImage17);
		        	imagebutton09.setImageBitmap(preset);
		        }
	    	} else {
	    		imagebutton09.setAlpha(0);
				imagebutton09.setEnabled(false);
	    	}
	    	
	    	if (imageURL.size() >= 18) {
		    	imagebutton10.setAlpha(255);
				imagebutton10.setEnabled(true);
			
				cachediconopen18 = aq.getCachedFile(iconImage18);
		        if (cachediconopen18 == null) {
		        	aq.id(R.id.ImageButton10).image(iconImage18);	
		        } else {
		        	Bitmap preset = aq.getCachedImage(iconImage18);
		        	imagebutton10.setImageBitmap(preset);
		        }
	    	} else {
	    		imagebutton10.setAlpha(0);
				imagebutton10.setEnabled(false);
	    	}
			
			if (imageURL.size() >= 19) {
				imagebutton11.setAlpha(255);
				imagebutton11.setEnabled(true);
			
				cachediconopen19 = aq.getCachedFile(iconImage19);
			    if (cachediconopen19 == null) {
			    	aq.id(R.id.ImageButton11).image(iconImage19);	
			    } else {
			    	Bitmap preset = aq.getCachedImage(iconImage19);
			    	imagebutton11.setImageBitmap(preset);
			    }
			} else {
				imagebutton11.setAlpha(0);
				imagebutton11.setEnabled(false);
			}
			
			if (imageURL.size() >= 20) {
				imagebutton12.setAlpha(255);
				imagebutton12.setEnabled(true);
			
				cachediconopen20 = aq.getCachedFile(iconImage20);
				if (cachediconopen20 == null) {
					aq.id(R.id.ImageButton12).image(iconImage20);	
				} else {
					Bitmap preset = aq.getCachedImage(iconImage20);
					imagebutton12.setImageBitmap(preset);
				}
			} else {
				imagebutton12.setAlpha(0);
				imagebutton12.setEnabled(false);
			}
	    	
	    } else if (iconSet == 4) {
	    	
	    	// Set 4 maps rows 20 to 23 onto the four buttons.
	    	if (imageURL.size() >= 21) {
	    		
	    		imagebutton09.setAlpha(255);
				imagebutton09.setEnabled(true);
				
				cachediconopen21 = aq.getCachedFile(iconImage21);
		        if (cachediconopen21 == null) {
		        	aq.id(R.id.ImageButton09).image(iconImage21);	
		        } else {
		        	Bitmap preset = aq.getCachedImage(iconImage21);
		        	imagebutton09.setImageBitmap(preset);
		        }
	    	} else {
	    		imagebutton09.setAlpha(0);
				imagebutton09.setEnabled(false);
	    	}
	    	
	    	if (imageURL.size() >= 22) {
	    		imagebutton10.setAlpha(255);
	    		imagebutton10.setEnabled(true);
			
	    		cachediconopen22 = aq.getCachedFile(iconImage22);
		        if (cachediconopen22 == null) {
		        	aq.id(R.id.ImageButton10).image(iconImage22);	
		        } else {
		        	Bitmap preset = aq.getCachedImage(iconImage22);
		        	imagebutton10.setImageBitmap(preset);
		        }
	    	} else {
	    		imagebutton10.setAlpha(0);
				imagebutton10.setEnabled(false);
	    	}
			
			if (imageURL.size() >= 23) {
				imagebutton11.setAlpha(255);
				imagebutton11.setEnabled(true);
			
				cachediconopen23 = aq.getCachedFile(iconImage23);
			    if (cachediconopen23 == null) {
			    	aq.id(R.id.ImageButton11).image(iconImage23);	
			    } else {
			    	Bitmap preset = aq.getCachedImage(iconImage23);
			    	imagebutton11.setImageBitmap(preset);
			    }
			} else {
				imagebutton11.setAlpha(0);
				imagebutton11.setEnabled(false);
			}
			
			if (imageURL.size() >= 24) {
				imagebutton12.setAlpha(255);
				imagebutton12.setEnabled(true);
			
				cachediconopen24 = aq.getCachedFile(iconImage24);
				if (cachediconopen24 == null) {
					aq.id(R.id.ImageButton12).image(iconImage24);	
				} else {
					Bitmap preset = aq.getCachedImage(iconImage24);
					imagebutton12.setImageBitmap(preset);
				}
			} else {
				imagebutton12.setAlpha(0);
				imagebutton12.setEnabled(false);
			}
	    	
	    }

		// One Animation instance is shared by all four buttons, so they fade in together.
		Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		
		imagebutton09.startAnimation(fadeIn);
		imagebutton10.startAnimation(fadeIn);
		imagebutton11.startAnimation(fadeIn);
		imagebutton12.startAnimation(fadeIn);
	}
	
	/**
	 * Runs the fade-out animation on buttons 9 to 12 only. It does not change their images, alpha
	 * or enabled state; fadeIn replaces those afterwards.
	 */
	public void fadeOut() {	
		final ImageButton imagebutton09 = (ImageButton) this
				.findViewById(R.id.ImageButton09);
		final ImageButton imagebutton10 = (ImageButton) this
				.findViewById(R.id.ImageButton10);
		final ImageButton imagebutton11 = (ImageButton) this
				.findViewById(R.id.ImageButton11);
		final ImageButton imagebutton12 = (ImageButton) this
				.findViewById(R.id.ImageButton12);
		
		Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		
		imagebutton09.startAnimation(fadeOut);
		imagebutton10.startAnimation(fadeOut);
		imagebutton11.startAnimation(fadeOut);
		imagebutton12.startAnimation(fadeOut);
	}
	
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active. A connecting network counts
		// as online.
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}
	
	private void getPrefs() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		area_name = prefs.getString("area_name", "");
		area = prefs.getString("area", "");
	}
	
	/**
	 * Logs an analytics event with name, type, UID and area name, then builds an explicit intent
	 * by class name and starts it. Extras are passed as Value1, Value2 and so on, so their meaning
	 * is fixed by position.
	 */
	private void homeIconAction(String type, String name, String image, String id, String rss, String meta) {
		Intent myIntent = new Intent();
		
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("Name", name);
		articleParams.put("Type", type);
		articleParams.put("UID", id);
		articleParams.put("Area", area_name);
		FlurryAgent.logEvent("HomeScreen Activity", articleParams);
		
		// The type code from the feed selects the target screen. Any code other than 1 to 11 falls
		// back to the details screen, just as type 1 does.
		if (type.equals("1")) {
			myIntent.setClassName("com.alverix.biglocalapp",
					"com.alverix.biglocalapp.DetailsActivity");
			// Type 1 passes the item's uid to the details screen.
			myIntent.putExtra("Value1", id);
		} else if (type.equals("2")) {
			myIntent.setClassName("com.alverix.biglocalapp",
					"com.alverix.biglocalapp.ExtWebActivity");
			// Type 2 passes meta and the item name.
			myIntent.putExtra("Value1", meta);
			myIntent.putExtra("Value2", name);
		} else if (type.equals("3")) {
			myIntent.setClassName("com.alverix.biglocalapp",
					"com.alverix.biglocalapp.NewsListActivity");
			// Type 3 passes the item's rss value.
			myIntent.putExtra("Value1", rss );
		} else if (type.equals("4")) {
			myIntent.setClassName("com.alverix.biglocalapp",
					"com.alverix.biglocalapp.CategoriesActivity");
			// Type 4 opens the categories screen with an empty Value1 and its own code "4" as
			// Value2.
			myIntent.putExtra("Value1", "");
			myIntent.putExtra("Value2", "4");
		} else if (type.equals("5")) {
			myIntent.setClassName("com.alverix.biglocalapp",
					"com.alverix.biglocalapp.VouchersActivity");
		} else if (type.equals("6")) {
			myIntent.setClassName("com.alverix.biglocalapp",
					"com.alverix.biglocalapp.ResultsActivity");
			// Type 6 fills all eleven extras. The URI-encoded meta goes in Value3. Value6 chooses
			// the sort: latitude 51.5 gives Distance, while 0 (no fix yet) or any negative
			// latitude gives Name.
			myIntent.putExtra("Value1", "all");
			myIntent.putExtra("Value2", "0");
			myIntent.putExtra("Value3", Uri.encode(meta));
			myIntent.putExtra("Value4", "");
			myIntent.putExtra("Value5", "NameDesc");
			if (latitude > 0){
				myIntent.putExtra("Value6", "Distance");
			} else {
				myIntent.putExtra("Value6", "Name");
			}
			myIntent.putExtra("Value7", "");
			myIntent.putExtra("Value8", "");
			myIntent.putExtra("Value9", "0");
			myIntent.putExtra("Value10", "");
			myIntent.putExtra("Value11", "");
		} else if (type.equals("7")) {
			myIntent.setClassName("com.alverix.biglocalapp",
					"com.alverix.biglocalapp.CategoriesActivity");
			myIntent.putExtra("Value1", meta);
			myIntent.putExtra("Value2", "7");
		} else if (type.equals("8")) {
			// Type 8 sends exactly the same extras as type 6.
			myIntent.setClassName("com.alverix.biglocalapp",
					"com.alverix.biglocalapp.ResultsActivity");
			myIntent.putExtra("Value1", "all");
			myIntent.putExtra("Value2", "0");
			myIntent.putExtra("Value3", Uri.encode(meta));
			myIntent.putExtra("Value4", "");
			myIntent.putExtra("Value5", "NameDesc");
			if (latitude > 0){
				myIntent.putExtra("Value6", "Distance");
			} else {
				myIntent.putExtra("Value6", "Name");
			}
			myIntent.putExtra("Value7", "");
			myIntent.putExtra("Value8", "");
			myIntent.putExtra("Value9", "0");
			myIntent.putExtra("Value10", "");
			myIntent.putExtra("Value11", "");
		} else if (type.equals("9")) {
			myIntent.setClassName("com.alverix.biglocalapp",
					"com.alverix.biglocalapp.ResultsActivity");
			myIntent.putExtra("Value1", "all");
			myIntent.putExtra("Value2", "0");
			// Type 9 leaves Value3 empty and puts the encoded meta in Value10 instead.
			myIntent.putExtra("Value3", "");
			myIntent.putExtra("Value4", "");
			myIntent.putExtra("Value5", "NameDesc");
			if (latitude > 0){
				myIntent.putExtra("Value6", "Distance");
			} else {
				myIntent.putExtra("Value6", "Name");
			}
			myIntent.putExtra("Value7", "");
			myIntent.putExtra("Value8", "");
			myIntent.putExtra("Value9", "0");
			myIntent.putExtra("Value10", Uri.encode(meta));
			myIntent.putExtra("Value11", "");
		} else if (type.equals("10")) {
			myIntent.setClassName("com.alverix.biglocalapp",
					"com.alverix.biglocalapp.CategoriesActivity");
			// Types 7 and 10 reach the same categories screen with meta, differing only in the
			// code passed as Value2.
			myIntent.putExtra("Value1", meta);
			myIntent.putExtra("Value2", "10");
		} else if (type.equals("11")) {
			myIntent.setClassName("com.alverix.biglocalapp",
					"com.alverix.biglocalapp.SecondTierActivity");
			// Type 11 passes the type string itself, "11", as Value1.
			myIntent.putExtra("Value1", type);
		} else {
			myIntent.setClassName("com.alverix.biglocalapp",
					"com.alverix.biglocalapp.DetailsActivity");
			myIntent.putExtra("Value1", id);
		}
		startActivity(myIntent);
	}
	
	/**
	 * Updates the same fields and application values as the activity's own onLocationChanged, and
	 * skips null fixes. Its provider callbacks are empty, so a disabled provider does not reset
	 * the stored position.
	 */
	private class MyLocationListener implements LocationListener
	  {

	    public void onLocationChanged(Location loc)
	    {
	      if (loc != null)
	      {
	    	latitude = loc.getLatitude();
	    	longitude = loc.getLongitude();
	    	((BLAApplication) getApplication()).setLatitude(loc.getLatitude());
	  		((BLAApplication) getApplication()).setLongitude(loc.getLongitude());
	       
	      }
	    }

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

	  }
}
