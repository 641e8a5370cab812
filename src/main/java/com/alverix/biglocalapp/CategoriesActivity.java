/*
 * Shows the directory categories for the stored area as a list and opens a results screen for the
 * one the user taps. onCreate first reads the area from shared preferences. If a network is up, it
 * starts a worker thread that fetches the category XML and parses it into the shared doc field,
 * then messages the handler. The handler turns each category element into a title-cased row in
 * mylist and binds the rows to the list. A tap builds eleven string extras for the results screen
 * from the row's name and the coordinates read from the application object.
 */
package com.alverix.biglocalapp;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CategoriesActivity extends ListActivity {
    
	String area_name;
	/**
	 * Area code from preferences, sent with the category request; it is empty when none has been
	 * stored.
	 */
	String area;
	private ProgressDialog progDailog;
	/**
	 * Adapter rows, one map per category holding a single "name" key; the worker thread replaces
	 * it with a fresh list on each fetch, and the handler fills it.
	 */
	private ArrayList<HashMap<String, String>> mylist;
	/**
	 * Written by the worker thread and read by the handler only after the message arrives; it
	 * stays null when the fetch or parse fails.
	 */
	private Document doc;
	private NodeList nodes;   
	/**
	 * Coordinates copied from the application object in onCreate and sent as text with each
	 * category tap.
	 */
	double latitude;
	double longitude;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        
    	setContentView(R.layout.listplaceholder);
    	getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.header);

    	// The preferences must load before the thread starts, because the thread reads area.
    	getPrefs();
    	
		// With no active network only the dialog is shown and the list stays empty; its Ok button
		// does nothing but close it.
		if (isOnline()) {
			startThread();
			latitude = ((BLAApplication) this.getApplication()).getLatitude();
			longitude = ((BLAApplication) this.getApplication()).getLongitude();
		} else {
			AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
			alertbox.setMessage("This application needs an active network connection to run. Please connect to a network in order to continue.");
			alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					}
			});
			alertbox.show();	
		}	
	}
    
	public void startThread() {
		// The progress dialog is indeterminate and stays up until the worker thread finishes,
		// whether the fetch worked or not.
		progDailog = ProgressDialog.show(CategoriesActivity.this, "Big Local App","getting data...", true);

		 // Any fetch or parse exception is swallowed, leaving doc null. The handler then fails
		 // inside its own catch, shows no list and tells the user.
		 new Thread() {
			 public void run() {
				 try{
					mylist = new ArrayList<HashMap<String, String>>();
					// The parent category comes in Value1 when the screen is opened with extras.
					String p = "";
					if (getIntent().getExtras() != null) {
						p = getIntent().getStringExtra("Value1");
					}
					String xml = XMLfunctions.getCategoryTags(p,area);
					doc = XMLfunctions.XMLfromString(xml);
				 } catch (Exception e) { }
	            	// Handler.
	            handler.sendEmptyMessage(0);
	            // Dismiss the Dialog.
	            progDailog.dismiss();
	            }
	        }.start();
	}
	
	/**
	 * The handler is created with the activity on the main thread, so handleMessage runs there and
	 * may touch views even though the message is sent from the worker thread.
	 */
	private Handler handler = new Handler() {
		@Override public void handleMessage(Message msg) {
			try {
				// Extract all category elements from XML into a Node List
				nodes = doc.getElementsByTagName("DirectoryCategory");
				// Loop through the Node List to generate the required data and store it in List so that it can be used for the list view items
				for (int i = 0; i < nodes.getLength(); i++) {
					// Each DirectoryCategory element gives one row, in document order; a document
					// with none gives an empty list without an error.
					HashMap<String, String> map = new HashMap<String, String>();
					Element e = (Element) nodes.item(i);

					// A name such as "car hire" is shown as "Car Hire".
					String n = toTitleCase(XMLfunctions.getValue(e,"name"));		
					map.put("name",n);
					mylist.add(map);
				}
				// Create a Simple Adapter
				ListAdapter adapter = new SimpleAdapter(CategoriesActivity.this, mylist, R.layout.categories, new String[] { "name"}, new int[] { R.id.item_title}){
                	@Override
                	public View getView(int position, View convertView, ViewGroup parent){
                		// Each row reuses the adapter's bound view, then gets the selector
                		// background, 20 pixels of padding on every side and black title text.
                		View view = super.getView(position, convertView, parent);
                		view.setBackgroundResource(R.drawable.list_selector_background);
                		view.setPadding(20, 20, 20, 20);
                		TextView title = (TextView) view.findViewById(R.id.item_title);
                    	title.setTextColor(Color.BLACK);
                    return view;
                }};
                setListAdapter(adapter);
                
                // Category Item Click Event
                
                final ListView lv = getListView();    
                lv.setTextFilterEnabled(true);
                
                
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		            public void onItemClick(AdapterView<?> parent, View view,
		                int position, long id) {
		              // When clicked, get the category details
		            	@SuppressWarnings("unchecked")
		              HashMap<String, String> o = (HashMap<String, String>) lv.getItemAtPosition(position);
		            	
		              // The row map holds only the displayed name, so the tapped position yields
		              // the category text to search for.
		              Intent myIntent=new Intent();
		              myIntent.setClassName("com.alverix.biglocalapp", "com.alverix.biglocalapp.ResultsActivity");
		            
		              String sp1 = "all";		//search phrase
		              String sp2 = "0";		//searchtype
		              // Uri.encode escapes the name for a request, so "Car Hire" becomes
		              // "Car%20Hire".
		              String sp3 = Uri.encode(o.get("name"));		//cat
		              String sp4 = "";				//subcat
		              String sp5 = "NameDesc"; 	//order
		              String sp6 = "Distance";	//filter
		              // %f writes six decimals, so 51.5 is sent as "51.500000".
		              String sp7 = String.format("%f", latitude);
		              String sp8 = String.format("%f", longitude);
		              String sp9 = "0";         // new area id
		              String sp10 = "";
		              String sp11 = "";
		              
		              // Each value goes under its own numbered Value key, and the number alone
		              // carries the meaning, so any change here must match the screen that reads
		              // them.
		              myIntent.putExtra("Value1", sp1);
		              myIntent.putExtra("Value2", sp2);	
		              myIntent.putExtra("Value3", sp3); 
		              myIntent.putExtra("Value4", sp4); 
		              myIntent.putExtra("Value5", sp5); 
		              myIntent.putExtra("Value6", sp6);
		              myIntent.putExtra("Value7", sp7);	
		              myIntent.putExtra("Value8", sp8);
		              myIntent.putExtra("Value9", sp9);
		              myIntent.putExtra("Value10", sp10);
		              myIntent.putExtra("Value11", sp11);
		              	              
		              startActivity(myIntent);
		             
		            }
				});
              
             } catch (Exception e) { Toast.makeText(CategoriesActivity.this, XMLfunctions.UNAVAILABLE, Toast.LENGTH_SHORT).show(); }   
		}
	};
   
	/**
	 * Returns true only when an active network is connected or connecting; with no active network,
	 * getActiveNetworkInfo gives null and the result is false.
	 */
	public boolean isOnline() {
	    ConnectivityManager cm =
	        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
	        return true;
	    }
	    return false;
	}
	
	private void getPrefs() {
		// Missing keys read as empty strings.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        area_name = prefs.getString("area_name", "");
        area = prefs.getString("area", "");
	}
	
	/**
	 * Title-cases the first non-space character of each word and leaves the rest unchanged, so
	 * "dIY shops" becomes "DIY Shops". Only Unicode space characters start a new word, not tabs. A
	 * null input throws.
	 */
	public static String toTitleCase(String input) {
		StringBuilder titleCase = new StringBuilder();
		boolean nextTitleCase = true;
		for (char c : input.toCharArray()) { 
			if (Character.isSpaceChar(c)) {
				nextTitleCase = true;
			} else if (nextTitleCase) {
				c = Character.toTitleCase(c);
				nextTitleCase = false;
			}
		titleCase.append(c);
		}
		return titleCase.toString();
	}

}  // End Categories Activity
