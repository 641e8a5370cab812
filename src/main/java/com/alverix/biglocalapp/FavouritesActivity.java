/*
 * Lists the saved favourites for the area held in the default preferences, and lets the user open
 * or delete one. query reads the rows into three parallel lists (name, address, key) in cursor
 * order, so one tapped position indexes all three. The tap copies that row's values into the uid,
 * webAddress and realName fields, and the dialog opened by Show_Alert_box uses those fields to
 * open or delete the entry. Each database use creates, opens and closes its own DataBaseHelper.
 */
package com.alverix.biglocalapp;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

public class FavouritesActivity extends ListActivity {
	/**
	 * Area key read by getPrefs. query and DeleteFavourite both filter rows on it, so getPrefs
	 * must run before either of them.
	 */
	String area;
	ArrayList<String> results = new ArrayList<String>();
	ArrayList<String> resultsWeb = new ArrayList<String>();
	ArrayList<String> resultsKey = new ArrayList<String>();
	ListView lv;
	String area_name;
	String uid;
	/**
	 * Set on each item tap from the row's ZSECDESCRIPTION. A null value sends Open to the details
	 * screen instead of the web screen.
	 */
	String webAddress = "";
	String realName = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    getPrefs();
	    
	    query();
	}
	
	@Override
	protected void onResume() {
	       // Re-reads the table each time the screen comes back to the front, so favourites added
	       // from the web screen appear without recreating the activity.
	       query();
	       super.onResume();
	}
	
	public void Show_Alert_box() {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("Favourites");
		alertDialog.setMessage("Please choose an option");
		alertDialog.setButton("Open", new DialogInterface.OnClickListener() {
		         public void onClick(DialogInterface dialog, int which) {
		        	 // A favourite with no stored address opens the details screen keyed by its
		        	 // _id. One with an address opens the web screen with its address and name,
		        	 // the two extras ExtWebActivity expects.
		        	 if (webAddress == null) {
		        		 Intent myIntent = new Intent();
			 			 myIntent.setClassName("com.alverix.biglocalapp", "com.alverix.biglocalapp.DetailsActivity");
			             myIntent.putExtra("Value1", uid);
			    		 startActivity(myIntent);
		        	 } else {
		        		 Intent myIntent = new Intent();
			 			 myIntent.setClassName("com.alverix.biglocalapp", "com.alverix.biglocalapp.ExtWebActivity");
			             myIntent.putExtra("Value1", webAddress);
			             myIntent.putExtra("Value2", realName);
			    		 startActivity(myIntent);
		        	 }
		    } }); 
		alertDialog.setButton3("Delete", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	 DeleteFavourite();
	    }}); 
		alertDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	         return;
	    }});
		alertDialog.show();
	}	
	
	public void DeleteFavourite() {
		 DataBaseHelper myDbHelper = new DataBaseHelper(this);
		 	
		 	try {
		         myDbHelper.createDataBase();
		 	} catch (IOException ioe) {
		         throw new Error("Unable to create database");
		 	}
		 	
		 	try {
		         myDbHelper.openDataBase();
		 	}catch(SQLException sqle){
		         throw sqle;
		 	}
		 	
		 	SQLiteDatabase db = myDbHelper.getWritableDatabase();
		 	
		 	//Delete from favourite table
		 	String whereClause = "_id = ? AND ZSECAREA = ?";
	         
	         // Matching on both _id and area leaves alone any row from another area that has the
	         // same id. The query call afterwards reloads the list so the removed row disappears.
	         db.execSQL("DELETE FROM ZFAVOURITES WHERE " + whereClause, new Object[] {uid, String.valueOf(area)});

	        myDbHelper.close();
	        
	        query();
	}    
		 
	public void query() {
		 	DataBaseHelper myDbHelper = new DataBaseHelper(this);
		 	
		 	try {
		         myDbHelper.createDataBase();
		 	} catch (IOException ioe) {
		         throw new Error("Unable to create database");
		 	}
		 	
		 	try {
		         myDbHelper.openDataBase();
		 	}catch(SQLException sqle){
		         throw sqle;
		 	}
		 	
		 	SQLiteDatabase db = myDbHelper.getWritableDatabase();
		 	
		 	String[] columns = new String[] {"_id", "ZSECNAME", "ZSECDESCRIPTION", "ZSECAREA"};
		 	// Only the current area's rows, as the count and the delete below take, come out highest
		 	// ZSECORDER first, which puts the most recently added or moved favourite on top.
		 	Cursor c = db.query("ZFAVOURITES", columns, "ZSECAREA = ?", new String[] {String.valueOf(area)}, null, null, "ZSECORDER DESC");
		 	
	   	 	String sql = "SELECT COUNT(*) FROM ZFAVOURITES WHERE ZSECAREA = ? ORDER BY ZSECORDER DESC";
			SQLiteStatement statement = db.compileStatement(sql);
			statement.bindString(1, String.valueOf(area));
		    long count = statement.simpleQueryForLong();    
		    statement.close();
		 
		    // With no rows, an empty adapter replaces the old list and a short notice is shown. No
		    // click listener is attached in this branch.
		    if (count == 0) {
		    	Toast.makeText(this, "You have no favourites", Toast.LENGTH_SHORT).show();
		    	results = new ArrayList<String>();
		    	
			    //Populate the list view
			    setListAdapter(new ArrayAdapter<String>(this, R.layout.more, results));
		    	
		    	c.close();
		    	myDbHelper.close();
		    } else {
	    	//initialize the results ArrayList
		    results = new ArrayList<String>();
		    resultsKey = new ArrayList<String>();
		    resultsWeb = new ArrayList<String>();
		    
		    
		 	// The count is above zero here, so moveToFirst lands on a row and the do-while reads
		 	// it before advancing.
		 	c.moveToFirst();
		 
		 	do {
		       String secName = c.getString(c.getColumnIndex("ZSECNAME"));
		       // This local variable shadows the webAddress field; only the item-click handler
		       // sets the field.
		       String webAddress = c.getString(c.getColumnIndex("ZSECDESCRIPTION"));
		       String keyName = c.getString(c.getColumnIndex("_id"));
		       
		       //Add name onto list
		       results.add(secName);
		       
		       resultsWeb.add(webAddress);
		       
		       resultsKey.add(keyName);
		       
		 	} while (c.moveToNext());
		 	
		 	//Populate the list view
		    setListAdapter(new ArrayAdapter<String>(this, R.layout.more, results));
	 	
		 	c.close();
		 	myDbHelper.close();
	     		 
		    lv = getListView();
		    lv.setTextFilterEnabled(true);
		    
		    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	           public void onItemClick(AdapterView<?> parent, View view,
	                 int position, long id) {
	           		  
	           		  // Copies the tapped row into the fields before the dialog opens, because the
	           		  // dialog's buttons read those fields, not the list position.
	           		  uid = resultsKey.get(position);
	           		
	           		  webAddress = resultsWeb.get(position);
	           		  
	           		  realName = results.get(position);
	           		  
	           		  Show_Alert_box();
	           		  
	 		 }         
		    });
			
	    }
	}
	
	
	private void getPrefs() {
	    // Read the area settings from the default preferences
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	    // Both default to empty strings when the preference was never saved, and query then
	    // filters on an empty area.
	    area_name = prefs.getString("area_name", "");
	    area = prefs.getString("area", "");
	}
}
