/*
 * Shows a grid of image buttons, and each tap opens another screen of the app by class name,
 * passing one string under "Value1". Buttons one and two always open the details screen with a
 * fixed value. Buttons nine to twelve choose their target from the iconSet field when tapped, so
 * each handler reads the field at that moment rather than when the listener was made. onCreate
 * inflates the layout before any view lookup, then calls fadeIn, which blanks the four switchable
 * buttons and animates them in. fadeOut plays the matching fade-out on those same four buttons.
 */
package com.alverix.biglocalapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;

public class CouncilTierActivity extends Activity {

	EditText mEdit;
	/**
	 * Selects which of three destination sets buttons nine to twelve use. fadeIn and those four
	 * click handlers test it only for 1, 2 or 3, so any other value matches no branch.
	 */
	int iconSet = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // The layout must be set first, because every findViewById below, and in fadeIn, searches
	    // this content view.
	    setContentView(R.layout.council);
	    
	    ImageButton buttonOne = (ImageButton)findViewById(R.id.ImageButton01);
	    ImageButton buttonTwo = (ImageButton)findViewById(R.id.ImageButton02);
	    ImageButton buttonNine = (ImageButton)findViewById(R.id.ImageButton09);
	    ImageButton buttonTen = (ImageButton)findViewById(R.id.ImageButton10);
	    ImageButton buttonEleven = (ImageButton)findViewById(R.id.ImageButton11);
	    ImageButton buttonTwelve = (ImageButton)findViewById(R.id.ImageButton12);
		
	    // Called here so the four switchable buttons fade in as the screen first appears.
	    fadeIn();
		
	    
	    buttonOne.setOnClickListener(new View.OnClickListener() {
		   	public void onClick(View v) {
			 	Intent myIntent = new Intent();
				// The target is named by package and full class name, so renaming or moving that
				// activity means changing this string, and the same string in every other handler
				// in this class.
				myIntent.setClassName("com.alverix.biglocalapp", "com.alverix.biglocalapp.DetailsActivity");
	            myIntent.putExtra("Value1", "77");
	            
	    		startActivity(myIntent);
	        }
		});  
		
		buttonTwo.setOnClickListener(new View.OnClickListener() {
			   	public void onClick(View v) {
				 	Intent myIntent = new Intent();
					myIntent.setClassName("com.alverix.biglocalapp", "com.alverix.biglocalapp.DetailsActivity");
		            myIntent.putExtra("Value1", "76");
		            
		    		startActivity(myIntent);
		        }
			});
		
		buttonNine.setOnClickListener(new View.OnClickListener() {
			   	public void onClick(View v) {
				 	Intent myIntent = new Intent();
				 	
				 	// Set 1 sends this button to the web screen with an address in "Value1" and a
				 	// display name in "Value2", the two extras ExtWebActivity reads. Sets 2 and 3
				 	// open the details screen with a single value string instead.
				 	if (iconSet == 1) {
				 		myIntent.setClassName("com.alverix.biglocalapp", "com.alverix.biglocalapp.ExtWebActivity");
						myIntent.putExtra("Value1", "m.waterstones.com");
						myIntent.putExtra("Value2", "Waterstones");
				 	} else if (iconSet == 2) {
				 		myIntent.setClassName("com.alverix.biglocalapp", "com.alverix.biglocalapp.DetailsActivity");
			            myIntent.putExtra("Value1", "264");
				 	} else if (iconSet == 3) {
				 		myIntent.setClassName("com.alverix.biglocalapp", "com.alverix.biglocalapp.DetailsActivity");
			            myIntent.putExtra("Value1", "66");
				 	}
		            
		    		startActivity(myIntent);
		        }
			});
		
		buttonTen.setOnClickListener(new View.OnClickListener() {
			   	public void onClick(View v) {
				 	Intent myIntent = new Intent();
				 	
				 	if (iconSet == 1) {
				 		myIntent.setClassName("com.alverix.biglocalapp", "com.alverix.biglocalapp.ExtWebActivity");
						myIntent.putExtra("Value1", "www.dominos.co.uk/m/iphone/");
						myIntent.putExtra("Value2", "Dominos");
				 	} else if (iconSet == 2) {
				 		myIntent.setClassName("com.alverix.biglocalapp", "com.alverix.biglocalapp.DetailsActivity");
			            myIntent.putExtra("Value1", "81");
				 	} else if (iconSet == 3) {
				 		myIntent.setClassName("com.alverix.biglocalapp", "com.alverix.biglocalapp.DetailsActivity");
			            myIntent.putExtra("Value1", "64");
				 	}
		            
		    		startActivity(myIntent);
		        }
			});
		
