/*
 * Lists the areas stored as favourites in the local ZAREAS table, and lets the user pick one as
 * the current area or toggle its favourite state. query rebuilds the list ordered by ZSECNAME; it
 * runs from onCreate (only when online), on every onResume and after every toggle. The two click
 * handlers take a view whose tag is a String array holding the name, then the area code. Picking
 * stores both in the default shared preferences, logs an analytics event and relaunches the app's
 * launch activity. Toggling inserts or deletes the row and registers or unregisters the push
 * category of that name, and each database method opens its own DataBaseHelper.
 */
package com.alverix.biglocalapp;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.pushio.manager.PushIOManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AreaFavouritesActivity extends ListActivity {
	String area_name;
	String area;
	double latitude, longitude;
	private ArrayList<HashMap<String, String>> mylist;
	/**
	 * Obtained in onCreate; changeFavourite depends on it, so toggling must happen after creation.
	 */
	private PushIOManager mPushIOManager;

	@Override
	protected void onResume() {
		// Runs on every return to the screen, so changes made while the screen was away appear;
		// because onResume also follows onCreate, an online start queries twice.
		query();
		super.onResume();
	}


		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.listplaceholder);
			
			mPushIOManager = PushIOManager.getInstance(this);

			getPrefs();
			
			latitude = ((BLAApplication) getApplication()).getLatitude();
			longitude = ((BLAApplication) getApplication()).getLongitude();
					
			// Offline, only the dialog is shown here, but onResume still calls query.
			if ((isOnline())) {
				query();
			}else{
        		// Application needs an active network connection - if not tell the user
            	AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
			    alertbox.setMessage("This application needs an active network connection to run. Please connect to a network in order to continue.");

			    // Add a neutral button to the alert box and assign a click listener
			    alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			        // Click listener
			    	public void onClick(DialogInterface arg0, int arg1) {
			        }
			    });
			    alertbox.show();
			}
		}
		 public void query() {
				try {	 

						
					mylist = new ArrayList<HashMap<String, String>>();
			   		
			        DataBaseHelper myDbHelper = new DataBaseHelper(this);
					try {
						// IOException is rethrown as an Error, which is not an Exception, so the
						// catch at the end of query does not stop it.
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
			        String[] columns = { BaseColumns._ID, "ZSECNAME", "ZSECDESCRIPTION" };
			        Cursor c = db.query("ZAREAS", columns, null, null, null, null, "ZSECNAME");
		        	
				    String sql = "SELECT COUNT(*) FROM ZAREAS";
				    SQLiteStatement statement = db.compileStatement(sql);
				    // The count is taken apart from the cursor because the do-while below reads a
				    // row before its first check; with no rows, that read would fail on an empty
				    // cursor.
				    long count = statement.simpleQueryForLong();
				    statement.close();
					
					if (count == 0) {
						Toast.makeText(AreaFavouritesActivity.this, "No Favourite Areas", Toast.LENGTH_SHORT).show();
						// An empty adapter is still set, so no earlier rows remain on screen.
						AreaAdapter adapter = new AreaAdapter(AreaFavouritesActivity.this, mylist, R.layout.arearesults, new String[] { "name" }, new int[] { R.id.item_title });
						setListAdapter(adapter);

						ListView lv = getListView();
						lv.setTextFilterEnabled(true);
						lv.setItemsCanFocus(true);			
					}else{
						c.moveToFirst();
			        	do{
			        			HashMap<String, String> map = new HashMap<String, String>();
								map.put("name", c.getString(c.getColumnIndex("ZSECNAME")));
								// The "area" key holds ZSECDESCRIPTION; the adapter shows only
								// "name" in item_title.
								map.put("area", c.getString(c.getColumnIndex("ZSECDESCRIPTION")));
								Log.e("ERROR", "ERROR IN CODE:"+c.getString(c.getColumnIndex("ZSECDESCRIPTION")));
								mylist.add(map);
			        	}while (c.moveToNext());
				    
						AreaAdapter adapter = new AreaAdapter(AreaFavouritesActivity.this, mylist, R.layout.arearesults, new String[] { "name" }, new int[] { R.id.item_title });
						setListAdapter(adapter);
	
						ListView lv = getListView();
						lv.setTextFilterEnabled(true);
						lv.setItemsCanFocus(true);			
					}
					c.close();
					myDbHelper.close();
				} catch (Exception e) {
					// Any failure in the body, including opening the database, is logged and shown
					// as the UNAVAILABLE toast.
					Log.e("ERROR", "EXCEPTION IN CODE:"+e.toString());
					Toast.makeText(AreaFavouritesActivity.this, XMLfunctions.UNAVAILABLE, Toast.LENGTH_SHORT).show();
				}
		}

		public boolean isOnline() {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			// Also true while a connection is still being set up; getActiveNetworkInfo gives null
			// when there is no active network.
			if (netInfo != null && netInfo.isConnectedOrConnecting()) {
				return true;
			}
				return false; 
		}

		public void myClickHandler(View v) {
			// The tag must be a String array of at least two entries: the area name, then the area
			// code.
			String[] anArray = (String[]) v.getTag();

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("area_name", anArray[0]); 
			editor.putString("area", anArray[1]); 
			// commit writes synchronously, so the relaunched screens read the new area when they
			// load it.
			editor.commit();
			Map<String, String> articleParams = new HashMap<String, String>();
			articleParams.put("Area", anArray[0]);

			FlurryAgent.logEvent("Area", articleParams);
		
			// CLEAR_TOP makes the launch activity, if it is already in the task, come to the front
			// and closes the activities above it.
			Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage( getBaseContext().getPackageName() );
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			
		}

		public void myCallHandler(View v) {
			String[] anArray = (String[]) v.getTag();
			// Only the name is passed; changeFavourite reads the tag again for the area code.
			changeFavourite(anArray[0], v);
		}
		
		private void getPrefs() {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			area_name = prefs.getString("area_name", "");
			area = prefs.getString("area", "");
		}
		
		/**
		 * Returns how many rows carry this name, normally 0 or 1; String.valueOf turns a null name
		 * into the text "null".
		 */
		public long isFavourite(String thisArea) {
			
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
		    
		       //Do a count query to see if the area is already a favourite

		    String xsql = "SELECT COUNT(*) FROM ZAREAS WHERE ZSECNAME = ?";
		    SQLiteStatement xstatement = db.compileStatement(xsql);
		    xstatement.bindString(1, String.valueOf(thisArea));
		    long count = xstatement.simpleQueryForLong();
		    myDbHelper.close();
			return count;
		}

		public void changeFavourite(String thisArea, View v) {
			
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
		    
		       //Do a count query to see if the area is already a favourite

		    String xsql = "SELECT COUNT(*) FROM ZAREAS WHERE ZSECNAME = ?";
		    SQLiteStatement xstatement = db.compileStatement(xsql);
		    xstatement.bindString(1, String.valueOf(thisArea));
		    // Only a count of exactly 1 deletes; a count of 0, or of more than 1, takes the insert
		    // path.
		    if (xstatement.simpleQueryForLong() == 1) {
		    	// The single row is removed, the button icon becomes favadd and the push category
		    	// is unregistered.
		    	db.execSQL("DELETE FROM ZAREAS WHERE ZSECNAME = ?", new Object[] { String.valueOf(thisArea) });
				((ImageButton)v.findViewById(R.id.FavouriteButton)).setImageResource(R.drawable.favadd);
				mPushIOManager.unregisterCategory(thisArea);
			    myDbHelper.close();
			}else{
				//Insert
				db.execSQL("INSERT INTO ZAREAS (ZACTIVE, ZSECNAME, ZSECDESCRIPTION) VALUES (1, ?, ?)", new Object[] { String.valueOf(thisArea), ((String[]) v.getTag())[1] });
				((ImageButton)v.findViewById(R.id.FavouriteButton)).setImageResource(R.drawable.favremove);
				mPushIOManager.registerCategory(thisArea);
			    myDbHelper.close();
			}
			// Rebuilds the list after the helper is closed, so the change is shown at once.
			query();
		}
	}
