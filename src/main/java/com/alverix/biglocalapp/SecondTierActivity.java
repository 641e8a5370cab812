/*
 * Shows a screen of twelve image buttons for a second-tier page. Buttons 9 to 12 rotate through
 * three sets of rows from the ZHOME table. onCreate does its work only when the launching intent
 * carries extras. It starts location updates, a 30-second timer that ends one of them and an
 * 8-second timer that drives the image rotation, then calls drawScreen if a network is up.
 * drawScreen copies the table into parallel lists and calls fadeIn. The click listeners and fadeIn
 * read those lists by row index, with iconSet choosing rows 8–11, 12–15 or 16–19. Location fixes
 * from either listener go to the fields and to the application object, where other screens read
 * them.
 */
package com.alverix.biglocalapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;

import com.androidquery.AQuery;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class SecondTierActivity extends Activity implements android.location.LocationListener 
{
	private AQuery aq;
	/**
	 * Which set of four rows buttons 9 to 12 use: 1, 2 or 3. PlatinumCountDownTimer moves it on,
	 * and fadeIn and the click listeners read it when they run, so a tap uses whatever set is
	 * current at that moment.
	 */
	int iconSet = 1;
	private MyCountDownTimer countDownTimer;
	private PlatinumCountDownTimer platinumCountDownTimer;
	/**
	 * Location timer: 30 000 ms in total, ticking every 1 000 ms. onTick does nothing, so only the
	 * end matters.
	 */
	private final long startTime = 30000;
	private final long interval = 1000;
	/**
	 * Fader timer: an image set change is due every 8 000 ms, ticking every 1 000 ms to an empty
	 * onTick.
	 */
	private final long sTime = 8000;
	private final long ival = 1000;
	private LocationManager lm;
	private String bestProvider;
	private MyLocationListener locationListener;
	private String secondTierPage;
	EditText mEdit;
	double latitude;
	double longitude;
	/**
	 * Parallel lists, one entry per ZHOME row in ZORDER order, so index i in each list belongs to
	 * the same row. Only drawScreen fills them; they stay empty when it is skipped.
	 */
	private ArrayList<String> type = new ArrayList<String>();
	private ArrayList<String> name = new ArrayList<String>();
	private ArrayList<String> imageURL = new ArrayList<String>();
	private ArrayList<String> zid = new ArrayList<String>();
	private ArrayList<String> rss = new ArrayList<String>();
	private ArrayList<String> meta = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		//Set layout
		setContentView(R.layout.homescreen);

		//Getting bundle from previous screen
		Bundle extras = getIntent().getExtras();
		
		// Without extras nothing below runs: no location updates, no timers and no button
		// listeners. lm stays null, which onPause and onDestroy check for.
		if (extras != null) {
        secondTierPage = extras.getString("Value1");
		
		//Location tracking code
		//Getting references to the Location Manager
		this.lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		//Setting criteria for location provider
		Criteria criteria = new Criteria();
		// getBestProvider below is passed false for enabledOnly, so the provider it picks against
		// these criteria may be one that is currently disabled.
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		//Call getBestProvider() to find out which one best fits what I defined above
		bestProvider = lm.getBestProvider(criteria, false);
		//Instantiating the locationlistener class
		locationListener = new MyLocationListener();
		//Registering to receive location updates
		lm.requestLocationUpdates(bestProvider, 0, 0, locationListener);
		// The activity itself is also registered. Its updates stop in onPause, not when the
		// 30-second timer ends, and its onProviderDisabled zeroes the shared coordinates.
		lm.requestLocationUpdates(bestProvider, 0, 0, this);
		//Countdown timer to ensure Location Manager is shut off after 30 seconds
		countDownTimer = new MyCountDownTimer(startTime, interval);
		// Location updates are requested with no minimum time or distance, so this 30-second timer,
		// or closing the screen, stops them.
		countDownTimer.start();
		
		//Platinum area image fader code
		platinumCountDownTimer = new PlatinumCountDownTimer(sTime, ival);
		// The fader runs even when drawScreen is skipped. fadeIn then returns early, but fadeOut
		// still animates the layout's own images every 8 s.
		platinumCountDownTimer.start();
		
		// A connection still in progress counts as online (see isOnline). With no network,
		// drawScreen is skipped, so the lists stay empty and no button gets a click listener.
		if (isOnline())
		{
			drawScreen();
		}
		else
		{
    	    // The dialog's button only dismisses it; nothing here repeats the network check
    	    // afterwards.
    	    AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
    	    alertbox.setMessage("This application needs an active network connection to run. Please connect to a network in order to continue.");
    	    alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
    	    	
    	        // click listener on the alert box
    	        public void onClick(DialogInterface arg0, int arg1) {
    	            // the button was clicked
    	        }
    	    });
    	    //show it
    	    alertbox.show();	
		}
		}
	}

	/**
	 * Loads ZHOME into the lists, shows the first image set through fadeIn and attaches one
	 * listener per button. It runs once, from onCreate, after setContentView, so findViewById can
	 * find the buttons.
	 */
	public void drawScreen()
	{
		//Setup buttons
		final ImageButton imageButton01 = (ImageButton) findViewById(R.id.ImageButton01);
		final ImageButton imageButton02 = (ImageButton) findViewById(R.id.ImageButton02);
		final ImageButton imageButton03 = (ImageButton) findViewById(R.id.ImageButton03);
		final ImageButton imageButton04 = (ImageButton) findViewById(R.id.ImageButton04);
		final ImageButton imageButton05 = (ImageButton) findViewById(R.id.ImageButton05);
		final ImageButton imageButton06 = (ImageButton) findViewById(R.id.ImageButton06);
		final ImageButton imageButton07 = (ImageButton) findViewById(R.id.ImageButton07);
		final ImageButton imageButton08 = (ImageButton) findViewById(R.id.ImageButton08);
		final ImageButton imageButton09 = (ImageButton) findViewById(R.id.ImageButton09);
		final ImageButton imageButton10 = (ImageButton) findViewById(R.id.ImageButton10);
		final ImageButton imageButton11 = (ImageButton) findViewById(R.id.ImageButton11);
		final ImageButton imageButton12 = (ImageButton) findViewById(R.id.ImageButton12);
		
		//Getting dataBaseHelper reference and creating and opening db
		DataBaseHelper myDbHelper = new DataBaseHelper(this);
		
		try {
		    // A failure to create the database is rethrown as an unchecked Error, so nothing in
		    // this screen recovers from it.
		    myDbHelper.createDataBase();
		} catch (IOException ioe) {
		    throw new Error("Unable to create database");
		}

		try {
		    myDbHelper.openDataBase();
		}catch(SQLException sqle){
		    // SQLException is unchecked and is passed on to the caller unchanged.
		    throw sqle;
		}

		//Getting writable db
		SQLiteDatabase db = myDbHelper.getWritableDatabase();

		//Create Cursor
		String[] columns = new String[]{"_id","ZACTIVE","ZORDER","ZTYPE","ZNAME","ZIMAGEURL","ZID","ZRSS","ZMETA"};
		// There is no selection, so the cursor holds every ZHOME row; ordering by ZORDER makes a
		// list's index follow ZORDER.
		Cursor c = db.query("ZHOME",columns, null, null, null, null, "ZORDER ASC");

		//Checks to see if any rows match the page type
		String sql ="SELECT COUNT(*) FROM ZHOME WHERE ZTYPE = ?";
		// Counts only the rows whose ZTYPE equals the page value passed in as extra "Value1".
		SQLiteStatement statement = db.compileStatement(sql);
		//An unbound parameter stays NULL, so a missing page type matches no rows
		if (secondTierPage != null)
		{
			statement.bindString(1, secondTierPage);
		}
		// Runs the count and returns its single long result, e.g. 0 when no row has this page
		// type.
		long count = statement.simpleQueryForLong();
		
		//If table is populated
		if(count != 0)
		{
			// The count only decides whether to load at all. Rows come from the unfiltered cursor,
			// so every table row is added, not only those of this page type. A count above zero
			// means the table has rows, so moveToFirst succeeds.
			c.moveToFirst();
			do 
			{
				type.add(c.getString(c.getColumnIndex("ZTYPE")));
				name.add(c.getString(c.getColumnIndex("ZNAME")));
				imageURL.add(c.getString(c.getColumnIndex("ZIMAGEURL")));
				zid.add(c.getString(c.getColumnIndex("ZID")));
				rss.add(c.getString(c.getColumnIndex("ZRSS")));
				meta.add(c.getString(c.getColumnIndex("ZMETA")));
			} while(c.moveToNext());
		}
		// The cursor, statement and helper are all released here. The listeners later read only
		// the copied strings in the lists, so clicks need no open database.
		c.close();
		statement.close();
		myDbHelper.close();
		
		//Set button images
		fadeIn();
		
		//Button One
		imageButton01.setOnClickListener(new View.OnClickListener() { 
	          // Fixed rows by index: button 1 passes row 0's ZRSS, and buttons 3, 4 and 6 pass the
	          // ZID of rows 2, 3 and 5. The lists are read at click time.
	          public void onClick(View v) { 
					Intent myIntent = new Intent();
					myIntent.setClassName("com.alverix.biglocalapp", "com.alverix.biglocalapp.NewsListActivity");
					myIntent.putExtra("Value1", rss.get(0));
					startActivity(myIntent);
	      	} 
		});
		
		//Button Two
		imageButton02.setOnClickListener(new View.OnClickListener() { 
	          // Buttons 2, 5, 7 and 8 open a fixed screen and pass no extras.
	          public void onClick(View v) { 
					Intent myIntent = new Intent();
					myIntent.setClassName("com.alverix.biglocalapp", "com.alverix.biglocalapp.CouncilTierActivity");
					startActivity(myIntent);
	      	} 
		});
		
		//Button Three
		imageButton03.setOnClickListener(new View.OnClickListener() { 
	          public void onClick(View v) { 
					Intent myIntent = new Intent();
					myIntent.setClassName("com.alverix.biglocalapp", "com.alverix.biglocalapp.DetailsActivity");
					myIntent.putExtra("Value1", zid.get(2));
					startActivity(myIntent);
	      	} 
		});
		
		//Button Four
		imageButton04.setOnClickListener(new View.OnClickListener() { 
	          public void onClick(View v) { 
					Intent myIntent = new Intent();
					myIntent.setClassName("com.alverix.biglocalapp", "com.alverix.biglocalapp.DetailsActivity");
					myIntent.putExtra("Value1", zid.get(3));
					startActivity(myIntent);
	      	} 
		});
		
		//Button Five
		imageButton05.setOnClickListener(new View.OnClickListener() { 
		public void onClick(View v) { 
			Intent myIntent = new Intent();
			myIntent.setClassName("com.alverix.biglocalapp", "com.alverix.biglocalapp.VouchersActivity");
			startActivity(myIntent);
	      	} 
		});
		
		//Button Six
		imageButton06.setOnClickListener(new View.OnClickListener() {  
	          public void onClick(View v) { 
					Intent myIntent = new Intent();
					myIntent.setClassName("com.alverix.biglocalapp", "com.alverix.biglocalapp.DetailsActivity");
					myIntent.putExtra("Value1", zid.get(5));
					startActivity(myIntent);
	      	} 
		});
		
		//Button Seven
		imageButton07.setOnClickListener(new View.OnClickListener() { 
	          public void onClick(View v) { 
					Intent myIntent = new Intent();
					myIntent.setClassName("com.alverix.biglocalapp", "com.alverix.biglocalapp.ArtsTierActivity");
					startActivity(myIntent);
	      	} 
		});
		
		//Button Eight
		imageButton08.setOnClickListener(new View.OnClickListener() { 
	          public void onClick(View v) { 
					Intent myIntent = new Intent();
					myIntent.setClassName("com.alverix.biglocalapp", "com.alverix.biglocalapp.CategoriesActivity");
					startActivity(myIntent);
	      	} 
		});
		
		//Button Nine
		imageButton09.setOnClickListener(new View.OnClickListener() { 
	          public void onClick(View v) { 
					Intent myIntent = new Intent();
					
			        // Button 9 uses row 8 + 4 × (iconSet − 1): sets 1, 2 and 3 give rows 8, 12 and
			        // 16. Buttons 10 to 12 add 1 to 3, so button 12 in set 3 uses row 19. These
			        // are the same rows whose images fadeIn puts on each button.
			        if(iconSet == 1)
			        {
			        	// A ZTYPE of "2" opens ExtWebActivity with the row's ZMETA and ZNAME; any
			        	// other ZTYPE opens DetailsActivity with the row's ZID.
			        	if(type.get(8).equals("2"))
						{
							myIntent.setClassName("com.alverix.biglocalapp", "com.alverix.biglocalapp.ExtWebActivity");
							myIntent.putExtra("Value1", meta.get(8));
							myIntent.putExtra("Value2", name.get(8));
						}
						else
						{
							myIntent.setClassName("com.alverix.biglocalapp", "com.alverix.biglocalapp.DetailsActivity");
							myIntent.putExtra("Value1", zid.get(8));
						}
							
			        }else if(iconSet == 2)
			        {
			        	if(type.get(12).equals("2"))
						{
							myIntent.setClassName("com.alverix.biglocalapp", "com.alverix.biglocalapp.ExtWebActivity");
							myIntent.putExtra("Value1", meta.get(12));
							myIntent.putExtra("Value2", name.get(12));
						}
						else
						{
							myIntent.setClassName("com.alverix.biglocalapp", "com.alverix.biglocalapp.DetailsActivity");
							myIntent.putExtra("Value1", zid.get(12));
						}
			        }else if(iconSet == 3)
			        {
			        	if(type.get(16).equals("2"))
						{
							myIntent.setClassName("com.alverix.biglocalapp", "com.alverix.biglocalapp.ExtWebActivity");
							myIntent.putExtra("Value1", meta.get(16));
							myIntent.putExtra("Value2", name.get(16));
						}
						else
						{
							myIntent.setClassName("com.alverix.biglocalapp", "com.alverix.biglocalapp.DetailsActivity");
							myIntent.putExtra("Value1", zid.get(16));
						}
			        }   	
					// The fader only ever sets iconSet to 1, 2 or 3, so one of the branches above
					// has set the target class before the start.
					startActivity(myIntent);
	      	} 
		});
		
		//Button Ten
		imageButton10.setOnClickListener(new View.OnClickListener() { 
	          public void onClick(View v) { 
					Intent myIntent = new Intent();
					
			        // Same rule as button 9, using rows 9, 13 and 17 for sets 1 to 3.
			        if(iconSet == 1)
			        {
					if(type.get(9).equals("2"))
					{
						myIntent.setClassName("com.alverix.biglocalapp", "com.alverix.biglocalapp.ExtWebActivity");
						myIntent.putExtra("Value1", meta.get(9));
						myIntent.putExtra("Value2", name.get(9));
					}
					else
					{
						myIntent.setClassName("com.alverix.biglocalapp", "com.alverix.biglocalapp.DetailsActivity");
						myIntent.putExtra("Value1", zid.get(9));
					}
			        }else if(iconSet == 2)
			        {
			        	if(type.get(13).equals("2"))
						{
							myIntent.setClassName("com.alverix.biglocalapp", "com.alverix.biglocalapp.ExtWebActivity");
							myIntent.putExtra("Value1", meta.get(13));
							myIntent.putExtra("Value2", name.get(13));
						}
						else
						{
							myIntent.setClassName("com.alverix.biglocalapp", "com.alverix.biglocalapp.DetailsActivity");
							myIntent.putExtra("Value1", zid.get(13));
						}
			        }else if(iconSet == 3)
			        {
			        	if(type.get(17).equals("2"))
						{
							myIntent.setClassName("com.alverix.biglocalapp", "com.alverix.biglocalapp.ExtWebActivity");
							myIntent.putExtra("Value1", meta.get(17));
							myIntent.putExtra("Value2", name.get(17));
						}
						else
						{
							myIntent.setClassName("com.alverix.biglocalapp", "com.alverix.biglocalapp.DetailsActivity");
							myIntent.putExtra("Value1", zid.get(17));
						}
			        }
					startActivity(myIntent);
	      	} 
		});
		
		//Button Eleven
		imageButton11.setOnClickListener(new View.OnClickListener() { 
	          public void onClick(View v) { 
					Intent myIntent = new Intent();
					
		        // Same rule as button 9, using rows 10, 14 and 18 for sets 1 to 3.
		        if(iconSet == 1)
		        {
					if(type.get(10).equals("2"))
					{
						myIntent.setClassName("com.alverix.biglocalapp", "com.alverix.biglocalapp.ExtWebActivity");
						myIntent.putExtra("Value1", meta.get(10));
						myIntent.putExtra("Value2", name.get(10));
					}
					else
					{
						myIntent.setClassName("com.alverix.biglocalapp", "com.alverix.biglocalapp.DetailsActivity");
						myIntent.putExtra("Value1", zid.get(10));
					}
			        }else if(iconSet == 2)
			        {
			        	if(type.get(14).equals("2"))
						{
							myIntent.setClassName("com.alverix.biglocalapp", "com.alverix.biglocalapp.ExtWebActivity");
							myIntent.putExtra("Value1", meta.get(14));
							myIntent.putExtra("Value2", name.get(14));
						}
						else
						{
							myIntent.setClassName("com.alverix.biglocalapp", "com.alverix.biglocalapp.DetailsActivity");
							myIntent.putExtra("Value1", zid.get(14));
						}
			        }else if(iconSet == 3)
			        {
			        	if(type.get(18).equals("2"))
						{
							myIntent.setClassName("com.alverix.biglocalapp", "com.alverix.biglocalapp.ExtWebActivity");
							myIntent.putExtra("Value1", meta.get(18));
							myIntent.putExtra("Value2", name.get(18));
						}
						else
						{
							myIntent.setClassName("com.alverix.biglocalapp", "com.alverix.biglocalapp.DetailsActivity");
							myIntent.putExtra("Value1", zid.get(18));
						}
			        }
					startActivity(myIntent);
	      	} 
		});
		
		//Button Twelve
		imageButton12.setOnClickListener(new View.OnClickListener() { 
	          public void onClick(View v) { 
					
					Intent myIntent = new Intent();
					
			        // Same rule as button 9, using rows 11, 15 and 19 for sets 1 to 3.
			        if(iconSet == 1)
			        {
			        	if(type.get(11).equals("2"))
						{
							myIntent.setClassName("com.alverix.biglocalapp", "com.alverix.biglocalapp.ExtWebActivity");
							myIntent.putExtra("Value1", meta.get(11));
							myIntent.putExtra("Value2", name.get(11));
						}
						else
						{
							myIntent.setClassName("com.alverix.biglocalapp", "com.alverix.biglocalapp.DetailsActivity");
							myIntent.putExtra("Value1", zid.get(11));
						}
			        }else if(iconSet == 2)
			        {
			        	if(type.get(15).equals("2"))
						{
							myIntent.setClassName("com.alverix.biglocalapp", "com.alverix.biglocalapp.ExtWebActivity");
							myIntent.putExtra("Value1", meta.get(15));
							myIntent.putExtra("Value2", name.get(15));
						}
						else
						{
							myIntent.setClassName("com.alverix.biglocalapp", "com.alverix.biglocalapp.DetailsActivity");
							myIntent.putExtra("Value1", zid.get(15));
						}
			        }else if(iconSet == 3)
			        {
			        	if(type.get(19).equals("2"))
						{
							myIntent.setClassName("com.alverix.biglocalapp", "com.alverix.biglocalapp.ExtWebActivity");
							myIntent.putExtra("Value1", meta.get(19));
							myIntent.putExtra("Value2", name.get(19));
						}
						else
						{
							myIntent.setClassName("com.alverix.biglocalapp", "com.alverix.biglocalapp.DetailsActivity");
							myIntent.putExtra("Value1", zid.get(19));
						}
			        }
					startActivity(myIntent);
	      	} 
		});
	}
	