		buttonEleven.setOnClickListener(new View.OnClickListener() {
			   	public void onClick(View v) {
				 	Intent myIntent = new Intent();
				 	
				 	// Unlike buttons nine and ten, this button opens the details screen under all
				 	// three sets; only the "Value1" string changes, for example "179" under set 1
				 	// and "63" under set 3.
				 	if (iconSet == 1) {
				 		myIntent.setClassName("com.alverix.biglocalapp", "com.alverix.biglocalapp.DetailsActivity");
			            myIntent.putExtra("Value1", "179");
				 	} else if (iconSet == 2) {
				 		myIntent.setClassName("com.alverix.biglocalapp", "com.alverix.biglocalapp.DetailsActivity");
			            myIntent.putExtra("Value1", "67");
				 	} else if (iconSet == 3) {
				 		myIntent.setClassName("com.alverix.biglocalapp", "com.alverix.biglocalapp.DetailsActivity");
			            myIntent.putExtra("Value1", "63");
				 	}
		            
		    		startActivity(myIntent);
		        }
			});
		
		buttonTwelve.setOnClickListener(new View.OnClickListener() {
			   	public void onClick(View v) {
				 	Intent myIntent = new Intent();
				 	
				 	if (iconSet == 1) {
				 		myIntent.setClassName("com.alverix.biglocalapp", "com.alverix.biglocalapp.DetailsActivity");
			            myIntent.putExtra("Value1", "177");
				 	} else if (iconSet == 2) {
				 		myIntent.setClassName("com.alverix.biglocalapp", "com.alverix.biglocalapp.DetailsActivity");
			            myIntent.putExtra("Value1", "84");
				 	} else if (iconSet == 3) {
				 		myIntent.setClassName("com.alverix.biglocalapp", "com.alverix.biglocalapp.DetailsActivity");
			            myIntent.putExtra("Value1", "79");
				 	}
		            
		    		startActivity(myIntent);
		        }
			});
	}

	/**
	 * Looks the four switchable buttons up again instead of keeping references from onCreate, so
	 * it works whenever it is called after setContentView. Every iconSet branch assigns the same
	 * blank drawable, so the images do not differ by set; only the click targets do.
	 */
	public void fadeIn() {
		ImageButton buttonNine = (ImageButton)findViewById(R.id.ImageButton09);
	    ImageButton buttonTen = (ImageButton)findViewById(R.id.ImageButton10);
	    ImageButton buttonEleven = (ImageButton)findViewById(R.id.ImageButton11);
	    ImageButton buttonTwelve = (ImageButton)findViewById(R.id.ImageButton12);
	    
	    if (iconSet == 1) {
			buttonNine.setImageResource(R.drawable.blank);
			buttonTen.setImageResource(R.drawable.blank);
			buttonEleven.setImageResource(R.drawable.blank);
			buttonTwelve.setImageResource(R.drawable.blank);
		} else if (iconSet == 2) {
			buttonNine.setImageResource(R.drawable.blank);
			buttonTen.setImageResource(R.drawable.blank);
			buttonEleven.setImageResource(R.drawable.blank);
			buttonTwelve.setImageResource(R.drawable.blank);
		} else if (iconSet == 3) {
			buttonNine.setImageResource(R.drawable.blank);
			buttonTen.setImageResource(R.drawable.blank);
			buttonEleven.setImageResource(R.drawable.blank);
			buttonTwelve.setImageResource(R.drawable.blank);
		}
		
		// One Animation object is loaded and shared by all four buttons, so they fade in together
		// with the same timing.
		Animation fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		buttonNine.startAnimation(fadeInAnimation);
		buttonTen.startAnimation(fadeInAnimation);
		buttonEleven.startAnimation(fadeInAnimation);
		buttonTwelve.startAnimation(fadeInAnimation);
	}
	
	/**
	 * Plays the fade_out animation on the same four buttons without changing their images.
	 */
	public void fadeOut() {
		ImageButton buttonNine = (ImageButton)findViewById(R.id.ImageButton09);
	    ImageButton buttonTen = (ImageButton)findViewById(R.id.ImageButton10);
	    ImageButton buttonEleven = (ImageButton)findViewById(R.id.ImageButton11);
	    ImageButton buttonTwelve = (ImageButton)findViewById(R.id.ImageButton12);
	    
		Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		buttonNine.startAnimation(fadeOutAnimation);
		buttonTen.startAnimation(fadeOutAnimation);
		buttonEleven.startAnimation(fadeOutAnimation);	
		buttonTwelve.startAnimation(fadeOutAnimation);
	}
}
