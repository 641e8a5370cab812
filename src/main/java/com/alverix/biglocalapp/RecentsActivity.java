/*
 * Shows the saved recent entries for the area chosen in preferences as a list, and lets the user
 * open or delete one. `onCreate` and `onResume` reload the area through `getPrefs`, then `query`
 * rebuilds the list from the ZRECENTS table. `query` fills two parallel lists, one for names and
 * one for keys. Tapping a row stores its key in `uid` and shows a dialog. The dialog's Open and
 * Delete buttons use that `uid`, and `DeleteRecent` rebuilds the list afterwards. Each database
 * method opens its own helper and closes it before returning.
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

public class RecentsActivity extends ListActivity {

	/**
	 * `results` and `resultsKey` are parallel lists rebuilt by `query`: index i holds a row's
	 * display name in one and its Z_OPT key in the other, so a list position maps straight to a
	 * key.
	 */
	ArrayList<String> results = new ArrayList<String>();
	ArrayList<String> resultsKey = new ArrayList<String>();
	
	String area_name;
	String area;
	/**
	 * Key of the most recently tapped row. The item click listener sets it, and the dialog's Open
	 * and Delete buttons read it.
	 */
	String uid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getPrefs();
		
		// `DeleteOld` ends by calling `query`, and `onResume` follows `onCreate` in the lifecycle,
		// so on a first start the list is built three times.
		DeleteOld();
		query();
	}

	@Override
	protected void onResume() {
		// Preferences are reread on each resume so that an area changed elsewhere takes effect
		// when the user returns.
		getPrefs();
		query();
		super.onResume();
	}


	public void Show_Alert_box() {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("Recents");
		alertDialog.setMessage("Please choose an option");
		
		// `setButton`, `setButton3` and `setButton2` attach the positive, neutral and negative
		// buttons, and the dialog dismisses itself after any of them, which is why Cancel needs an
		// empty listener only.
		alertDialog.setButton("Open", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent myIntent = new Intent();
				myIntent.setClassName("com.alverix.biglocalapp","com.alverix.biglocalapp.DetailsActivity");
				myIntent.putExtra("Value1", uid);
				startActivity(myIntent);
			}
		});
		
		alertDialog.setButton3("Delete", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				DeleteRecent();
			}
		});
		
		alertDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.show();
	}
	
	
	/**
	 * Removes every ZRECENTS row whose Z_OPT is null, whatever its area, and then rebuilds the
	 * list.
	 */
	public void DeleteOld() {
        DataBaseHelper myDbHelper = new DataBaseHelper(this);
        
        try {
            // `createDataBase` and `openDataBase` must run before `getWritableDatabase`. An
            // IOException becomes an Error and an SQLException is rethrown as it is. The same
            // steps open the database in each method here.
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
		db.execSQL("DELETE FROM ZRECENTS WHERE Z_OPT IS NULL");
		myDbHelper.close();
		query();
	}
	
	public void DeleteRecent() {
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
		// Only rows matching both the tapped key and the current area are removed; both values are
		// bound as parameters.
		db.execSQL("DELETE FROM ZRECENTS WHERE Z_OPT = ? AND ZSECAREA = ?", new Object[] { uid, area });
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
		String cols[] = new String[] { "Z_OPT", "ZSECNAME", "ZSECAREA"};
		// The cursor covers every row in the table, newest ZSECORDER first; rows are filtered by
		// area in the loop below rather than in SQL.
		Cursor c = db.query("ZRECENTS", cols, null,
				null, null, null, "ZSECORDER DESC");
		
		
		// The count covers the current area only. For example, if the table holds five rows that
		// all belong to another area, the count is 0, so the toast and an empty list appear even
		// though the cursor has rows.
		String sql = "SELECT COUNT(*) FROM ZRECENTS WHERE ZSECAREA = ? ORDER BY ZSECORDER DESC";
		SQLiteStatement statement = db.compileStatement(sql);
		statement.bindString(1, area);
		long count = statement.simpleQueryForLong();
		statement.close();
		if (count == 0) {
			Toast.makeText(this, "You have no recents history", Toast.LENGTH_SHORT).show();
			results = new ArrayList<String>();
			setListAdapter(new ArrayAdapter<String>(this, R.layout.more, results));
			c.close();
			myDbHelper.close();
		} else {
		
		results = new ArrayList<String>();
		resultsKey = new ArrayList<String>();
		
		// A non-zero count means the table has at least one row, so `moveToFirst` lands on a row
		// before the do-while reads it.
		c.moveToFirst();
		do {
			String secName = c.getString(c.getColumnIndex("ZSECNAME"));
			String keyName = c.getString(c.getColumnIndex("Z_OPT"));
			String areaName = c.getString(c.getColumnIndex("ZSECAREA"));

			// Rows from other areas are skipped in both lists at once, which keeps `results` and
			// `resultsKey` aligned.
			if (areaName.equals(area)) {
				results.add(secName);
				resultsKey.add(keyName);
			}
		} while (c.moveToNext());
		
		setListAdapter(new ArrayAdapter<String>(this, R.layout.more, results));
		c.close();
		myDbHelper.close();

		ListView lv = getListView();
		lv.setTextFilterEnabled(true);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// When clicked, offer to open or delete the chosen recent
				uid = resultsKey.get(position);
				Show_Alert_box();
			}
		});
		
		}	// if query
	}			// query function
	
	private void getPrefs() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// Missing keys read as empty strings.
		area_name = prefs.getString("area_name", "");
		area = prefs.getString("area", "");
	}
}
