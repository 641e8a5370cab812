/*
 * Lists voucher category names fetched for the stored area and opens the results screen for the
 * category the user taps. onCreate sets a custom title bar and, when online, startThread reads the
 * area code and fetches and parses the voucher category XML on a background thread, then signals
 * handler. On the main thread, handleMessage makes one list row per VoucherCategory element and
 * attaches a click listener that sends fixed search options along with the tapped name and the
 * current location.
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

public class VouchersActivity extends ListActivity { 
   
      //Name from Prefs
   String area_name;
   //Areas Code from Prefs
   String area;
   
   //Arrays  
   private ArrayList<HashMap<String, String>> mylist;  
   /**
    * Filled in handleMessage from the parsed document; one row is made per element.
    */
   private NodeList nodes;   
   
   /**
    * Stays null if the worker's fetch or parse throws. handleMessage then fails and its catch
    * shows the toast.
    */
   private Document doc;
   private ProgressDialog progDailog;
   
   //Location taken from the application
   double latitude;
   /**
    * Set in onCreate and sent with every tap. A missing location goes out as "0.000000".
    */
   double longitude;
      

   /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        
        // Must come before setContentView, because Android rejects feature requests once content
        // has been added. setFeatureInt after it then puts the header layout into the title bar.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
       
        setContentView(R.layout.vlistplaceholder);
        
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.header);
                   
        if (isOnline())
   	       {
             
             // The location is read after the thread starts, but handleMessage runs on this main
             // thread, so it cannot run before onCreate finishes setting both values.
             startThread();
             
             latitude = ((BLAApplication)this.getApplication()).getLatitude();
             longitude  = ((BLAApplication)this.getApplication()).getLongitude();
                         
          }
        	else
        	{
             AlertDialog.Builder alertbox = new AlertDialog.Builder(this);

             alertbox.setMessage("This application needs an active network connection to run. Please connect to a network in order to continue.");

             alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface arg0, int arg1) {

                  }
            });

             alertbox.show();
        }
           
    }
        
    /**
     * Shows a progress dialog and does the preference read, fetch and parse on a new thread.
     * Exceptions are swallowed, so the message is always sent and handleMessage decides what the
     * user sees.
     */
    public void startThread() {

       progDailog = ProgressDialog.show(VouchersActivity.this, "Big Local App",  "getting data...", true);

       new Thread() {

           public void run() {
                   try {

                           getPrefs();
                           
                           mylist = new ArrayList<HashMap<String, String>>();  
                           
                           // Uses area as set just before by getPrefs on this thread. It is "" if
                           // nothing is stored.
                           String xml = XMLfunctions.getVoucherCategories(area);
                           
                           doc = XMLfunctions.XMLfromString(xml);
             
                           
                     
                  } catch (Exception e) { }

                  
                  handler.sendEmptyMessage(0);

                  progDailog.dismiss();
           }
       }.start();
   }

    
    /**
     * Created on the main thread during the activity's construction, so handleMessage can build
     * the list adapter and set listeners.
     */
    private Handler handler = new Handler()
    {
               
       @Override
       public void handleMessage(Message msg) {
               
                 try {               
                           
                    nodes = doc.getElementsByTagName("VoucherCategory");
                         
                    for (int i = 0; i < nodes.getLength(); i++) {
                           HashMap<String, String> map = new HashMap<String, String>();                

                           // Names are stored raw, without the title-casing the search screen
                           // applies.
                           map.put("name", XMLfunctions.getValue((Element) nodes.item(i), "name"));
                         
                  
                           mylist.add(map);
                 }
                 
                 // Show the voucher category names
                  SimpleAdapter adapter = new SimpleAdapter(VouchersActivity.this,
   	                                    mylist,
   	                                    R.layout.vcategories,
   	                                    new String[] {"name"}, 
   	                                    new int[] {R.id.item_title});
   	               // Set before the click listener is attached, so any row that is tapped maps to
   	               // an entry in mylist.
   	               setListAdapter(adapter);      
   	    
   	            // Get ListView object from xml
   		        final ListView lv = getListView();
   	
   		        // Enable text filtering
   		        lv.setTextFilterEnabled(true);                
   
    	  
    	  //SET ON CLICK LISTENER 	
    	  lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    		// getItemAtPosition returns the row's map from mylist. Its name becomes Value3, with
    		// empty search text, type "NameDesc", order "Distance" and Value9 "1", which sets this
    		// search apart from the search screen's "0".
    		public void onItemClick(AdapterView<?> parent, View view,
    				int position, long id) {
    			
    			HashMap<String, String> o = (HashMap<String, String>) lv.getItemAtPosition(position);
    	              
            Intent myIntent = new Intent();
            myIntent.setClassName("com.alverix.biglocalapp", "com.alverix.biglocalapp.ResultsActivity");
        
            myIntent.putExtra("Value1", "all");
            myIntent.putExtra("Value2", "0");
            myIntent.putExtra("Value3", android.net.Uri.encode(o.get("name")));
            myIntent.putExtra("Value4", "");
            myIntent.putExtra("Value5", "NameDesc");
            myIntent.putExtra("Value6", "Distance");
            myIntent.putExtra("Value7", String.format("%f", latitude));
            myIntent.putExtra("Value8", String.format("%f", longitude));
            myIntent.putExtra("Value9", "1");
            myIntent.putExtra("Value10", "");
            myIntent.putExtra("Value11", "");
                                      
            startActivity(myIntent);          
    		
    	  }
    });
    	  
                
            } catch (Exception e) { Toast.makeText(VouchersActivity.this, XMLfunctions.UNAVAILABLE, Toast.LENGTH_SHORT).show(); }
                 
        }
    };
    
   
    
    //CHECK NETWORK CONNECTION
    public boolean isOnline() {
       // Treats a connecting network as online and returns false when no active network exists.
       ConnectivityManager cm =
        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
         NetworkInfo netInfo = cm.getActiveNetworkInfo();
         return netInfo != null && netInfo.isConnectedOrConnecting();
       }    

   /**
    * Missing keys read as "". Only area is used, as the argument to the voucher category fetch.
    */
   private void getPrefs() {
         //Get the app's shared preferences
         SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());

      //Get the area name and code from shared preferences
         area_name = app_preferences.getString("area_name", "");
       area = app_preferences.getString("area", "");
            
   }
  
}
