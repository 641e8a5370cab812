/*
 * Builds a list from delimited strings passed in the intent extras and, on a tap, forwards that
 * row's pieces to AdditionalActivity. "Value1" holds the headers and "Value2" the subheaders.
 * "Value3" to "Value5" hold three image lists and "Value6" a pipe-separated list, all indexed by
 * the same row position. "Value7" to "Value11" are passed on unchanged with every tap. Without
 * extras the screen shows only its placeholder layout.
 */
package com.alverix.biglocalapp;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class GoldListActivity extends ListActivity {

	String[] header;
	String[] subHeader;
	String[] goldImage1;
	String[] goldImage2;
	String[] goldImage3;
	String[] additional;
	String value1, value2, value3, value4, value5, value6, value7, value8, value9, value10, value11;
	private ArrayList<HashMap<String, String>> mylist;
	/**
	 * Number of headers that have text. The list shows this many rows, taken from the start of the
	 * arrays.
	 */
	int realCount = 0;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.goldlistplaceholder);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.header); 

  	  	Bundle extras = getIntent().getExtras(); 
  	  	if(extras !=null)
  	  	{
	  	  	value1 = extras.getString("Value1");
  	  		value2 = extras.getString("Value2");
  	  		value3 = extras.getString("Value3");
	  	  	value4 = extras.getString("Value4");
  	  		value5 = extras.getString("Value5");
  	  		value6 = extras.getString("Value6");
  	  		
	  	  	value7 = extras.getString("Value7");
  	  		value8 = extras.getString("Value8");
  	  		value9 = extras.getString("Value9");
  	  		value10 = extras.getString("Value10");
  	  		value11 = extras.getString("Value11");
  	  	
  	  		header = commaSeparatedStringToStringArray(value1);
  	  		subHeader = commaSeparatedStringToStringArray(value2);
  	  		
  	        String[] listArray = new String[header.length];
  	        
  	        // Count the entries that have a header
  	        int thisCount = 0;
  	        // Counts the non-empty headers: "A,B,," splits into four entries and the count is 2,
  	        // so rows A and B are shown.
  	        for (int i = 0; i < header.length; i++) { 
  	           	if (header[i].length() > 0) {
  	              	listArray[i] = header[i] + "\n" + subHeader[i];
  	              	thisCount++;
  	          	}
  	        }
  	        
  	        realCount = thisCount;
  	 
  	        subHeader = commaSeparatedStringToStringArray(value2);
  	        
  	      goldImage1 = commaSeparatedStringToStringArray(value3);
  	      goldImage2 = commaSeparatedStringToStringArray(value4);
  	      goldImage3 = commaSeparatedStringToStringArray(value5);
  	      additional = pipeSeparatedStringToStringArray(value6);
  	   
  	        mylist = new ArrayList<HashMap<String, String>>();
  	      
  		    for (int i = 0; i < realCount; i++) {
  		    	HashMap<String, String> map = new HashMap<String, String>();
  		    	map.put("header", header[i]);
  		    	map.put("subHeader", subHeader[i]);
  		    		     	
  		    	mylist.add(map);
  		    }
  		     
  		    // Maps the "header" and "subHeader" keys of each row map to the title and subtitle
  		    // views of the row layout.
  		    SimpleAdapter adapter = new SimpleAdapter(
  		    						this,
  		            				mylist,
  		            				R.layout.goldlist,
  		            				new String[] {"header", "subHeader"},
  		            				new int[] {R.id.item_title, R.id.item_subtitle});
  		   
  		    setListAdapter(adapter); 
  		    
  			ListView lv = getListView();
  			lv.setTextFilterEnabled(true);
  
  			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
  				public void onItemClick(AdapterView<?> parent, View view,
  						int position, long id) {
  					Intent myIntent = new Intent();
  					myIntent.setClassName("com.alverix.biglocalapp", "com.alverix.biglocalapp.AdditionalActivity");
  					// The tapped position indexes every array parsed above, so each list must have
  					// an entry at every shown position, in the same order as the headers.
  					myIntent.putExtra("Value1", header[position]);
  					myIntent.putExtra("Value2", subHeader[position]);
  					myIntent.putExtra("Value3", goldImage1[position]);
  					myIntent.putExtra("Value4", goldImage2[position]);
  					myIntent.putExtra("Value5", goldImage3[position]);
  					myIntent.putExtra("Value6", additional[position]);
  					myIntent.putExtra("Value7", value7);
  					myIntent.putExtra("Value8", value8);
  					myIntent.putExtra("Value9", value9);
  					myIntent.putExtra("Value10", value10);
  					myIntent.putExtra("Value11", value11);
  					
  					startActivity(myIntent);
  				 }         
  			});	              
  	  	}
	}
	
	/*** Format a comma-delimited string
	 * 
	 * @param str
	 *            The string formatted in the format of a string that can be
	 *            split into a list of strings.
	 * 
	 * @param escapeChar
	 *            The character used to escape any commas that are not supposed
	 *            to be treated as delimiters as opposed to being part of the
	 *            data.
	 * 
	 * @return Returns an array of strings containing the split strings.
	 */
	public static String[] commaDelimitedListToStringArray(String str,
	        String escapeChar) {
	    String regularExpressionSpecialChars = "/.*+?|()[]{}\\";
	    // Puts a backslash before the escape character when it is a regex metacharacter, so it
	    // matches literally in the pattern below.
	    if (regularExpressionSpecialChars.indexOf(escapeChar) != -1) {
	        escapeChar = "\\" + escapeChar;
	    }
	    // The negative lookbehind splits only on commas that do not follow the escape character.
	    // With "/" as the escape, "a/,b,c" splits into "a/,b" and "c", and the loop then turns
	    // "a/,b" into "a,b". The limit of -1 keeps trailing empty fields.
	    String[] temp = str.split("(?<!" + escapeChar + "),", -1);
	    String[] result = new String[temp.length];
	    for (int j = 0; j < temp.length; j++) {
	        result[j] = temp[j].replaceAll(escapeChar + ",", ",");
	    }
	    return result;
	}
	   
	private String[] commaSeparatedStringToStringArray(String s) {

		// The limit of -1 keeps trailing empty strings, so "a,b," yields three entries rather than
		// two.
		return s.split("\\,", -1);
	}
	
	private String[] pipeSeparatedStringToStringArray(String s) {
		// The pipe is escaped because a bare "|" means alternation in a regex, and -1 again keeps
		// trailing empty entries.
		return s.split("\\|", -1);
	}
}
