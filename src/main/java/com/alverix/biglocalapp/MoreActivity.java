/*
 * Shows a fixed five-item menu and opens a screen for the tapped item, chosen by list position.
 * Position 1 opens a details screen with an ID picked from the stored area code. Position 4 opens
 * the personal details form. The other positions open a web view with a page key.
 */
package com.alverix.biglocalapp;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class MoreActivity extends ListActivity {
    
	String area_name;
	String area;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getPrefs();
		
		ArrayList<String> results = new ArrayList<String>();
		
		// The order of the rows is the contract with the click handler: 0 about, 1 get listed, 2
		// privacy, 3 terms, 4 personal details.
		results.add("About Us");
		results.add("Get Listed");
		results.add("Privacy");
		results.add("Terms of Use");
		results.add("Personal Details");
		
		setListAdapter(new ArrayAdapter<String>(this, R.layout.more, results));
        
        ListView lv = getListView();
        lv.setTextFilterEnabled(true);
        
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> parent, View view,
		            int position, long id) {
		    	if (position == 1) {
			    	Intent myIntent = new Intent();
		    		myIntent.setClassName("com.alverix.biglocalapp", "com.alverix.biglocalapp.DetailsActivity");
		    		String posVal;
		    		// Each known area code maps to a fixed ID; any other code, including the empty
		    		// default, falls through to the last one.
		    		if (area.equals("kingston")) {
		    			posVal = "5513";
		    		} else if (area.equals("preston")) {
		    			posVal = "5109";
		    		} else if (area.equals("richmond")) {
		    			posVal = "4296";
		    		} else if (area.equals("swindon")) {
		    			posVal = "5128";
		    		} else if (area.equals("southend")) {
		    			posVal = "3470";
		    		} else {
		    			posVal = "1266";
		    		}
		    		myIntent.putExtra("Value1",posVal);
		    		startActivity(myIntent);
		    	} else if (position == 4) {
		    		Intent myIntent = new Intent();
		    		myIntent.setClassName("com.alverix.biglocalapp", "com.alverix.biglocalapp.PersonalDetailsActivity");
		    		startActivity(myIntent);
		    	} else {
			    	Intent myIntent = new Intent();
		    		myIntent.setClassName("com.alverix.biglocalapp", "com.alverix.biglocalapp.WebViewActivity");
		    		// Page keys by position: 0 gives "about", 2 gives "privacy" and 3 gives
		    		// "terms".
		    		String posVal = "";
		    		if (position == 0) {
		    			posVal = "about";
		    		} else if (position == 1) {
		    			posVal = "contact";
		    		} else if (position == 2) {
		    			posVal = "privacy";
		    		} else if (position == 3) {
		    			posVal = "terms";
		    		}
		    		myIntent.putExtra("Value1",posVal);
		    		startActivity(myIntent);
		    	}
		    }
		 });
	}
	
	private void getPrefs() {
		// Missing keys read as empty strings, which sends Get Listed to the fallback ID.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        area_name = prefs.getString("area_name", "");
        area = prefs.getString("area", "");
	}

}  // End More Activity
