/*
 * Fetches an RSS feed whose address arrives in the Value1 extra and lists its items by title and
 * description. A worker thread fetches and parses the XML and builds one map per item, then hands
 * the list to the main thread, which binds it and installs the click handler. A tapped item opens
 * either an external web screen or the RSS item screen, depending on its link. Without extras
 * nothing is fetched and the list stays empty.
 */
package com.alverix.biglocalapp;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NewsListActivity extends ListActivity {
    
	String area_name;
	String area;
	/**
	 * Feed address taken from the Value1 extra.
	 */
	String rss;
	/**
	 * Written by the worker thread; it is null when the fetch or parse fails, in which case a
	 * toast is shown and no list is bound.
	 */
	Document doc;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        
        setContentView(R.layout.listplaceholder);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.header);

		Bundle extras = getIntent().getExtras(); 
		if(extras !=null) {
			rss = extras.getString("Value1");
			
			// Filled only on the worker thread and read only on the main thread, after the loop
			// has finished, so the two threads never use it at the same time.
			final ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
			
			getPrefs();
		
			// Fetched and parsed on a worker thread, as no network I/O may run on the main thread;
			// the list is then shown on the main thread, or the user is told the feed failed.
			new Thread() { public void run() {
			String xml = XMLfunctions.getNewsFeeds(rss);
			doc = XMLfunctions.XMLfromString(xml);
			if (doc == null) {
				runOnUiThread(new Runnable() { public void run() {
					Toast.makeText(NewsListActivity.this, XMLfunctions.UNAVAILABLE, Toast.LENGTH_SHORT).show();
				} });
				return;
			}
			// Items are read in document order; a feed with no item elements gives an empty list.
			NodeList nodes = doc.getElementsByTagName("item");
			for (int i = 0; i < nodes.getLength(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				Element e = (Element) nodes.item(i);

				// Each row keeps title, description, link and publication date; only the first two
				// are bound to views, and link is read again on tap.
				map.put("title", XMLfunctions.getValue(e, "title"));
				map.put("description", XMLfunctions.getValue(e, "description"));
				map.put("link", XMLfunctions.getValue(e, "link"));
				map.put("pubDate", XMLfunctions.getValue(e, "pubDate"));
	             mylist.add(map);
			}
        
			runOnUiThread(new Runnable() { public void run() {
			ListAdapter adapter = new SimpleAdapter(NewsListActivity.this, mylist, R.layout.newslistview,
					new String[] { "title", "description"}, new int[] { R.id.item_title, R.id.item_description });

			setListAdapter(adapter);

			final ListView lv = getListView();
			lv.setTextFilterEnabled(true);

			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					@SuppressWarnings("unchecked")
					HashMap<String, String> o = (HashMap<String, String>) lv.getItemAtPosition(position);
            	
					String linkAddress = o.get("link");
					// Links containing either of two fixed mobile page prefixes go to the external
					// web screen.
					if (linkAddress.contains("http://m.bbc.co.uk/weather/") || 
							linkAddress.contains("http://m.bbc.co.uk/travelnews/")) {
						Intent myIntent=new Intent();
						myIntent.setClassName("com.alverix.biglocalapp", "com.alverix.biglocalapp.ExtWebActivity");
						myIntent.putExtra("Value1", o.get("link").replace("http://", ""));
						startActivity(myIntent);
					} else {
						Intent myIntent=new Intent();
						myIntent.setClassName("com.alverix.biglocalapp", "com.alverix.biglocalapp.RSSActivity");
						myIntent.putExtra("Value1", o.get("link"));
						startActivity(myIntent);
					}
				}    
			});    
			} });
			} }.start();
		}
	}
	
	private void getPrefs() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        area_name = prefs.getString("area_name", "");
        area = prefs.getString("area", "");
	}

}  // End NewsList Activity
