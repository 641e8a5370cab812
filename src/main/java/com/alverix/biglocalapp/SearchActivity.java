/*
 * Builds a search form whose category list comes from the network, then opens the results screen
 * with the options the user picked. onCreate checks for a connection. If one is found, startThread
 * reads the stored area code and fetches and parses the category XML on a background thread, then
 * posts a message to handler. handleMessage runs on the main thread: it turns each
 * DirectoryCategory element into a title-cased spinner entry placed after a leading "All", then
 * calls updateScreen to wire the three spinners and the search button. The spinner listeners write
 * category, searchtype and orderBy, and the button's click handler reads those fields when it
 * builds the Intent.
 */
package com.alverix.biglocalapp;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SearchActivity extends Activity {
   
   //Location taken from the application
   double latitude;
   /**
    * Set in onCreate only when online. updateScreen treats a longitude of exactly 0 as having no
    * location.
    */
   double longitude;

   /**
    * Bound in updateScreen and read only when the search button is clicked, so it is never used
    * before the form is built.
    */
   EditText mEdit;
   
   //Area Name from Prefs
   String area_name;
   //Areas Code from Prefs
   String area;
   
   //Default search options
   String category = "";
   /**
    * Holds the spinner's label text, not a code; the click handler maps the label to a code. The
    * initial "NameDesc" matches no label, so it falls through to the default "NameDesc" code.
    */
   String searchtype = "NameDesc";
   /**
    * Holds the chosen order label exactly as the spinner shows it; that text is URI-encoded and
    * sent as is.
    */
   String orderBy = "Name";
   
   //Arrays
   String cat = "";
   /**
    * Entry 0 is "All", followed by one title-cased name per category element. handleMessage
    * assigns it before calling updateScreen, which uses it as the spinner's data.
    */
   String[] categoryArray;   
   /**
    * Replaced with a new list on every worker run, so each fetch starts empty. Each map keeps the
    * raw, not title-cased, name under "name".
    */
   private ArrayList<HashMap<String, String>> mylist;  
   private NodeList nodes;
   private ProgressDialog progDailog; 
   /**
    * Written by the worker thread and read by handleMessage. It stays null if the fetch or parse
    * throws, and the handler's catch then shows the toast.
    */
   private Document doc;
   
   /**
    * When offline, no thread is started, so the spinners and the search button are never set up.
    * The alert is the only outcome.
    */
   public void onCreate(Bundle savedInstanceState) {

      super.onCreate(savedInstanceState);
      setContentView(R.layout.search);
      
      if (isOnline())
         {
              
          // The location is read after the thread starts. This works because handler runs on this
          // same main thread, so updateScreen cannot run until onCreate has returned with latitude
          // and longitude set.
          startThread();
                          
          latitude = ((BLAApplication)this.getApplication()).getLatitude();
          longitude  = ((BLAApplication)this.getApplication()).getLongitude();
          
          }
         else
         {
            AlertDialog.Builder alertbox = new AlertDialog.Builder(this);

            alertbox.setMessage("This application needs an active network connection to run. Please connect to a network in order to continue.");

            // The Ok listener does nothing, so the dialog just closes and leaves the empty form.
            alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface arg0, int arg1) {

                 }
           });

            alertbox.show();
       }
   }

   
   /**
    * Shows an indeterminate progress dialog, then does the preference read, fetch and parse on a
    * new thread. Any exception there is swallowed, so the message is still sent, and handleMessage
    * decides between filling the form and showing a toast.
    */
   public void startThread() {

       progDailog = ProgressDialog.show(SearchActivity.this, "Big Local App",  "getting data...", true);

       new Thread() {

           public void run() {
                   try {
                     
                           // Runs on the worker thread so that area is set before the fetch that
                           // uses it. It becomes "" if nothing is stored.
                           getPrefs();
                           
                           mylist = new ArrayList<HashMap<String, String>>();  
                           
                           String xml = XMLfunctions.getCategories("",area);                                                  
                                                      
                           doc = XMLfunctions.XMLfromString(xml);
             
                  } catch (Exception e) { }

                  
                  // Sent outside the try, so the main thread is signalled whether or not the fetch
                  // succeeded.
                  handler.sendEmptyMessage(0);

                  progDailog.dismiss();
           }
       }.start();
   }
         
   /**
    * Created with no arguments during the activity's construction, so it is bound to the main
    * thread's looper. That is why handleMessage may touch views.
    */
   private Handler handler = new Handler()
   {

      @Override
      public void handleMessage(Message msg){
            try {
               
          nodes = doc.getElementsByTagName("DirectoryCategory");
            
          // One extra slot holds "All". Example: 3 category elements give a 4-slot array, "All" at
          // index 0 and the names at 1 to 3.
          String[] tempArray = new String[nodes.getLength()+1];
                      
          tempArray[0]="All";
                                                 
          for (int i = 0; i < nodes.getLength(); i++) {
                 HashMap<String, String> map = new HashMap<String, String>();                
                 Element e = (Element) nodes.item(i);                                 
 
                 map.put("name", XMLfunctions.getValue(e, "name"));

                 // The spinner shows the title-cased form, so that form, not the raw name kept in
                 // the map, is what the listener stores in category and what the search sends.
                 tempArray[i+1] = toTitleCase(XMLfunctions.getValue(e, "name"));
                                
                 mylist.add(map); 
            }                    
          
          // Assigned only after every element has been read. An exception partway through leaves
          // categoryArray unset and skips updateScreen.
          categoryArray = tempArray;

          updateScreen();
         
       } catch (Exception e) {
          // With no categories, doc is null: the user is told, not left with empty spinners.
          Toast.makeText(SearchActivity.this, XMLfunctions.UNAVAILABLE, Toast.LENGTH_SHORT).show();
       }
     }
   };  

            
   /**
    * Requires categoryArray to be set, since it is the category spinner's data. Called only from
    * handleMessage after that assignment.
    */
   public void updateScreen()
        {

            

      //Get EditText
      mEdit = (EditText)findViewById(R.id.EditText_Search); 
                                                          
        // Define spinner
       Spinner category_spinner = (Spinner) findViewById(R.id.category_spinner);

       // Create an ArrayAdapter using the string array and a default spinner layout
       ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categoryArray);

       // Specify the layout to use when the list of choices appears
       adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

       // Apply the adapter to the spinner
       category_spinner.setAdapter(adapter);           

       // Set OnItemSelectedListener and pass in the selected category
       category_spinner.setOnItemSelectedListener(new CategoryOnItemSelectedListener());

            

       Spinner search_spinner = (Spinner) findViewById(R.id.searchtype_spinner);

       // Create an ArrayAdapter using the string array and a default spinner layout
       ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(
            this, R.array.searchtype_array, android.R.layout.simple_spinner_item);

       // Specify the layout to use when the list of choices appears
       adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

       // Apply the adapter to the spinner
       search_spinner.setAdapter(adapter1);           

       // Set OnItemSelectedListener and pass in the selected search type
       search_spinner.setOnItemSelectedListener(new SearchOnItemSelectedListener());

            
            
      // An exact comparison with 0 picks orderby_arrayNoGPS. Any other longitude, even one very
      // close to 0, picks orderby_array. The two branches differ only in that array resource.
      if(longitude == 0)
         {
         Spinner order_spinner = (Spinner) findViewById(R.id.orderby_spinner);
   
         // Create an ArrayAdapter using the string array and a default spinner layout
         ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(
               this, R.array.orderby_arrayNoGPS, android.R.layout.simple_spinner_item);
   
         // Specify the layout to use when the list of choices appears
         adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
   
         // Apply the adapter to the spinner
         order_spinner.setAdapter(adapter2);           
   
         // Set OnItemSelectedListener and pass in the selected order
         order_spinner.setOnItemSelectedListener(new OrderOnItemSelectedListener());

         }
         else
         {
         Spinner order_spinner = (Spinner) findViewById(R.id.orderby_spinner);
      
         // Create an ArrayAdapter using the string array and a default spinner layout
         ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(
               this, R.array.orderby_array, android.R.layout.simple_spinner_item);
   
         // Specify the layout to use when the list of choices appears
         adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
   
         // Apply the adapter to the spinner
         order_spinner.setAdapter(adapter2);           
   
         // Set OnItemSelectedListener and pass in the selected order
         order_spinner.setOnItemSelectedListener(new OrderOnItemSelectedListener());
         }
       
      Button searchButton = (Button)findViewById(R.id.search);
      searchButton.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {               
              
   
           //FLURRY EVENT VALUES
           if(category.equals("All"))
            {
              // Overwrites the shared field, so "All" is sent as an empty category. It stays ""
              // until the category spinner reports a new selection.
              category = "";
              }
               
               // Maps the search-type label to a code. Any label not listed, including the field's
               // initial value, falls back to "NameDesc".
               String searchTypeCode;
               if(searchtype.equals("Name, Description & Category"))
            {
              searchTypeCode = "NameDescCat";
              }
              else if 
              (searchtype.equals("Name &amp; Description"))
                 {
              searchTypeCode = "NameDesc";
              }
              else if 
              (searchtype.equals("Name Only"))
                 {
              searchTypeCode = "Name";
              }
              else if 
              (searchtype.equals("Description Only"))
                 {
              searchTypeCode = "Desc";
              }
              else if 
              (searchtype.equals("Category Only"))
                 {
              searchTypeCode = "Cat";
              }
              else
                {searchTypeCode = "NameDesc";}
               
               
              // Each value is URI-encoded the same way as the matching Intent extra, so the logged
              // event carries the same strings the results screen receives.
              Map<String,String> articleParams = new HashMap<String,String>();
              articleParams.put("Search Term", android.net.Uri.encode(mEdit.getText().toString()));
              articleParams.put("Category",android.net.Uri.encode(category));
              articleParams.put("Search Type", android.net.Uri.encode(searchTypeCode));  
              articleParams.put("Order By", android.net.Uri.encode(orderBy));                      
              FlurryAgent.logEvent("Search Activity", articleParams);   
                             
              Intent myIntent = new Intent();
              // Targets the results screen by package and class name strings, so renaming that
              // class requires changing this string.
              myIntent.setClassName("com.alverix.biglocalapp", "com.alverix.biglocalapp.ResultsActivity");
          
              // The extras are positional. Here Value3 is the category, Value4 the typed text,
              // Value5 the type code, Value6 the order label and Value7 and Value8 the
              // coordinates. Value9 is "0" here and "1" from the voucher screen.
              myIntent.putExtra("Value1", "all");
              myIntent.putExtra("Value2", "0");
              myIntent.putExtra("Value3", android.net.Uri.encode(category));
              myIntent.putExtra("Value4", android.net.Uri.encode(mEdit.getText().toString()));
              myIntent.putExtra("Value5", android.net.Uri.encode(searchTypeCode));
              myIntent.putExtra("Value6", android.net.Uri.encode(orderBy));
              // "%f" gives six decimal places in the default locale, so 51.5 becomes "51.500000"
              // and a missing location is sent as "0.000000".
              myIntent.putExtra("Value7", String.format("%f", latitude));
              myIntent.putExtra("Value8", String.format("%f", longitude));
              myIntent.putExtra("Value9", "0");
              myIntent.putExtra("Value10", "");
              myIntent.putExtra("Value11", "");
                                        
              startActivity(myIntent);                                                    
          }
          });             
      }
   
   //CHECK NETWORK CONNECTION
   public boolean isOnline() {
      // A network that is still connecting counts as online. When there is no active network,
      // getActiveNetworkInfo returns null and the result is false.
      ConnectivityManager cm =
       (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
      }    
   
   /**
    * Stores the selected item's display text in category. onNothingSelected leaves the previous
    * value in place.
    */
   public class CategoryOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
      
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {        
      category = parent.getItemAtPosition(pos).toString();
  }

    public void onNothingSelected(AdapterView<?> parent) {
      // Do nothing.
  }
}
   
   /**
    * Stores the selected order label, which is sent unchanged apart from URI encoding.
    */
   public class OrderOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
      
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {        
      orderBy = parent.getItemAtPosition(pos).toString();
  }

    public void onNothingSelected(AdapterView<?> parent) {
      // Do nothing.
  }
}
   
   /**
    * Stores the label, not a code; the search button's handler converts it.
    */
   public class SearchOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
      
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {        
      searchtype = parent.getItemAtPosition(pos).toString();
  }

    public void onNothingSelected(AdapterView<?> parent) {
      // Do nothing.
  }
}
   
   /**
    * Reads both keys with "" as the default. Only area is passed on in this class, as the argument
    * to the category fetch.
    */
   private void getPrefs() {
         //Get the app's shared preferences
         SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
       
       //Get the area name and code from shared preferences
       area_name = app_preferences.getString("area_name", "");
       area = app_preferences.getString("area", "");
       
      }
    
   /**
    * Capitalises the first character after each space character and leaves every other character
    * as it is, without lowering it. Example: "bars and PUBS" becomes "Bars And PUBS". An empty
    * string returns "".
    */
   public static String toTitleCase(String s) {

       StringBuilder o = new StringBuilder();
       boolean toUpper = true;
       for (char ch : s.toCharArray()) {

           // Character.isSpaceChar matches Unicode space separators but not tabs or newlines, so a
           // word after a tab keeps its case.
           if (Character.isSpaceChar(ch)) {
               toUpper = true;
           } else if (toUpper) {
               ch = Character.toTitleCase(ch);
               toUpper = false;
           }

           o.append(ch);

       }
       return o.toString();
   }
   
   
   }
