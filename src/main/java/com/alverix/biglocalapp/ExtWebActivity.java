/*
 * Shows a web address in an embedded view and offers to open it in an external browser, using the
 * "Value1" address and "Value2" name from the starting intent. If the intent has no extras,
 * nothing is loaded and the button gets no listener. addToFavourites stores that name and address
 * in the favourites table with the next sort order, so FavouritesActivity lists it first.
 */
package com.alverix.biglocalapp;

import android.app.Activity;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;

import java.io.IOException;

public class ExtWebActivity extends Activity {
	WebView mWebView;
	String webAddress;
	String realName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	  setContentView(R.layout.extwebview);
	  getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.header); 
  
	  Bundle extras = getIntent().getExtras(); 
	  if(extras !=null)
	  {
		webAddress = extras.getString("Value1");
		realName = extras.getString("Value2");
		  
		mWebView = (WebView) findViewById(R.id.webview);
	  	// JavaScript stays off, while overview mode and a wide viewport make the page fit the
	  	// screen width.
	  	mWebView.getSettings().setJavaScriptEnabled(false);
	  	mWebView.getSettings().setLoadWithOverviewMode(true);
	  	mWebView.getSettings().setUseWideViewPort(true);
	  	
		String web = webAddress.replace("http://", "");
	  	// A secure address keeps its own scheme; any other gets "http://".
	  	mWebView.loadUrl(web.startsWith("https://") ? web : "http://" + web);
	  	
  	    ImageButton back = (ImageButton)findViewById(R.id.headerView3);
  	    back.setImageDrawable(null);
  	    
  	  //Button
        Button externalButton = (Button)findViewById(R.id.externalButton);
        externalButton.setOnClickListener(new View.OnClickListener() {
		   	public void onClick(View v) {
		   		String web = webAddress.replace("http://", "");
		   		// Rebuilds the address the same way as the embedded view did, so the external
		   		// browser opens the identical URL.
		   		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(web.startsWith("https://") ? web : "http://" + web));
				startActivity(browserIntent);
	        }
		});
        
	  }
	}
  
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		return true;
	}

	public boolean isFavourite()
	{
		return false;
	}
  
	public void addToFavourites()
	{
		 DataBaseHelper myDbHelper = new DataBaseHelper(this);
		 	
		 	try {
		         myDbHelper.createDataBase();
		 	} catch (IOException ioe) {
		         // A failed database creation becomes an unchecked Error, which the caller cannot
		         // recover from here.
		         throw new Error("Unable to create database");
		 	}
		 	
		 	try {
		         myDbHelper.openDataBase();
		 	}catch(SQLException sqle){
		         throw sqle;
		 	}
		 	
		 	SQLiteDatabase db = myDbHelper.getWritableDatabase();
		 	
		 	//Insert into favourite table
		 	String sql = "SELECT IFNULL(MAX(ZSECORDER), 0) FROM ZFAVOURITES";
			SQLiteStatement statement = db.compileStatement(sql);
		    long highest = statement.simpleQueryForLong(); 
		    statement.close();
		    // One more than the highest order, so the entry sorts first under
		    // FavouritesActivity's "ZSECORDER DESC", even after deletes. With orders 2 and 7 it gets 8.
		    long nextOrder = highest + 1;
		    	    
		    String xsql = "SELECT COUNT(*) FROM ZFAVOURITES WHERE ZSECNAME = ?";
			SQLiteStatement xstatement = db.compileStatement(xsql);
			// String.valueOf turns a missing name into the text "null", so the count, the update
			// and the insert always bind a string.
			xstatement.bindString(1, String.valueOf(realName));
		    long xcount = xstatement.simpleQueryForLong(); 
		    xstatement.close();
		    
		    // Only a count of exactly one moves the existing row to the top. With no match, or
		    // with more than one, a new row is inserted.
		    if (xcount == 1) { 
		    	db.execSQL("UPDATE ZFAVOURITES SET ZSECORDER = " + nextOrder + " WHERE ZSECNAME = ?", new Object[] {String.valueOf(realName)});
		    } else {
		    	// Takes the current time in milliseconds cut to an int, which keeps only the low
		    	// 32 bits, so the id can be negative.
		    	int time = (int)System.currentTimeMillis();
		    	// The address is stored in ZSECDESCRIPTION, which FavouritesActivity reads back as
		    	// the address to open.
		    	db.execSQL("INSERT INTO ZFAVOURITES (_id, ZACTIVE, ZSECORDER, ZSECNAME, ZSECDESCRIPTION) VALUES (" + time + ", 2, " + nextOrder + ", ?, ?);", new Object[] {String.valueOf(realName), String.valueOf(webAddress)});
		    }
		 	 
		 	myDbHelper.close();
	}
}
