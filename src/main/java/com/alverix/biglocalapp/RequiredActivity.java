/*
 * Collects the user's name, email, phone and acceptance of terms before a voucher is claimed. The
 * form is prefilled from values saved earlier in preferences. On save, the checks must pass. The
 * details are then written back to preferences, a text message is sent in the background, and
 * `AdditionalActivity` starts with a subset of the incoming extras. The screen is wired up only
 * when the launching intent carries extras.
 */
package com.alverix.biglocalapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

public class RequiredActivity extends Activity {
	
	/**
	 * Details saved on an earlier visit, loaded by `getPrefs` and used only to prefill the form.
	 */
	String uName, uEmail, uPhone;
	Boolean uAccept;
	
	/**
	 * Copies of the incoming extras. Only `value1`, `value2`, `value3` and `value6` are passed on
	 * to the next screen, and `value1` also goes into the message as the voucher name.
	 */
	String value1;
	String value2;
	String value3;
	String value4;
	String value5;
	String value6;
	String value7;
	String value8;
	String value9;
	String value10;
	String value11;
	String value12;

	String area_name;
	String area;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.required_details);
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.header);
		
		// `getPrefs` must run before the prefill below, or the fields would be set from null
		// values.
		getPrefs();
		
		Bundle extras = getIntent().getExtras();
		// All form setup and button wiring sits inside this branch. Without extras the layout
		// still shows, but neither button reacts.
		if (extras != null) {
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
			value12 = extras.getString("Value12");
			
			
			EditText userName = (EditText) findViewById(R.id.username);
			EditText userEmail = (EditText) findViewById(R.id.useremail);
			EditText userPhone = (EditText) findViewById(R.id.userphone);
			CheckBox userAccept = (CheckBox) findViewById(R.id.checkBox1);
			
			userName.setText(uName);
			userEmail.setText(uEmail);
			userPhone.setText(uPhone);
			// `getPrefs` defaults `uAccept` to false, so a first-time user sees the box unchecked.
			userAccept.setChecked(uAccept);

			// Keeps the soft keyboard closed when the prefilled form first appears.
			this.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			
			Button saveButton = (Button) findViewById(R.id.saveButton);
			saveButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) { 
					EditText userName = (EditText) findViewById(R.id.username);	
					EditText userEmail = (EditText) findViewById(R.id.useremail);
					EditText userPhone = (EditText) findViewById(R.id.userphone);
					CheckBox userAccept = (CheckBox) findViewById(R.id.checkBox1);
					
					// The checks run in order, and only the first failure is shown. For example,
					// an unchecked box together with an empty name shows just the terms message.
					// Phone is never checked, and a name made of a single space passes the length
					// test.
					if (!userAccept.isChecked()) {
						validationError("You must accept the terms and conditions in order to save your details");
					} else if (userName.getText().toString().length() < 1) {
						validationError("You must enter your name in order to save your details");
					} else if (userEmail.getText().toString().length() < 1) {
						validationError("You must enter your email address in order to save your details");
					} else {
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("username", userName.getText().toString());
						editor.putString("useremail", userEmail.getText().toString());
						editor.putString("userphone", userPhone.getText().toString());
						editor.putBoolean("useraccept", userAccept.isChecked());
						// `commit` writes synchronously before the next screen starts, so a later
						// visit prefills these values.
						editor.commit();
						
						
						// The message uses the area from preferences and value12 from the incoming
						// extras. value12 is not forwarded to the next screen. It is sent on a worker
						// thread, as no network I/O may run on the main thread.
						final String request = ("Username: " + userName.getText().toString() + " \n" +
                                "Email: " + userEmail.getText().toString() + "\n" +
                                "Phone: " + userPhone.getText().toString() + "\n" +
                                "Area: " + area + "\n" +
                                "VoucherID: " + value12 + "\n" +
                                "Voucher Name: " + value1);                                
						new Thread() { public void run() { XMLfunctions.sendVouchers(request); } }.start();
                        
						Intent myIntent = new Intent();
						myIntent.setClassName("com.alverix.biglocalapp",
								"com.alverix.biglocalapp.AdditionalActivity");
						
						myIntent.putExtra("Value1", value1);
                        myIntent.putExtra("Value2", value2);
                        myIntent.putExtra("Value3", value3);
                        // `Value4`, `Value5` and `Value7` to `Value11` are sent as empty strings
                        // rather than copied from the incoming extras.
                        myIntent.putExtra("Value4", "");
                        myIntent.putExtra("Value5", "");
                        myIntent.putExtra("Value6", value6);
                        myIntent.putExtra("Value7", "");
                        myIntent.putExtra("Value8", "");  
                        myIntent.putExtra("Value9", "");
                        myIntent.putExtra("Value10", "");
                        myIntent.putExtra("Value11", "");
                        startActivity(myIntent);
					};
					

				}
				});
			
			Button exitButton = (Button) findViewById(R.id.exitButton);
			exitButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Leaves without saving anything typed into the form.
					finish();
				}
			});
			
		} // if extras
	} 
	
	
	private void getPrefs() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        uName = prefs.getString("username", "");
        uEmail = prefs.getString("useremail", "");
        uPhone = prefs.getString("userphone", "");
        uAccept = prefs.getBoolean("useraccept", false);
        area_name = prefs.getString("area_name", "");
		area = prefs.getString("area", "");
	}
	
	/**
	 * Shows `errorText` with a single Ok button that only dismisses the dialog; the form stays as
	 * it was.
	 */
	private void validationError(String errorText) {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setMessage(errorText);
		alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface arg0, int arg1) {
		}
		});
		alertbox.show();
	}
}
