/*
 * Builds the app's main tab screen, and on a fresh or older install clears stored area favourites
 * and sends the user to area selection. onCreate registers for push messages, then reads the area
 * and a stored version number from shared preferences. It raises that version to 2.5, then either
 * shows the area logo or opens area selection when no area is stored. It then adds five tabs, each
 * hosting its own activity, and selects Home. onStart and onStop open and close an analytics
 * session around the time the screen is visible.
 */
package com.alverix.biglocalapp;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TabHost;

import com.flurry.android.FlurryAgent;
import com.pushio.manager.PushIOManager;

import java.io.IOException;

public class HomeActivity extends TabActivity {
	
	String area_name;
	String area;
	Float version;
	private PushIOManager mPushIOManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
                
        setContentView(R.layout.main);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.homeheader);
        
        // Push.io   
        mPushIOManager = PushIOManager.getInstance(this);
        // Makes sure this device is registered for push messages, then subscribes it to one
        // category.
        mPushIOManager.ensureRegistration();
        mPushIOManager.registerCategory("Android_Test");
        
        // End Push.io
        
        getPrefs();
        
        // A fresh install reads version 0, so it takes this branch along with anything below 2.3:
        // its favourites are cleared, 2.5 is stored and area selection opens.
        if (version < 2.3f) {
        	// Delete all Area Favourites
        	DeleteAreaFavourites();
        	// Set Version
        	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        	SharedPreferences.Editor editor = prefs.edit();
        	// 2.5 is written, not 2.3, so the next start skips both version branches.
        	editor.putFloat("version", 2.5f);
        	editor.commit();
        	// Start the AreaSelect Activity
        	Intent myIntent = new Intent();
        	myIntent.setClassName("com.alverix.biglocalapp", "com.alverix.biglocalapp.AreaSelectActivity");
        	// onCreate carries on after startActivity, so the area check and the tabs below still
        	// run behind the area screen; the area check then opens no second one.
        	startActivity(myIntent);
        } else {
			// Installs from 2.3 up to below 2.5 only get the version raised; their favourites
			// stay.
			if (version < 2.5f) {
				// Set Version
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
				SharedPreferences.Editor editor = prefs.edit();
				editor.putFloat("version", 2.5f);
				editor.commit();
			}
		}
        
        // Check if we have already selected an Area, if not open the Area Selection Screen
        if (area_name == "") {
        	// The version field still holds the value read before the write above, so an install
        	// that took the first branch does not reach this startActivity.
        	if (version >= 2.3f) {
        		Intent myIntent = new Intent();
        		myIntent.setClassName("com.alverix.biglocalapp", "com.alverix.biglocalapp.AreaSelectActivity");
        		startActivity(myIntent);
        	}
        } else {
        	ImageButton areaImage = (ImageButton) findViewById(R.id.headerView1);
            // The logo is found by name: for area "swindon" the lookup is drawable logo_swindon,
            // and getIdentifier gives 0 when no such drawable exists.
            int i = getResources().getIdentifier("logo_" + area , "drawable", getPackageName());
        	areaImage.setImageResource(i);
        }
        
        // The header button reopens area selection whatever the stored state.
        ImageButton areaButton = (ImageButton) findViewById(R.id.headerView3);
        areaButton.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v){
	        	Intent myIntent = new Intent();
	        	myIntent.setClassName("com.alverix.biglocalapp", "com.alverix.biglocalapp.AreaSelectActivity");
	            startActivity(myIntent);
	        } 
        });
        
        Resources res = getResources(); // Resource object to get Drawables
        TabHost tabHost = getTabHost();  // The activity TabHost
        TabHost.TabSpec spec;  // Resusable TabSpec for each tab
        Intent intent;  // Reusable Intent for each tab
        
        // Each tab hosts its own activity through an explicit Intent, and the addTab order sets
        // the tab order, with Home first.
        intent = new Intent().setClass(this, HomeScreenActivity.class);
        spec = tabHost.newTabSpec("Home").setIndicator("Home", res.getDrawable(R.drawable.home_icon)).setContent(intent);
        tabHost.addTab(spec);
        
        intent = new Intent().setClass(this, SearchActivity.class);
        spec = tabHost.newTabSpec("Search").setIndicator("Search", res.getDrawable(R.drawable.search_icon)).setContent(intent);
        tabHost.addTab(spec);
        
        intent = new Intent().setClass(this, FavouritesActivity.class);
        spec = tabHost.newTabSpec("Favourite").setIndicator("Favourites", res.getDrawable(R.drawable.favourites_icon)).setContent(intent);
        tabHost.addTab(spec);
        
        intent = new Intent().setClass(this, RecentsActivity.class);
        spec = tabHost.newTabSpec("Recents").setIndicator("Recents", res.getDrawable(R.drawable.recents_icon)).setContent(intent);
        tabHost.addTab(spec);
        
        intent = new Intent().setClass(this, MoreActivity.class);
        spec = tabHost.newTabSpec("More").setIndicator("More", res.getDrawable(R.drawable.more_icon)).setContent(intent);
        tabHost.addTab(spec);
        
        // Index 0 is the Home tab, since it was added first.
        tabHost.setCurrentTab(0);
        
    } // End onCreate   
    	
    private void getPrefs() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        area_name = prefs.getString("area_name", ""); 	// The name text of the currently selected area
        area = prefs.getString("area", "");		 	 	// The area code of the currently selected area
        // A missing version reads as 0, which the checks above treat as older than 2.3.
        version = prefs.getFloat("version",0f);
	}
    
    /**
     * Looks up a drawable by name in the platform's own android package rather than the app's;
     * getIdentifier gives 0 for an unknown name, which returns null.
     */
    public static Drawable getAndroidDrawable(String pDrawableName)
	{
	    final int resourceId = Resources.getSystem().getIdentifier(pDrawableName, "drawable", 
	            "android");
	    if (resourceId == 0)
	    {
	        return null;
	    }
	    else
	    {
	        return Resources.getSystem().getDrawable(resourceId);
	    }
	}    
    
	/**
	 * Removes every row from the ZAREAS table. createDataBase and openDataBase run first: an
	 * IOException from the first becomes an Error, and an SQLException from the second passes to
	 * the caller unchanged.
	 */
	public void DeleteAreaFavourites() {
		DataBaseHelper myDbHelper = new DataBaseHelper(this);    		

  		try {
 		    myDbHelper.createDataBase();
  	 	} catch (IOException ioe) {
  	 		throw new Error("Unable to create database");
  	 	}

  	 	try {
  	 		myDbHelper.openDataBase();
  	 	} catch(SQLException sqle) {
  	 		throw sqle;
  	 	}

  	 	SQLiteDatabase db = myDbHelper.getWritableDatabase();
  	 	db.execSQL("DELETE FROM ZAREAS");
    	myDbHelper.close();
    }
 
 // Flurry Analytics session //
 
 	@Override
 	protected void onStart() {
 	 super.onStart();
 	 // The session start here pairs with the end in onStop, so each session covers one visible
 	 // period.
 	 FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
 	}
 
 	@Override
 	protected void onStop() {
 	 super.onStop();
 	 FlurryAgent.onEndSession(this);
 	}
    
} // End Home Activity
