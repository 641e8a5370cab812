/*
 * Shows one directory listing. onCreate reads the listing key from the intent extras and, when a
 * network is up, calls startThread, which fetches the listing's XML on a worker thread, unescapes
 * its entities, parses it into doc and messages handler. The handler runs on the main thread: it
 * fills the text views, copies the listing's values into the activity's fields, starts the logo
 * download, records the visit in the recents table and wires the buttons, whose listeners later
 * read those fields. Favourites and recents are SQLite tables reached through DataBaseHelper and
 * keyed by the listing uid and the area, which getPrefs reads from the default shared preferences
 * before the fetch.
 */
package com.alverix.biglocalapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DetailsActivity extends Activity {
	/**
	 * area is the subdomain used in image URLs and the database key; area_name is only sent with
	 * analytics events. gps is set in onCreate, and only when the intent carries extras.
	 */
	String area, area_name; Double appLat, appLon; Boolean gps;
	public String imageArray;
	private ProgressDialog progDailog;
	public NodeList nodes;
	Bitmap bmImg;
	private Document doc;
	private String uid;
	private String telephoneNo;
	public String additional;
    private String name;
    private String about;
    private String website;
    private String category;
    private String category1;
    private String category2;
	private String latitude;
	private String longitude;
	private String value1;
	private String level;
	private String vouchers;
	private String smallLogo;
	private String silverHeader;
	private String silverText;
	private String goldHeader;
	private String goldSubHeader;
	private String goldImage1;
	private String goldImage2;
	private String goldImage3;
	private String additionalGoldDelimited;
	private ImageView imView;
	/**
	 * Built with no looper argument, so it handles messages on the thread that created the
	 * activity, which is the main thread. Any exception in the body, including a null doc after a
	 * failed fetch, ends in the XMLfunctions.UNAVAILABLE toast, and no later button is wired.
	 */
	private Handler handler = new Handler() {
		@Override public void handleMessage(Message msg) {
			try {
			// Only the first DirectoryAdvertiser element is read; any others are ignored.
			NodeList nodes = doc.getElementsByTagName("DirectoryAdvertiser");
			Element e = (Element)nodes.item(0);
			TextView textView1 = (TextView)findViewById(R.id.nameText);
			textView1.setText(XMLfunctions.getValue(e, "name"));
			TextView textView2 = (TextView)findViewById(R.id.address1Text);
			textView2.setText(XMLfunctions.getValue(e, "address1"));
			TextView textView3 = (TextView)findViewById(R.id.address2Text);
			textView3.setText(XMLfunctions.getValue(e, "address3"));
			TextView textView4 = (TextView)findViewById(R.id.address3Text);
			textView4.setText(XMLfunctions.getValue(e, "address4") + " " + XMLfunctions.getValue(e, "postcode"));
			TextView textView5 = (TextView)findViewById(R.id.phoneText);
			textView5.setText(XMLfunctions.getValue(e, "telephone"));
			TextView textView6 = (TextView)findViewById(R.id.aboutHeader);
			String aboutHead = XMLfunctions.getValue(e, "aboutheader");
			// An empty aboutheader falls back to the listing name as the heading.
			if (aboutHead.length() < 1) {
				textView6.setText(XMLfunctions.getValue(e, "name"));
			} else {
				textView6.setText(XMLfunctions.getValue(e, "aboutheader"));
			};
			TextView textView7 = (TextView)findViewById(R.id.aboutText);
			textView7.setText(XMLfunctions.getValue(e, "about"));

			
			name = XMLfunctions.getValue(e, "name");
			uid = XMLfunctions.getValue(e, "uid");
			about = XMLfunctions.getValue(e, "about");
	        // The tel: scheme is stored with the number so that both call buttons can parse
	        // telephoneNo straight into an ACTION_CALL Uri.
	        telephoneNo = "tel:" + XMLfunctions.getValue(e, "telephone");
	        category = XMLfunctions.getValue(e, "category");
	        category1 = XMLfunctions.getValue(e, "category1");
	        category2 = XMLfunctions.getValue(e, "category2");
	        latitude = XMLfunctions.getValue(e, "latitude");
	        longitude = XMLfunctions.getValue(e, "longitude");
	        level = XMLfunctions.getValue(e, "packageLevel");
	        additional = XMLfunctions.getValue(e, "additional");
	        goldHeader = XMLfunctions.getValue(e, "goldheader");
	        goldSubHeader = XMLfunctions.getValue(e, "goldsubheader");
	        silverHeader = XMLfunctions.getValue(e, "additionalheader");
	        silverText = XMLfunctions.getValue(e, "additional");
	        // A comma-separated list of Silver images; More Info uses it only when it splits into
	        // exactly three parts.
	        imageArray = XMLfunctions.getValue(e, "silverimage");
	        goldImage1 = XMLfunctions.getValue(e, "goldimage1");
	        goldImage2 = XMLfunctions.getValue(e, "goldimage2");
	        goldImage3 = XMLfunctions.getValue(e, "goldimage3");
 	        // Joins the twenty goldNcontent values in order with "|", giving nineteen separators
 	        // even when every value is empty. GoldListActivity therefore receives a string whose
 	        // Nth field is item N.
 	        additionalGoldDelimited = XMLfunctions.getValue(e,"gold1content")+"|"+XMLfunctions.getValue(e,"gold2content")+"|"+XMLfunctions.getValue(e,"gold3content")+"|"+XMLfunctions.getValue(e,"gold4content")+"|"+XMLfunctions.getValue(e,"gold5content")+"|"+XMLfunctions.getValue(e,"gold6content")+"|"+XMLfunctions.getValue(e,"gold7content")+"|"+XMLfunctions.getValue(e,"gold8content")+"|"+XMLfunctions.getValue(e,"gold9content")+"|"+XMLfunctions.getValue(e,"gold10content")+"|"+XMLfunctions.getValue(e,"gold11content")+"|"+XMLfunctions.getValue(e,"gold12content")+"|"+XMLfunctions.getValue(e,"gold13content")+"|"+XMLfunctions.getValue(e,"gold14content")+"|"+XMLfunctions.getValue(e,"gold15content")+"|"+XMLfunctions.getValue(e,"gold16content")+"|"+XMLfunctions.getValue(e,"gold17content")+"|"+XMLfunctions.getValue(e,"gold18content")+"|"+XMLfunctions.getValue(e,"gold19content")+"|"+XMLfunctions.getValue(e,"gold20content");
	        vouchers = XMLfunctions.getValue(e, "vouchers");
	        smallLogo = XMLfunctions.getValue(e, "small_logo");
	        //Free Listing Cancels Out Most Entries
	        if (level.equals("Free")) {textView1.setText("");textView2.setText("");textView3.setText("");textView4.setText("");};
	        
	        //Flurry
	        Map<String, String> articleParams = new HashMap<String, String>();
	        // Each analytics event in this class sends the same three parameters: name, uid and
	        // area name.
	        articleParams.put("Name", name);
	        articleParams.put("UID", uid);
	        articleParams.put("Area", area_name);
	    	FlurryAgent.logEvent("Details Activity", articleParams);
			
			website = XMLfunctions.getValue(e, "website");
				        
			imView = (ImageView) findViewById(R.id.imageView2);
			// A logo value shorter than three characters is treated as absent, and the area's
			// placeholder image is loaded instead.
			if (smallLogo.length() < 3)	{
				downloadFile("http://"+area+".biglocalapp.com/images/comprofiler/comingsoon.jpg");
			} else {
				//CODE TO CHECK FOR SCREEN RESOLUTION
				String densityUrl = "drawable-xhdpi/";
				// densityUrl stays xhdpi for any density not matched below, such as DENSITY_XHIGH.
				// It only feeds the check that gives the image view a 280 by 200 minimum size; the
				// download URL does not include it.
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				switch(metrics.densityDpi){
				case DisplayMetrics.DENSITY_HIGH:
				    densityUrl = "drawable-hdpi/";
				    break;
				case DisplayMetrics.DENSITY_MEDIUM:
				    densityUrl = "drawable-mdpi/";
				    break;
				case DisplayMetrics.DENSITY_LOW:
				    densityUrl = "drawable-ldpi/";
				    break;
				}
				if (densityUrl.contains("drawable-xhdpi/")) { imView.setMinimumWidth(280); imView.setMinimumHeight(200); };
				// The thumbnail is fetched as "tn" followed by the logo file name.
				downloadFile("http://"+area+".biglocalapp.com/images/comprofiler/tn"+smallLogo);
				}
			
			//Recents List Function
			try {
				// A failure while recording the recent visit is logged and swallowed, so the
				// buttons below are still wired.
				addRecents(); } catch(Exception e2) { Log.e("ERROR", "ERROR IN CODE:"+e2.toString()); };
			
	        ImageButton callButton = (ImageButton)findViewById(R.id.CallButton);	        
	        	callButton.setOnClickListener(new OnClickListener() {
		        	public void onClick(View v) {
		        		// ACTION_CALL places the call directly rather than opening the dialer,
		        		// which requires the CALL_PHONE permission.
		        		Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(telephoneNo));
		        		startActivity(callIntent);
		        	}
	        	});
	        	
	        //Add Share Button Function
	        ImageButton shareButton = (ImageButton)findViewById(R.id.shareButton);	        
        	shareButton.setOnClickListener(new OnClickListener() {
	        	public void onClick(View v) {
	    			Intent i = new Intent(Intent.ACTION_SEND);
	    			i.setType("text/plain");
	    			i.putExtra(Intent.EXTRA_SUBJECT, name);
	    			i.putExtra(Intent.EXTRA_TEXT, about + " http://" + website);
	    			try {
	    			    startActivity(Intent.createChooser(i, "Share to..."));
	    			} catch (ActivityNotFoundException ex) {
	    			    Toast.makeText(DetailsActivity.this, "There are no sharing clients installed.", Toast.LENGTH_SHORT).show();
	    			}		        		

	        	}
        	});

        	//Add More Info Button Function
	        ImageButton moreButton = (ImageButton)findViewById(R.id.MoreButton);	
			//	Check For Free and Bronze status and disable buttons, except for cinema listings
	        if (!(category.contains("Cinemas") || category1.contains("Cinemas") || (category2.contains("Cinemas") && website.length() > 0))) {
	        	if (level.equals("Bronze") || level.equals("Free")) {
				moreButton.setEnabled(false);
				moreButton.setImageResource(R.drawable.noinfo);
			}};
			moreButton.setOnClickListener(new OnClickListener() {
	        	public void onClick(View v) {			
	        		//Flurry
		        	Map<String, String> articleParams = new HashMap<String, String>();
			        articleParams.put("Name", name);
			        articleParams.put("UID", uid);
			        articleParams.put("Area", area_name);
	        		FlurryAgent.logEvent("More Info Button Activity", articleParams);
			        
			        boolean goldItems = true; 
			        // A gold header that contains a run of nineteen commas is taken to mean the
			        // listing has no gold items.
			        if (goldHeader.contains(",,,,,,,,,,,,,,,,,,,")) {
			        	goldItems = false; 
			        	} //Check For No Gold Items
			        
			        // Free matches none of these branches, and a Bronze listing that is not a
			        // cinema matches no inner branch, so in both cases a click only logs the
			        // event.
			        if (level.equals("Bronze")) {
			        	if (category.contains("Cinemas") || category1.contains("Cinemas") || (category2.contains("Cinemas") && goldItems == false)) {
			        	// Sites containing "odeon" open in an external browser, and the missing
			        	// scheme is written back into website, so later clicks and the web bar
			        	// also see it. Other sites open in ExtWebActivity with the name as a
			        	// second extra.
			        	if (website.contains("odeon")) {
				        	  	if (!website.contains("http")) {website = "http://"+website;}
				                Intent webIntent = new Intent(Intent.ACTION_VIEW, 
				                Uri.parse(website)); 
				                startActivity(webIntent);
			        	} else {
			        	  Intent myIntent = new Intent();
			        	  myIntent.setClassName("com.alverix.biglocalapp","com.alverix.biglocalapp.ExtWebActivity");
			        	  myIntent.putExtra("Value1", website);
			        	  myIntent.putExtra("Value2", name);
			        	  startActivity(myIntent);			  
			        	}
			        }} else if (level.equals("Silver")) {
			        	Intent myIntent = new Intent();
			        	myIntent.setClassName("com.alverix.biglocalapp","com.alverix.biglocalapp.AdditionalActivity");
			        	myIntent.putExtra("Value1", silverHeader);
			        	myIntent.putExtra("Value2", silverText);
			        	// Splitting with limit -1 keeps trailing empty parts. For example,
			        	// "a.jpg,b.jpg," gives three parts, the last empty, and takes the first
			        	// branch, while "a.jpg" gives one part and falls back to the small logo.
			        	String[] imageArray1 = commaSeparatedStringToStringArray(imageArray);
			        	if (imageArray1.length == 3) {
				        	myIntent.putExtra("Value3", imageArray1[0]);
				        	myIntent.putExtra("Value4", imageArray1[1]);
				        	myIntent.putExtra("Value5", imageArray1[2]);
			        	} else {
			        		myIntent.putExtra("Value3", smallLogo);
			        		myIntent.putExtra("Value4", "");
			        		myIntent.putExtra("Value5", "");
			        	}
			        	// Turns the ^, ~ and ± placeholders made in startThread back into markup
			        	// characters. Value2 was already given the text before this step; only
			        	// Value6 gets the restored text. Overwriting the field makes repeat clicks
			        	// find nothing left to replace.
			        	silverText = silverText.replace("^", "<");
			        	silverText = silverText.replace("~", ">");
			        	silverText = silverText.replace("±", "'");
			        	myIntent.putExtra("Value6", silverText);
			        	myIntent.putExtra("Value7", telephoneNo);
			        	myIntent.putExtra("Value8", latitude);
			        	myIntent.putExtra("Value9", longitude);
			        	myIntent.putExtra("Value10", website);
			        	myIntent.putExtra("Value11", smallLogo);
			        	startActivity(myIntent);	
			        } else if (level.equals("Gold") || level.equals("Gold+") || level.equals("Platinum"))  {
			        	Intent myIntent = new Intent();
			        	myIntent.setClassName("com.alverix.biglocalapp","com.alverix.biglocalapp.GoldListActivity");
			        	myIntent.putExtra("Value1", goldHeader);
			        	myIntent.putExtra("Value2", goldSubHeader);
			        	myIntent.putExtra("Value3", goldImage1);
			        	myIntent.putExtra("Value4", goldImage2);
			        	myIntent.putExtra("Value5", goldImage3);
			        	myIntent.putExtra("Value6", additionalGoldDelimited);
			        	myIntent.putExtra("Value7", telephoneNo);
			        	myIntent.putExtra("Value8", latitude);
			        	myIntent.putExtra("Value9", longitude);
			        	myIntent.putExtra("Value10", website);
			        	myIntent.putExtra("Value11", smallLogo);
			        	startActivity(myIntent);	
			        }
	        	}
        	});
			
        	//Add Vouchers Button Function
	        ImageButton vouchersButton = (ImageButton)findViewById(R.id.VouchersButton);
				// Only the exact string "0" disables the button; an empty or other value leaves it
				// enabled.
				if (vouchers.equals("0")) {
					vouchersButton.setEnabled(false);
					vouchersButton.setImageResource(R.drawable.novouchersinfo);
				}
			vouchersButton.setOnClickListener(new OnClickListener() {
	        	public void onClick(View v) {
	        		//Flurry
		        	Map<String, String> articleParams = new HashMap<String, String>();
			        articleParams.put("Name", name);
			        articleParams.put("UID", uid);
			        articleParams.put("Area", area_name);
	        		FlurryAgent.logEvent("Vouchers Button Activity", articleParams);
			       
			        Intent myIntent = new Intent();
		        	myIntent.setClassName("com.alverix.biglocalapp","com.alverix.biglocalapp.VouchersInfo");
		        	// VouchersInfo receives only the uid and looks up the vouchers itself.
		        	myIntent.putExtra("Value1", uid);
		        	startActivity(myIntent);
	        	}
        	});
			
        	//Add Favourites Button Function
	        ImageButton favouritesButton = (ImageButton)findViewById(R.id.headerView3);	        
	        favouritesButton.setImageResource(R.drawable.favadd);
	        // Each isFavourite call opens and closes the database on the main thread.
	        if (isFavourite()) {
	        	favouritesButton.setImageResource(R.drawable.favremove);
	        } else {
	        	favouritesButton.setImageResource(R.drawable.favadd);
	        }
	        
	        favouritesButton.setOnClickListener(new OnClickListener() {
	        	public void onClick(View v) {
	        		// addToFavourites toggles the row. The icon is then set from a fresh query, so
	        		// it shows the stored state rather than assuming the toggle worked.
	        		addToFavourites();
	        		ImageButton favouritesButton = (ImageButton)findViewById(R.id.headerView3);	
	    			favouritesButton.setImageResource(R.drawable.favadd);
	    			boolean fav = isFavourite();
	    			if (fav) {
	    				favouritesButton.setImageResource(R.drawable.favremove);
	    			} else {
	    				favouritesButton.setImageResource(R.drawable.favadd);
	    			}
	        	}
	        });
	        
        	//Add Call Button Function
	        Button callBarButton = (Button)findViewById(R.id.callBarButton);	        
	        callBarButton.setOnClickListener(new OnClickListener() {
	        	public void onClick(View v) {
	        		Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(telephoneNo));
	        		startActivity(callIntent);
	        	}
	        });
	        
	        //Add Map Button Function
	        Button mapBarButton = (Button)findViewById(R.id.mapBarButton);	        
	        mapBarButton.setOnClickListener(new OnClickListener() {
	        	public void onClick(View v) {	
	        		// Opens the web map centred on the listing's stored coordinates.
	        		String uri = "http://maps.google.com/?ie=UTF8&ll="+latitude+","+longitude;
	        		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
	        	}
	        });
	        
	        //Add Directions Button Function
	        Button dirBarButton = (Button)findViewById(R.id.dirBarButton);	        
	        dirBarButton.setOnClickListener(new OnClickListener() {
	        	public void onClick(View v) {	
	        		// gps is unboxed here. Directions start from the application's last position,
	        		// which onCreate treats as unknown when either coordinate is 0.0.
	        		if (gps == true) {
        			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
        			Uri.parse("http://maps.google.com/maps?saddr="+appLat+","+appLon+"&daddr="+latitude+","+longitude));
        			startActivity(intent);
	        		} else {
	        			Toast.makeText(DetailsActivity.this, "Sorry, we can't locate your start position", Toast.LENGTH_LONG).show();
	        		}
	        	}
	        });
	        
	        //Add Web Link Function
	        Button webBarButton = (Button)findViewById(R.id.webBarButton);	        
	        webBarButton.setOnClickListener(new OnClickListener() {
	        	public void onClick(View v) {
	        		// Unlike the More Info path, only the address is passed to ExtWebActivity,
	        		// with no name extra.
	        		if (website != null && website.length() > 0) {
	        	  Intent myIntent = new Intent();
	        	  myIntent.setClassName("com.alverix.biglocalapp","com.alverix.biglocalapp.ExtWebActivity");
	        	  myIntent.putExtra("Value1", website);
	        	  startActivity(myIntent);	
	        		} else {
	        			Toast.makeText(DetailsActivity.this, "Sorry, we don't have the website info yet", Toast.LENGTH_LONG).show();
	        		}
	        	}
	        });
			
			} catch (Exception e) { Toast.makeText(DetailsActivity.this, XMLfunctions.UNAVAILABLE, Toast.LENGTH_SHORT).show(); }
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
    	// requestWindowFeature must run before setContentView, and setFeatureInt after it, or the
    	// custom title layout is not applied.
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.details);
        //Header bar
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.header);
		// Grab the intent values
		Bundle extras = getIntent().getExtras();	
		//do if not null...
		if(extras !=null)
		{
			// Current location
			appLat = ((BLAApplication)this.getApplication()).getLatitude();
			appLon = ((BLAApplication)this.getApplication()).getLongitude();
			// A coordinate of exactly 0.0 on either axis counts as no fix.
			if (appLat != 0.0 && appLon != 0.0) {
			gps = true;
			} else {
				gps = false;
			}
			// Value1 is the listing key that XMLfunctions.getUID fetches with the area.
			value1 = extras.getString("Value1");
			if(isOnline())
	        {
	            // Offline, only the alert is shown: the handler never runs, so the layout stays
	            // empty and no button gets a listener.
	            startThread();
	        } 
	        else {
	        	// inform the user about the network problem
	        	AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
	        	alertbox.setMessage("This application needs an active network connection to run. Please connect to a network in order to continue.");
	        		alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() 
	        		{
	        		public void onClick(DialogInterface arg0, int arg1) 
	        		{
	        		}
	        		});
	        	alertbox.show();
	        }
		};
	}
	
	//Function To Download The Small Logo Into The Image View
	void downloadFile(final String fileUrl1)
    {
        // Reads the whole image on a worker thread, as no network I/O may run on the main thread,
        // and hands it to imView there, so imView must be assigned before this is called.
        new Thread() { public void run() {
        // Connection and read errors only print a stack trace and leave the image view unchanged.
        URL myFileUrl = null;          

        try {
                 myFileUrl= new URL(fileUrl1);
        } catch (MalformedURLException e) {
                 e.printStackTrace();
        }
        
        try {
                 HttpURLConnection conn= (HttpURLConnection)myFileUrl.openConnection();
                 conn.setDoInput(true);
                 conn.connect();
                 InputStream is = conn.getInputStream();
 
                 // decodeStream returns null when the bytes are not an image, and passing null to
                 // setImageBitmap clears the view. bmImg is written here and read on the UI
                 // thread.
                 bmImg = BitmapFactory.decodeStream(is);
                 is.close();
                 conn.disconnect();
                 runOnUiThread(new Runnable() { public void run() { imView.setImageBitmap(bmImg); } });
        } catch (IOException e) {
                 e.printStackTrace();
        }
        } }.start();
}
	
	public void startThread() {
		// The dialog is indeterminate and not cancelable, and it is dismissed from the worker
		// thread after the message is posted.
		progDailog= ProgressDialog.show(this, "Big Local App", "getting data...", true);
        new Thread() {
    		public void run() {
    			try { 
	    			// Must run before the fetch: getUID needs area, and the handler later uses
	    			// area and area_name.
	    			getPrefs();
	    			String xml = XMLfunctions.getUID(value1, area);
	    			// The longer "&amp;#..." forms must be replaced before the bare "&amp;" rule,
	    			// which would otherwise turn "&amp;#163;" into "and#163;". Escaped markup
	    			// becomes the placeholders ^, ~ and ±, which the Silver branch of the More
	    			// Info button turns back into <, > and an apostrophe.
	    			xml = xml.replaceAll(XMLfunctions.LETTER_REFERENCE, "$1");
	    			// The replacements apply in this order to the whole string. The "&amp;" forms
	    			// come first, then "&amp;nbsp;" becomes a tab, and "&lt;", "&gt;" and "&quot;"
	    			// become placeholders. The bare numeric references are matched without their
	    			// semicolon.
	    			xml = xml.replace("&amp;#163;","£").replace("&amp;#8364;","€").replace("&amp;#169;","©").replace("&amp;#174;","®").replace("&amp;#233;","é").replace("&amp;#8230;","…").replace("&amp;#8212;","—").replace("&amp;#8211;","–").replace("&amp;#225;","á").replace("&amp;#224;","à").replace("&amp;#232;","è").replace("&amp;#39;","'").replace("&amp;#39;","’").replace("&amp;nbsp;","	").replace("&amp;","and").replace("&lt;","^").replace("&gt;","~").replace("&quot;","±").replace("&#193","Á").replace("&#225","á").replace("&#201","É").replace("&#233","é").replace("&#205","Í").replace("&#237","í").replace("&#211","Ó").replace("&#243","ó").replace("&#218","Ú").replace("&#250","ú").replace("&#221","Ý").replace("&#253","ý").replace("&#192","À").replace("&#224","à").replace("&#200","È").replace("&#232","è").replace("&#204","Ì").replace("&#236","ì").replace("&#210","Ò").replace("&#242","ò").replace("&#217","Ù").replace("&#249","ù").replace("&#7922","Ỳ").replace("&#7923","ỳ").replace("&#194","Â").replace("&#226","â").replace("&#202","Ê").replace("&#234","ê").replace("&#206","Î").replace("&#238","î").replace("&#212","Ô").replace("&#244","ô").replace("&#219","Û").replace("&#251","û").replace("&#374","Ŷ").replace("&#375","ŷ").replace("&#196","Ä").replace("&#228","ä").replace("&#203","Ë").replace("&#235","ë").replace("&#207","Ï").replace("&#239","ï").replace("&#214","Ö").replace("&#246","ö").replace("&#220","Ü").replace("&#252","ü").replace("&#159","Ÿ").replace("&#255","ÿ");
	    			// If parsing throws, the catch leaves doc unchanged, which is null on the
	    			// first load.
	    			doc = XMLfunctions.XMLfromString(xml);
    			} catch(Exception e) {};
    			// Sent whether or not the fetch and parse succeeded. With doc still null, the
    			// handler's catch-all tells the user and the screen keeps its empty layout.
    			handler.sendEmptyMessage(0);
    			progDailog.dismiss();
    		}
    	}.start();
	}
	
	/**
	 * Splits on commas not preceded by escapeChar and then removes the escape before each kept
	 * comma. A regex-special escape is backslashed first. With a backslash as escapeChar, "a\,b,c"
	 * gives "a,b" and "c", and limit -1 keeps trailing empty parts.
	 */
	public static String[] commaDelimitedListToStringArray(String str, String escapeChar) {
		String regularExpressionSpecialChars = "/.*+?|()[]{}\\";
		String escapedEscapeChar = escapeChar;
		if(regularExpressionSpecialChars.indexOf(escapeChar) != -1){   
			escapedEscapeChar = "\\" + escapeChar;  
			}
		String[] temp = str.split("(?<!" + escapedEscapeChar + "),",-1);
		String[] result = new String[temp.length];
		for(int i=0; i < temp.length; i++) {
			result[i] = temp[i].replaceAll(escapedEscapeChar + ",", ",");   
			} 
		return result;
	}
	
	/**
	 * The pattern is a literal comma, and limit -1 keeps trailing empty parts. An empty string
	 * gives one empty element.
	 */
	private String[] commaSeparatedStringToStringArray(String aString) {	
		return aString.split("\\,",-1);
	}
	
	   public boolean isOnline() {
	        ConnectivityManager cm =
	            (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo netInfo = cm.getActiveNetworkInfo();
	        // A network that is still connecting already counts as online.
	        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
	            return true;
	        }
	        return false;
	    }
	   
	   //FAVOURITES SQLITE CODE BLOCK
	   public boolean isFavourite() {
			// Each call builds, opens and closes its own helper. An IOException from
			// createDataBase is rethrown as an Error, which ends the app rather than being caught
			// by the handler.
			DataBaseHelper myDbHelper = new DataBaseHelper(this);
		 	try { 
 			myDbHelper.createDataBase();
 		} catch (IOException ioe) {
 			throw new Error("Unable to create database"); };
 		try {
 			myDbHelper.openDataBase();
 		}	catch(SQLException sqle){
 			throw sqle; };
		SQLiteDatabase db = myDbHelper.getWritableDatabase();
		String xsql = "SELECT COUNT(*) FROM ZFAVOURITES WHERE _id = ? AND ZSECAREA = ?";
		SQLiteStatement xstatement = db.compileStatement(xsql);
		DatabaseUtils.bindObjectToProgram(xstatement, 1, uid);
		DatabaseUtils.bindObjectToProgram(xstatement, 2, area);
		long count = xstatement.simpleQueryForLong();
		xstatement.close();
		myDbHelper.close();
		// Only a count of exactly one counts as a favourite; zero rows, or two rows for the same
		// uid and area, give false.
		if(count == 1){
			return true;
		} else {
			return false;
		}

	   }
	   
	   public void addToFavourites() {		   
			DataBaseHelper myDbHelper = new DataBaseHelper(this);
		 	try { 
 			myDbHelper.createDataBase();
 		} catch (IOException ioe) {
 			throw new Error("Unable to create database"); };
 		try {
 			myDbHelper.openDataBase();
 		}	catch(SQLException sqle){
 			throw sqle; };
		SQLiteDatabase db = myDbHelper.getWritableDatabase();
		//Next order number
		String sql = "SELECT IFNULL(MAX(ZSECORDER), 0) FROM ZFAVOURITES";
		SQLiteStatement statement = db.compileStatement(sql);
		// The next position is one above the highest, e.g. orders 2 and 7 give 8, so the new
		// favourite sorts first even after deletes.
		long i = statement.simpleQueryForLong() + 1;
		
		String xsql = "SELECT COUNT(*) FROM ZFAVOURITES WHERE _id = ? AND ZSECAREA = ?";
		SQLiteStatement xstatement = db.compileStatement(xsql);
		DatabaseUtils.bindObjectToProgram(xstatement, 1, uid);
		DatabaseUtils.bindObjectToProgram(xstatement, 2, area);
		long count = xstatement.simpleQueryForLong();

		if(count == 1){
			// Deletes by uid alone, so rows for this uid in any area are removed.
			db.execSQL("DELETE FROM ZFAVOURITES WHERE _id = ?", new Object[] { uid });
		} else {
		// The values are bound rather than concatenated, so apostrophes in the name need no
		// stripping here.
		db.execSQL("INSERT INTO ZFAVOURITES (_id, ZACTIVE, ZSECORDER, ZSECNAME, ZSECAREA) VALUES (?, 1, ?, ?, ?);", new Object[] { uid, i, name, area });
		}
		//Clean up
		myDbHelper.close();
		
	   };
	   
	   public void addRecents() {	
		   // The uid "999999" is never recorded as a recent visit.
		   if (uid.equals("999999")) {} else {
		   getPrefs();
			DataBaseHelper myDbHelper = new DataBaseHelper(this);
		 	try { 
 			myDbHelper.createDataBase();
 		} catch (IOException ioe) {
 			throw new Error("Unable to create database"); };
 		try {
 			myDbHelper.openDataBase();
 		}	catch(SQLException sqle){
 			throw sqle; };
		SQLiteDatabase db = myDbHelper.getWritableDatabase();
		//Next order number
		String sql = "SELECT IFNULL(MAX(ZSECORDER) + 1, 10000) FROM ZRECENTS";
		SQLiteStatement statement = db.compileStatement(sql);
		// Order values start at 10000 and each is one above the highest, even after deletes. For
		// example, a highest stored order of 10002 gives 10003, which is also the new row's _id.
		long i = statement.simpleQueryForLong();
		//Strip apostrophes
		String name2 = name.replace("'", "");
		String area2 = area.replace("'", "");		
		String xsql = "SELECT COUNT(*) FROM ZRECENTS WHERE Z_OPT = ? AND ZSECAREA = ?";
		SQLiteStatement xstatement = db.compileStatement(xsql);
		DatabaseUtils.bindObjectToProgram(xstatement, 1, uid);
		DatabaseUtils.bindObjectToProgram(xstatement, 2, area2);
		long count = xstatement.simpleQueryForLong();

		if(count == 1){
			// A revisit gets the new highest order, which moves it to the front. The row's area is
			// rewritten with the unstripped value, and the row is matched on Z_OPT, which holds
			// the uid.
			db.execSQL("UPDATE ZRECENTS SET ZSECORDER = ?, ZSECAREA = ? WHERE Z_OPT = ?", new Object[] { i, area, uid });
			myDbHelper.close();
		} else {
		// The new row uses i both as its _id and as its order.
		db.execSQL("INSERT INTO ZRECENTS (_id, ZACTIVE, ZSECORDER, Z_OPT, ZSECNAME, ZSECAREA) VALUES (?, 1, ?, ?, ?, ?);", new Object[] { i, i, uid, name2, area2 });
		myDbHelper.close();
		}
		//Clean up
		myDbHelper.close();
		   };
	   }
	   
	  /**
	   * An overload, not an override of Object.hashCode, because of its parameters; it hashes the
	   * concatenation, so ("a", 1) hashes "a1".
	   */
	  public int hashCode(String myString, int myInteger) {
	    return (myString + myInteger).hashCode();
	  }
	  
	  //Get Preferences
	  private void getPrefs() {
	      // Both values default to an empty string when unset, and an empty area then flows into
	      // the image host and the database keys.
	      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	      area_name = prefs.getString("area_name", "");
	      area = prefs.getString("area","");
	}
}
