package com.alverix.biglocalapp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * Styles each row from its map's level, meta, name, vouchers and uid values, and tags every view
 * in the row with its uid and phone.
 */
public class SpecialAdapter extends SimpleAdapter {
    
      public SpecialAdapter(Context context, List<HashMap<String, String>> items, int resource, String[] from, int[] to) {
              
         super(context, items, resource, from, to);
          
      }
      
      @Override
      public View getView(int position, View convertView, ViewGroup parent) { 
      
             
         HashMap<String, String> o = (HashMap<String, String>) getItem(position);

   	// level, name and uid are dereferenced without a null check, so every row map must carry them.
   	// meta is needed unless level is "Free" or "TextAd". vouchers may be absent.
   	String level = o.get("level");
   	String vouchers = o.get("vouchers");
   	String meta = o.get("meta");
   	String name = o.get("name");

   	
            // get the view that would have been returned by the super
         View view = super.getView(position, convertView, parent);
        
         
         //SET IMAGEBUTTONS
	   ImageButton callButton = (ImageButton) view.findViewById(R.id.CallButton);	   
	   ImageButton disclosure = (ImageButton) view.findViewById(R.id.disclosure);
	   ImageButton vmarker = (ImageButton) view.findViewById(R.id.vmarker);
	   // convertView may carry a previous row's hidden marker, so each row starts with it shown.
	   vmarker.setEnabled(true);
	   vmarker.setAlpha(255);
	   
	      //Check for level and set accordingly
	   	if(level.equals("Free"))
	   	    {      
                     // Colours are ARGB: 0xf0 alpha is slightly translucent and 0xff is opaque.
                     // Each branch sets the background, call button and disclosure, because
                     // convertView may carry a previous row's state.
                     view.setBackgroundColor(0xf0aaaaaa);                   
                     callButton.setEnabled(true);
                     callButton.setAlpha(255);
                     disclosure.setAlpha(0);  
                     vmarker.setEnabled(false);
                     vmarker.setAlpha(0);
                  }
	   	else if(level.equals("TextAd"))
	   	    {      
             view.setBackgroundColor(0xffffff99);                   
             callButton.setEnabled(false);
             callButton.setAlpha(0);
             disclosure.setAlpha(0);                 
          }
                    
	   	else if(meta.equals("0"))
	   	    { 
               view.setBackgroundColor(0xfff1ffd9); 
               callButton.setEnabled(true);
               callButton.setAlpha(255);
               disclosure.setAlpha(255);              
            }
	   	else
	        {
	       view.setBackgroundColor(0xf0ffffff);
               callButton.setEnabled(true);
               callButton.setAlpha(255);
	           disclosure.setAlpha(255);	        
	        }


	   	//If no more results, default items
        if(name.equals("No More Results"))
              {
              // Runs after the level styling, so this row always loses its buttons whatever its
              // level.
              callButton.setEnabled(false);
              callButton.setAlpha(0);                    
              disclosure.setAlpha(0); 
              vmarker.setEnabled(false);
              vmarker.setAlpha(0);
              }
        
       //SET THE BACKGROUND COLOR FOR ORGANISATION HEADERS
       if (o.get("uid").equals("999997")) {
            callButton.setEnabled(false);
            callButton.setAlpha(0);                    
            disclosure.setAlpha(0); 
            view.setBackgroundColor(0xf0cccccc);               
            }
       if (o.get("uid").equals("999998")) {
         callButton.setEnabled(false);
         callButton.setAlpha(0);                    
         disclosure.setAlpha(0); 
         view.setBackgroundColor(0xf0cccccc);                     
         }
       
       // A row without vouchers hides the marker.
       if(vouchers == null || vouchers.equals("0"))
         {       
         vmarker.setEnabled(false);
         vmarker.setAlpha(0);
      }

       //tag every view of the row with its uid and phone number
       String[] anArray = {o.get("uid"), o.get("phone")};
              
       
       // Every child gets the same array, {uid, phone}, so a click on any view in the row, such as
       // the call button, can read both values through getTag.
       setViewTag(view, anArray);

      // return the view
         return view;
   }
   
   
   
   
   /**
    * Walks the whole view tree depth-first, replacing any tag already set on each view.
    */
   static void setViewTag(View view, Object tag) {
      
      // set tag to the main view
     
      view.setTag(tag);
            // if it's a viewgroup do it recursively
      if (view instanceof ViewGroup) {
         for (int i=0; i<((ViewGroup)view).getChildCount(); i++)
            setViewTag(((ViewGroup)view).getChildAt(i),tag);
         
         return;
      }      
   }
}
