/*
 * Edits the user's name, email, phone and terms acceptance, which are stored in shared preferences
 * under four keys. onCreate loads the stored values into the form and wires three buttons: save
 * validates the form and writes all four keys before closing, clear writes empty values and false
 * before closing, and exit closes without writing.
 */
package com.alverix.biglocalapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

public class PersonalDetailsActivity extends Activity {
    
	/**
	 * Filled by getPrefs before the form is; these are empty strings and false when nothing has
	 * been saved.
	 */
	String uName;
	String uEmail;
	String uPhone;
	Boolean uAccept;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        
		setContentView(R.layout.customer_details);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.header);
		
		getPrefs();
		
		final EditText userName = (EditText) findViewById(R.id.username);
		final EditText userEmail = (EditText) findViewById(R.id.useremail);
		final EditText userPhone = (EditText) findViewById(R.id.userphone);
		final CheckBox userAccept = (CheckBox) findViewById(R.id.checkBox1);
		
		userName.setText(uName);
		userEmail.setText(uEmail);
		userPhone.setText(uPhone);
		// uAccept comes from getBoolean with a false default, so unboxing it here always has a
		// value.
		userAccept.setChecked(uAccept);
		
		// Keeps the soft keyboard hidden when the form opens, even if a text field takes focus.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// Save Button
		Button saveButton = (Button) findViewById(R.id.saveButton);
    	saveButton.setOnClickListener(new View.OnClickListener() {
    		// Checks run in order (terms, name, then email) and stop at the first failure, so with
    		// the box unticked and the name empty only the terms message shows. Phone is not
    		// checked and may be empty.
    		public void onClick(View v) {
    		
    			// Validate
    			if (userAccept.isChecked() == false) {
    				validationError("You must accept the terms and conditions in order to save your details");
    			} else if (userName.getText().toString().length() < 1) {
    				validationError("You must enter your name in order to save your details");
    			} else if (userEmail.getText().toString().length() < 1) {
    				validationError("You must enter your email address in order to save your details");
    			} else {    				
    				// All four keys are written in one edit, and commit runs before finish, so the
    				// stored values are in place when the screen closes.
    				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		        	SharedPreferences.Editor editor = prefs.edit();
		        	editor.putString("username", userName.getText().toString());
		        	editor.putString("useremail", userEmail.getText().toString());
		        	editor.putString("userphone", userPhone.getText().toString());
		        	editor.putBoolean("useraccept", userAccept.isChecked());
		        	editor.commit();
		        	finish();
    			}	    			 
    		}
    	});
    	
    	// Clear Button
    	Button clearButton = (Button) findViewById(R.id.clearButton);
    	clearButton.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			// Clear resets the four keys to the same defaults getPrefs uses, so the next open
    			// shows an empty, unticked form.
    			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	        	SharedPreferences.Editor editor = prefs.edit();
	        	editor.putString("username", "");
	        	editor.putString("useremail", "");
	        	editor.putString("userphone", "");
	        	editor.putBoolean("useraccept", false);
	        	editor.commit();
	        	Toast.makeText(PersonalDetailsActivity.this, "Personal Details Removed", Toast.LENGTH_SHORT).show();
	        	finish();
    		}
    	});
    	
    	// Exit Button
    	Button exitButton = (Button) findViewById(R.id.exitButton);
    	exitButton.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			finish();
    		}
    	});
	}
	
	private void getPrefs() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        uName = prefs.getString("username", "");
        uEmail = prefs.getString("useremail", "");
        uPhone = prefs.getString("userphone", "");
        uAccept = prefs.getBoolean("useraccept", false);
	}

	/**
	 * Shows the message in a dialog whose Ok button only closes it; the form stays open with the
	 * user's input.
	 */
	private void validationError(String message) {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setMessage(message);
		alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		alertbox.show();
	}
	
}  // End PersonalDetails Activity
