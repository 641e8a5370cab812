/*
 * Shows an RSS feed as a list whose rows open their links. onCreate reads the "Value1" extra and,
 * if the device reports a network, calls startThread. startThread fetches and parses the feed on a
 * background thread into doc and a fresh mylist, then sends an empty message to handler.
 * handleMessage turns each item element into a map and binds the maps to the list view. The worker
 * assigns doc and mylist before sending the message, so the handler relies on that order.
 */
package com.alverix.biglocalapp;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RSSActivity extends ListActivity {
 
	/**
	 * Holds one map per feed item with keys title, description, link and pubDate. The adapter
	 * shows the first three, and link is read when a row is clicked.
	 */
	private ArrayList<HashMap<String, String>> mylist;
    private Document doc;
    private String value1;
    private ProgressDialog progDailog;
    
    private Handler handler;
	
    private NodeList nodes;
    
    
    public RSSActivity() {
    	
    	// Created in the constructor, so it already exists before startThread can send to it.
    	handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            	try {
					// Each message rebuilds rows from the current doc. For example, a feed with 3
					// item elements appends 3 maps to mylist.
					nodes = doc.getElementsByTagName("item");
					for (int i = 0; i < nodes.getLength(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
	                    Element e = (Element)nodes.item(i);
	                    // Html.fromHtml turns markup and entities in the feed text into plain
	                    // display text.
	                    map.put("title", Html.fromHtml(XMLfunctions.getValue(e, "title")).toString());
	                    map.put("description", Html.fromHtml(XMLfunctions.getValue(e, "description")).toString());
	                    map.put("link", XMLfunctions.getValue(e, "link"));
	                    map.put("pubDate",XMLfunctions.getValue(e, "pubDate"));
	                    mylist.add(map);
					}
					// The key array and id array pair up by position: title goes to item_title,
					// description to item_description and pubDate to pubDate.
					ListAdapter adapter = new SimpleAdapter(RSSActivity.this, mylist , R.layout.rsslistview,
					                   new String[] { "title","description","pubDate" }, new int[] { R.id.item_title,R.id.item_description,R.id.pubDate});
					setListAdapter(adapter);
					 final ListView lv = getListView();
	                 lv.setTextFilterEnabled(true);
	                 lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	                      public void onItemClick(AdapterView<?> parent, View view,int position, long id)
	                      {
	                           // Open the item's link in the browser
	                    	   @SuppressWarnings("unchecked")
							   HashMap<String, String> o = (HashMap<String, String>)
	                                  lv.getItemAtPosition(position);
	                    	   // The clicked row's own map supplies the link, which is parsed into
	                    	   // the URI for the view intent.
	                    	   Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(o.get("link")));
	                    	   RSSActivity.this.startActivity(browserIntent);

	                      }
	                 });
				} catch (Exception e) {}
            }
       };
    }
 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
 
         // requestWindowFeature has to come before setContentView, and setFeatureInt comes after
         // it to install the header layout.
         requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
         setContentView(R.layout.listplaceholder);
         getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.header);
         Bundle extras = getIntent().getExtras();
			// With no extras, no fetch is started and the list stays empty.
			if (extras != null) {
				value1 = extras.getString("Value1");
				
				if (isOnline()) {
					startThread();
		         }else{
		        	AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		   			alertbox.setMessage("This application needs an active network connection to run. Please connect to a network in order to continue.");
		   	        // The listener is empty, so pressing the button only closes the dialog.
		   	        alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
		   	            public void onClick(DialogInterface arg0, int arg1) {
		   	            }
		   	        });
		   	        alertbox.show();

		         }
		    }      
    }
    
    public void startThread() {
        progDailog = ProgressDialog.show(this, "Big Local App", "loading feed...", true);
        new Thread() {
         public void run() {
          try{
        	  // Each fetch gets a new list, so rows from an earlier load are not kept.
        	  mylist = new ArrayList<HashMap<String, String>>();
			  String xml = XMLfunctions.getNewsFeeds(value1);
			  doc = XMLfunctions.XMLfromString(xml);
        	  
          } catch (Exception e) {
          }
          // Reached whether or not fetching and parsing threw, so the handler runs after every
          // attempt.
          handler.sendEmptyMessage(0);
          progDailog.dismiss();
         }
        }.start();
       }
    
    public boolean isOnline() {
        ConnectivityManager cm = 
            (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A connection that is still being set up also counts as online.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }
        
}
