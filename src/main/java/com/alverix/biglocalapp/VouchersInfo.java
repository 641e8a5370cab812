/*
 * Shows a list of vouchers fetched from a web service for a value passed in the launching intent
 * and the area saved in preferences. onCreate reads the intent and preferences and checks
 * connectivity, then startThread fetches and cleans the XML on a worker thread and parses it into
 * doc. The worker then signals mHandler, which builds list rows from doc on the UI thread. Tapping
 * a row opens one of two activities, chosen by the row's "required" flag. The worker thread fills
 * doc and the handler reads it, so the handler must run only after the worker has sent its
 * message.
 */
package com.alverix.biglocalapp;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class VouchersInfo extends ListActivity {
	
	/**
	 * One map per shown voucher. It is recreated by each startThread run and filled by the
	 * handler.
	 */
	private ArrayList<HashMap<String, String>> mylist;
	private Document doc;
	private ProgressDialog progDailog;
	private NodeList nodes;
	/**
	 * Comes from the intent's "Value1" extra. It is sent as the voucher query and passed on as
	 * "Value12" when a required voucher is opened.
	 */
	private String value1;
	String area_name;
    String area;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  // Android requires window features to be requested before setContentView, and the custom
	  // title layout can only be set after it.
	  requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	  setContentView(R.layout.voucherlistplaceholder);
	  getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.header);
	  
	  Bundle extras = getIntent().getExtras(); 
	  // Without extras nothing is fetched and the list stays empty.
	  if (extras != null) {
	     value1 = extras.getString("Value1");
	     getPrefs();
	  
	     if(isOnline()){
		     startThread();
	     }else{
		     AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		       alertbox.setMessage("This application needs an active network connection to run. Please connect to a network in order to continue.");
		       // The button only closes the dialog, and nothing retries the load later.
		       alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
		    	
		           public void onClick(DialogInterface arg0, int arg1) {
	
		           }
		       });
		       alertbox.show();
	     }
	  }
		  
	}
	
	public void startThread()
	{
		 	// The dialog is shown on the UI thread before the worker starts, and the worker
		 	// dismisses it after it signals the handler.
		 	progDailog = ProgressDialog.show(VouchersInfo.this, "Big Local App","searching...", true);
		 	new Thread(){  
               public void run() {
		 	        try {
		 	        	// A fresh list each run, so a repeated search does not append to old rows.
		 	        	mylist = new ArrayList<HashMap<String, String>>();
		 		        String xml = XMLfunctions.getVouchers(value1, area);
		 					// Every "&amp;#..." and "&lt;p&gt;" form must be replaced before the
		 					// general "&amp;", "&lt;" and "&gt;" rules further down. Otherwise
		 					// "&amp;#163;" would first become "and#163;" and never match its own
		 					// rule.
		 					xml = xml.replace("&amp;#163;", "£");
		 					xml = xml.replace("&amp;#8364;", "\u20AC");
		 					xml = xml.replace("&amp;#169;", "\u00A9");
		 					xml = xml.replace("&amp;#174;", "\u00AE");
		 					xml = xml.replace("&amp;#233;", "\u00E9");
		 					xml = xml.replace("&amp;#8230;", "\u2026");
		 					xml = xml.replace("&amp;#8212;", "\u2014");
		 					xml = xml.replace("&amp;#8211;", "\u2013");
		 					xml = xml.replace("&amp;#225;", "\u00E1");
		 					xml = xml.replace("&amp;#224;", "\u00E0");
		 					xml = xml.replace("&amp;#232;", "\u00E8");
		 					xml = xml.replace("&amp;#39;", "'");
		 					xml = xml.replace("&amp;#39;", "\u2019");
		 					xml = xml.replace("&amp;nbsp;", "\t");
		 					// Paragraph markup becomes line breaks: "&lt;p&gt;Hi&lt;/p&gt;" ends
		 					// as "Hi" followed by a newline.
		 					xml = xml.replace("&lt;p&gt;", "");
		 					xml = xml.replace("&lt;/p&gt;", "\n");
		 					// For example, "Fish &amp; Chips" becomes "Fish and Chips".
		 					xml = xml.replace("&amp;", "and");
		 					xml = xml.replace("&lt;", "");
		 					xml = xml.replace("&gt;", "");
		 					xml = xml.replace("&quot;", "");
		 					// Each match of the shared pattern is replaced by its first captured
		 					// group.
		 					xml = xml.replaceAll(XMLfunctions.LETTER_REFERENCE, "$1");
		 					// These numeric references have no semicolon in their patterns, so
		 					// they match the text up to the digits. Each one becomes the character
		 					// written beside it.
		 					xml = xml.replace("&#193", "Á");
		 					xml = xml.replace("&#225", "á");
		 					xml = xml.replace("&#201", "É");
		 					xml = xml.replace("&#233", "é");
		 					xml = xml.replace("&#205", "Í");
		 					xml = xml.replace("&#237", "í");
		 					xml = xml.replace("&#211", "Ó");
		 					xml = xml.replace("&#243", "ó");
		 					xml = xml.replace("&#218", "Ú");
		 					xml = xml.replace("&#250", "ú");
		 					xml = xml.replace("&#221", "Ý");
		 					xml = xml.replace("&#253", "ý");
		 					xml = xml.replace("&#192", "À");
		 					xml = xml.replace("&#224", "à");
		 					xml = xml.replace("&#200", "È");
		 					xml = xml.replace("&#232", "è");
		 					xml = xml.replace("&#204", "Ì");
		 					xml = xml.replace("&#236", "ì");
		 					xml = xml.replace("&#210", "Ò");
		 					xml = xml.replace("&#242", "ò");
		 					xml = xml.replace("&#217", "Ù");
		 					xml = xml.replace("&#249", "ù");
		 					xml = xml.replace("&#7922", "Ỳ");
		 					xml = xml.replace("&#7923", "ỳ");
		 					xml = xml.replace("&#194", "Â");
		 					xml = xml.replace("&#226", "â");
		 					xml = xml.replace("&#202", "Ê");
		 					xml = xml.replace("&#234", "ê");
		 					xml = xml.replace("&#206", "Î");
		 					xml = xml.replace("&#238", "î");
		 					xml = xml.replace("&#212", "Ô");
		 					xml = xml.replace("&#244", "ô");
		 					xml = xml.replace("&#219", "Û");
		 					xml = xml.replace("&#251", "û");
		 					xml = xml.replace("&#374", "Ŷ");
		 					xml = xml.replace("&#375", "ŷ");
		 					xml = xml.replace("&#196", "Ä");
		 					xml = xml.replace("&#228", "ä");
		 					xml = xml.replace("&#203", "Ë");
		 					xml = xml.replace("&#235", "ë");
		 					xml = xml.replace("&#207", "Ï");
		 					xml = xml.replace("&#239", "ï");
		 					xml = xml.replace("&#214", "Ö");
		 					xml = xml.replace("&#246", "ö");
		 					xml = xml.replace("&#220", "Ü");
		 					xml = xml.replace("&#252", "ü");
		 					xml = xml.replace("&#159", "Ÿ");
		 					xml = xml.replace("&#255", "ÿ");
		 			 // If the fetch or the parse throws, doc keeps its previous value (null on
		 			 // first run). The handler is still signalled, and its own catch then leaves
		 			 // the list empty and tells the user.
		 			 doc = XMLfunctions.XMLfromString(xml);
		 		} catch (Exception e) {
                }
		 	    // Sent whether or not parsing succeeded. The handler decides what to show.
		 	    mHandler.sendEmptyMessage(0);
		 	    progDailog.dismiss();
	        }
        }.start();
	}

	/**
	 * Created when the activity is constructed on the main thread, so handleMessage runs on the UI
	 * thread. That is where the adapter and listener can be set.
	 */
	private Handler mHandler = new Handler() {  
	    @Override  
	    public void handleMessage(Message msg) {  
	    	try{
	    		// If doc is still null, this throws and the catch below shows the unavailable
	    		// toast.
	    		nodes = doc.getElementsByTagName("VoucherItem");
				
				// Only the first VoucherItem is read. Each of its fields holds every voucher's
				// value as one comma-separated list, and the lists are matched by position.
				Element e = (Element)nodes.item(0);
				
				String[] name = commaSeparatedStringToStringArray(XMLfunctions.getValue(e, "name"));
				String[] body = commaSeparatedStringToStringArray(XMLfunctions.getValue(e, "body"));
				String[] image = commaSeparatedStringToStringArray(XMLfunctions.getValue(e, "image"));
				String[] required = commaSeparatedStringToStringArray(XMLfunctions.getValue(e, "required"));
				
				// For example, name "A,,B" splits into three entries, and the empty middle one is
				// skipped. The other arrays are still read at index 0 and 2.
				for (int i = 0; i < name.length; i++) {
					if(name[i].length() > 0){
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("name", name[i]);
						// For a required voucher the row shows a fixed prompt, while "desc" below
						// keeps the real body for the next screen.
						if(required[i].contains("1")){
							map.put("body", "Please click here to redeem this voucher. Terms and conditions may apply.");
						}else{
							map.put("body", body[i]);
						}
						map.put("desc", body[i]);
						map.put("image", image[i]);
						map.put("required", required[i]);
						mylist.add(map);
					}
				}
				
				// SimpleAdapter binds only as many keys as there are view ids, so only "name" and
				// "body" are displayed. The other keys ride along for the click handler.
				final SimpleAdapter adapter = new SimpleAdapter(VouchersInfo.this, mylist, R.layout.voucherresults,  
						 new String[] { "name", "body", "desc", "image", "required" },  
						 new int[] { R.id.item_name, R.id.item_body }); 
				
				setListAdapter(adapter);
				final ListView lv = getListView();
				lv.setTextFilterEnabled(true);
				
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					public void onItemClick(AdapterView<?> a, View v, int position, long id) 
					{
						@SuppressWarnings("unchecked")
						HashMap<String, String> o = (HashMap<String, String>) lv.getItemAtPosition(position);	
						
						// The same "contains 1" test as at list build time picks the destination.
						if (o.get("required").contains("1")){
							Intent myIntent = new Intent();
							myIntent.setClassName("com.alverix.biglocalapp",
									"com.alverix.biglocalapp.RequiredActivity");
										// Both Value1 and Value2 carry the voucher name. Only this
										// branch adds Value12.
										myIntent.putExtra("Value1", o.get("name"));  	
										myIntent.putExtra("Value2", o.get("name"));
										myIntent.putExtra("Value3", o.get("image"));
										myIntent.putExtra("Value4", "");
										myIntent.putExtra("Value5", "");
										myIntent.putExtra("Value6", o.get("desc"));
										myIntent.putExtra("Value7", "");
										myIntent.putExtra("Value8", "");
										myIntent.putExtra("Value9", "");
										myIntent.putExtra("Value10", "");
										myIntent.putExtra("Value11", "");
										myIntent.putExtra("Value12", value1);
							startActivity(myIntent);
							
						}else{
							Intent myIntent = new Intent();
							myIntent.setClassName("com.alverix.biglocalapp",
									"com.alverix.biglocalapp.AdditionalActivity");
										myIntent.putExtra("Value1", o.get("name"));  	
										myIntent.putExtra("Value2", o.get("name"));
										myIntent.putExtra("Value3", o.get("image"));
										myIntent.putExtra("Value4", "");
										myIntent.putExtra("Value5", "");
										myIntent.putExtra("Value6", o.get("desc"));
										myIntent.putExtra("Value7", "");
										myIntent.putExtra("Value8", "");
										myIntent.putExtra("Value9", "");
										myIntent.putExtra("Value10", "");
										myIntent.putExtra("Value11", "");
							startActivity(myIntent);
						}
					}
				});
	    	}catch (Exception e) {
	    		Toast.makeText(VouchersInfo.this, XMLfunctions.UNAVAILABLE, Toast.LENGTH_SHORT).show();
			}
	    }  
	};
	
	public boolean isOnline() {
	    ConnectivityManager cm =
	        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    // getActiveNetworkInfo returns null when no network is active, which counts as offline. A
	    // connection still being set up counts as online.
	    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
	        return true;
	    }
	    return false;
	}
	
	/**
	 * Splits on commas not preceded by escapeChar, then removes the escape from escaped commas.
	 * With escapeChar "\\", the input "a\\,b,c" gives "a,b" and "c".
	 */
	public static String[] commaDelimitedListToStringArray(String str, String escapeChar)
	{
	    String regularExpressionSpecialChars    = "/.*+?|()[]{}\\";
	    String escapedEscapeChar  = escapeChar;

	    // A regex metacharacter must be backslash-escaped before it goes into the lookbehind and
	    // the replacement pattern.
	    if (regularExpressionSpecialChars.indexOf(escapeChar) != -1) 
	    {
	        escapedEscapeChar  = "\\" + escapeChar;
	    }

	    // A limit of -1 keeps trailing empty fields, so "a," gives two elements.
	    String[] temp = str.split("(?<!" + escapedEscapeChar + "),", -1);
	    String[] result = new String[temp.length];

	    for (int i = 0; i < temp.length; i++)
	    {
	        result[i] = temp[i].replaceAll(escapedEscapeChar + ",", ",");                    
	    }

	    return result;
	}
	
	private String[] commaSeparatedStringToStringArray(String aString)
	{
		// The -1 limit keeps trailing empties, so "A,B," yields three entries, and the parallel
		// arrays stay aligned by count.
		return aString.split("\\,", -1);
	}
	
	private void getPrefs() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		// Missing keys read as empty strings. area is the value sent with the voucher request.
		area_name = prefs.getString("area_name", "");
		area = prefs.getString("area", "");
	}

}