@Override 
protected void onPause() 
{ 
super.onPause(); 
// lm is only set when the screen was opened with extras.
if (lm != null) {
// Only the activity's own registration is removed. MyLocationListener keeps receiving fixes while
// the screen is paused, until the 30-second timer ends or onDestroy runs.
this.lm.removeUpdates(this);
}

}

// Called when the screen is closed: the registered listener, which the 30-second timer would
// otherwise stop, and both timers stop with it.
@Override
protected void onDestroy()
{
super.onDestroy();
if (lm != null) {
lm.removeUpdates(locationListener);
countDownTimer.cancel();
platinumCountDownTimer.cancel();
}
}

@Override
public void onLocationChanged(Location location) 
{
    // Fixes reach this method only while the activity is registered, that is, until the first
    // onPause.
    latitude = location.getLatitude();
    longitude = location.getLongitude();
    
    //Set static information to be available to other activities
    ((BLAApplication)this.getApplication()).setLatitude(latitude);
    ((BLAApplication)this.getApplication()).setLongitude(longitude);
    
}
/**
 * After this provider is turned off, other screens read 0 for both coordinates until the next fix
 * arrives. The latitude and longitude fields here keep the last fix.
 */
@Override
public void onProviderDisabled(String provider)
{
	//Set static information to be available to other activities
	((BLAApplication)this.getApplication()).setLatitude(0);
    ((BLAApplication)this.getApplication()).setLongitude(0);
}
@Override
public void onProviderEnabled(String provider) {
		
}
@Override
public void onStatusChanged(String provider, int status, Bundle extras) {

}
	
	//PLATINUM IMAGE FADER CODE
    public void fadeIn()
    {	 	
    	// The images come from rows 8 to 19. Without them, offline or with no rows of the page
    	// type, the buttons keep their layout images.
    	if (imageURL.size() < 20) {
    		return;
    	}
    	//Set buttons
         
    	ImageButton imageButton09 = (ImageButton) findViewById(R.id.ImageButton09);
    	// The buttons are looked up by id again, because neither fadeIn nor fadeOut keeps
    	// references to them.
    	ImageButton imageButton10 = (ImageButton) findViewById(R.id.ImageButton10);
    	ImageButton imageButton11 = (ImageButton) findViewById(R.id.ImageButton11);
    	ImageButton imageButton12 = (ImageButton) findViewById(R.id.ImageButton12);
    	
    	// A new AQuery bound to this activity. It loads an image into a view chosen by id and
    	// keeps a cache that the checks below query.
    	aq = new AQuery(SecondTierActivity.this);
    	String path = "";
    	
    	// Screen density picks the image folder: low, medium and high map to ldpi, mdpi and hdpi.
    	// Any other density, such as DENSITY_XHIGH, leaves path empty, so the URL has no folder
    	// part.
    	DisplayMetrics metrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(metrics);
		 switch(metrics.densityDpi)
		 {
			 case DisplayMetrics.DENSITY_LOW:
				 path = "drawable-ldpi/";
				 break;
			 case DisplayMetrics.DENSITY_MEDIUM:
				 path = "drawable-mdpi/";
				 break;
			 case DisplayMetrics.DENSITY_HIGH:
				 path = "drawable-hdpi/";
				 break;
		 }
		 
    	 //Builds image URLs for all platinum area buttons
         String url08 = "http://directory.example/images/comprofiler/" + path + imageURL.get(8);
    	 // urlNN holds the image of row NN, whose button number is one higher. For example, url08
    	 // goes to ImageButton09 in set 1 and url19 goes to ImageButton12 in set 3.
    	 String url09 = "http://directory.example/images/comprofiler/" + path + imageURL.get(9);
    	 String url10 = "http://directory.example/images/comprofiler/" + path + imageURL.get(10);
    	 String url11 = "http://directory.example/images/comprofiler/" + path + imageURL.get(11);
    
    	 String url12 = "http://directory.example/images/comprofiler/" + path + imageURL.get(12);
    	 String url13 = "http://directory.example/images/comprofiler/" + path + imageURL.get(13);
    	 String url14 = "http://directory.example/images/comprofiler/" + path + imageURL.get(14);
    	 String url15 = "http://directory.example/images/comprofiler/" + path + imageURL.get(15);
    
    	 String url16 = "http://directory.example/images/comprofiler/" + path + imageURL.get(16);
    	 String url17 = "http://directory.example/images/comprofiler/" + path + imageURL.get(17);
    	 String url18 = "http://directory.example/images/comprofiler/" + path + imageURL.get(18);
    	 String url19 = "http://directory.example/images/comprofiler/" + path + imageURL.get(19);
    	 
    	 // Each set shows rows 8 + 4 × (iconSet − 1) to 11 + 4 × (iconSet − 1) on buttons 9 to 12;
    	 // set 2, for example, shows rows 12 to 15.
    	 if(iconSet == 1)
    	 {
    		//Use cached image if present, otherwise download it
 	        File cacheFile9 = aq.getCachedFile(url08);
 	        	
 	        // With a cached file, the bitmap is set at once from the cache. Without one, AQuery
 	        // fetches the image and sets it on the button when it arrives, so the fade-in below
 	        // can start while the previous image is still shown.
 	        if(cacheFile9 == null)
 			{
 	        	aq.id(R.id.ImageButton09).image(url08);
 			}
 			else
 			{
 				Bitmap preset = aq.getCachedImage(url08);
 				imageButton09.setImageBitmap(preset);
 			}
 	        		
 	        //Use cached image if present, otherwise download it
 	        File cacheFile10 = aq.getCachedFile(url09);
 
 	        if(cacheFile10 == null)
 			{
 	        	aq.id(R.id.ImageButton10).image(url09);
 			}
 			else
 			{
 				Bitmap preset = aq.getCachedImage(url09);
 				imageButton10.setImageBitmap(preset);
 			}
     			
 	        //Use cached image if present, otherwise download it
 	        File cacheFile11 = aq.getCachedFile(url10);
 	        	
 	        if(cacheFile11 == null)
 			{
 	        	aq.id(R.id.ImageButton11).image(url10);
 			}
 			else
 			{
 				Bitmap preset = aq.getCachedImage(url10);
 				imageButton11.setImageBitmap(preset);
 			}
     			
 	        //Use cached image if present, otherwise download it
 	        File cacheFile12 = aq.getCachedFile(url11);
 	        	
 	        if(cacheFile12 == null)
 			{
 	        	aq.id(R.id.ImageButton12).image(url11);
 			}
 			else
 			{
 				Bitmap preset = aq.getCachedImage(url11);
 				imageButton12.setImageBitmap(preset);
 			}   	 
    	 }
    	 else if(iconSet == 2)
    	 {
    		//Use cached image if present, otherwise download it
 	        File cacheFile9 = aq.getCachedFile(url12);
 	        	
 	        if(cacheFile9 == null)
 			{
 	        	aq.id(R.id.ImageButton09).image(url12);
 			}
 			else
 			{
 				Bitmap preset = aq.getCachedImage(url12);
 				imageButton09.setImageBitmap(preset);
 			}
     			
 	        //Use cached image if present, otherwise download it
 	        File cacheFile10 = aq.getCachedFile(url13);

 	        if(cacheFile10 == null)
 			{
 	        	aq.id(R.id.ImageButton10).image(url13);
 			}
 			else
 			{
 				Bitmap preset = aq.getCachedImage(url13);
 				imageButton10.setImageBitmap(preset);
 			}
     			
 	        //Use cached image if present, otherwise download it
 	        File cacheFile11 = aq.getCachedFile(url14);
 	        	
 	        if(cacheFile11== null)
 			{
 	        	aq.id(R.id.ImageButton11).image(url14);
 			}
 			else
 			{
 				Bitmap preset = aq.getCachedImage(url14);
 				imageButton11.setImageBitmap(preset);
 			}
     			
 	        //Use cached image if present, otherwise download it
 	        File cacheFile12 = aq.getCachedFile(url15);
 	        	
 	        if(cacheFile12 == null)
 			{
 	        	aq.id(R.id.ImageButton12).image(url15);
 			}
 			else
 			{
 				Bitmap preset = aq.getCachedImage(url15);
 				imageButton12.setImageBitmap(preset);
 			}   	
    	 }
    	 else if(iconSet == 3)
    	 {
    		//Use cached image if present, otherwise download it
 	        File cacheFile9 = aq.getCachedFile(url16);
 	        	
 	        if(cacheFile9 == null)
 			{
 	        	aq.id(R.id.ImageButton09).image(url16);
 			}
 			else
 			{
 				Bitmap preset = aq.getCachedImage(url16);
 				imageButton09.setImageBitmap(preset);
 			}
     			
 	        //Use cached image if present, otherwise download it
 	        File cacheFile10 = aq.getCachedFile(url17);
 	        	
 	        if(cacheFile10 == null)
 			{
 	        	aq.id(R.id.ImageButton10).image(url17);
 			}
 			else
 			{
 				Bitmap preset = aq.getCachedImage(url17);
 				imageButton10.setImageBitmap(preset);
 			}
     			
 	        //Use cached image if present, otherwise download it
 	        File cacheFile11 = aq.getCachedFile(url18);
 	        	
 	        if(cacheFile11 == null)
 			{
 	        	aq.id(R.id.ImageButton11).image(url18);
 			}
 			else
 			{
 				Bitmap preset = aq.getCachedImage(url18);
 				imageButton11.setImageBitmap(preset);
 			}
     			
 	        //Use cached image if present, otherwise download it
 	        File cacheFile12 = aq.getCachedFile(url19);
 	        	
 	        if(cacheFile12 == null)
 			{
 	        	aq.id(R.id.ImageButton12).image(url19);
 			}
 			else
 			{
 				Bitmap preset = aq.getCachedImage(url19);
 				imageButton12.setImageBitmap(preset);
 			}
    	 }
    	 
         // One Animation instance is started on all four buttons, so they fade in together.
         Animation fadeInAnimation = AnimationUtils.loadAnimation(SecondTierActivity.this, R.anim.fade_in);
         imageButton09.startAnimation(fadeInAnimation);
         imageButton10.startAnimation(fadeInAnimation);
         imageButton11.startAnimation(fadeInAnimation);
         imageButton12.startAnimation(fadeInAnimation);
    }


    public void fadeOut()
    {  	
    	 ImageButton imageButton09 = (ImageButton) findViewById(R.id.ImageButton09);
    	 ImageButton imageButton10 = (ImageButton) findViewById(R.id.ImageButton10);
    	 ImageButton imageButton11 = (ImageButton) findViewById(R.id.ImageButton11);
    	 ImageButton imageButton12 = (ImageButton) findViewById(R.id.ImageButton12);
    	 
         // Called in the timer's onFinish, which starts the fade-in once this one has run.
         Animation fadeOutAnimation = AnimationUtils.loadAnimation(SecondTierActivity.this, R.anim.fade_out);
         imageButton09.startAnimation(fadeOutAnimation);
         imageButton10.startAnimation(fadeOutAnimation);
         imageButton11.startAnimation(fadeOutAnimation);
         imageButton12.startAnimation(fadeOutAnimation);
    }
    
    //CODE FOR LOCATION TRACKING
    public class MyCountDownTimer extends CountDownTimer
    {
    	/**
    	 * Built in onCreate with 30 000 and 1 000, so onFinish runs about 30 s after the start.
    	 */
    	public MyCountDownTimer(long startTime, long interval)
    	{
    		super(startTime, interval);
    	}
    	
    	@Override
    	public void onFinish()
    	{
    		//Turning the Location Manager off once the timer runs out
    		lm.removeUpdates(locationListener);
    	}

    	/**
    	 * The interval only sets how often this empty callback runs.
    	 */
    	@Override
    	public void onTick(long millisUntilFinished) 
    	{

    	}
    }
    
    /**
     * Passed to requestLocationUpdates beside the activity itself, and stopped by the 30-second
     * timer or when the screen is closed. It stores each fix in the fields and the application
     * object.
     */
    private class MyLocationListener implements LocationListener 
    {
	    public void onLocationChanged(Location loc)
	    {
	    	// A fix is stored only when it is non-null; the fields and the application object are
	    	// updated together.
	    	if (loc != null)
	    	{
			latitude = loc.getLatitude();
			longitude = loc.getLongitude();
		    
		    ((BLAApplication)getApplication()).setLatitude(loc.getLatitude());
		    ((BLAApplication)getApplication()).setLongitude(loc.getLongitude()); 
	    	}
	    }
	    
	    /**
	     * Unlike the activity's own callback, turning the provider off leaves the shared
	     * coordinates unchanged here.
	     */
	    @Override
	    public void onProviderDisabled(String provider)
	    {
	    	
	    }
	    @Override
	    public void onProviderEnabled(String provider)
	    {
	    	
	    }
	    @Override
	    public void onStatusChanged(String provider, int status, Bundle extras)
    	{
	    	
    	} 
    }
	
    /**
     * Returns true for an active network that is connected or still connecting, and false when
     * there is no active network or it is neither.
     */
    public boolean isOnline() 
	{
	    ConnectivityManager cm =
	        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnectedOrConnecting()) 
	    {
	        return true;
	    }
	    	return false;
	}

    /**
     * onFinish fades out, moves iconSet on, restarts this timer and fades in the next set. Both
     * timers stop when the screen is closed.
     */
    public class PlatinumCountDownTimer extends CountDownTimer
    {
    	/**
    	 * Built with 8 000 and 1 000, so onFinish runs 8 s after each start.
    	 */
    	public PlatinumCountDownTimer(long startTime, long interval)
    	{
    		super(startTime, interval);
    	}
    
    	/**
    	 * Timing from the start: fade-out at 8 s, restart and iconSet change at 8 s, fade-in at 9
    	 * s and the next fade-out at 16 s. Each set is therefore shown for about 7 s after its
    	 * fade-in begins.
    	 */
    	@Override
    	public void onFinish()
    	{
    		 //Load in other tier images
    		 fadeOut();
    		 iconSet++;	    
    		 // The count goes 1 → 2 → 3 → 1, because reaching 4 wraps to 1. iconSet never leaves
    		 // the range 1 to 3 that fadeIn and the click listeners handle.
    		 if(iconSet == 4){iconSet = 1;}
 	    
    		 //Start ticker again
    		 platinumCountDownTimer.start();
     	    
    		 //Fade in new images, once the 1 s fade-out has been seen
       		 new Handler().postDelayed(new Runnable() { public void run() { fadeIn(); } }, 1000);
    	}

    	/**
    	 * Only onFinish does anything; the 1 s ticks are ignored.
    	 */
    	@Override
    	public void onTick(long millisUntilFinished) 
    	{

    	}
    }
}
