/*
 * Fetches one page of directory listings for the chosen area and shows them as a list. Pages can
 * be moved with previous/next rows, re-sorted, dialled or opened. `startThread` runs the request
 * and XML parsing on a worker thread, storing the result in `doc` and a fresh `mylist`, then
 * signals `handler`. `handler` runs on the main thread, turns each DirectoryAdvertiser element
 * into a row map and installs a `SpecialAdapter`. Paging uses `offset` in steps of 10 plus two
 * sentinel rows whose uids, 999997 and 999998, `myClickHandler` recognises. Each fetch, including
 * one started by sorting or paging, replaces the whole list.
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ResultsActivity extends ListActivity {

    /**
     * Index of the first result requested, moved by 10 per page and sent to the server as
     * `value2`.
     */
    public int offset = 0;
    private String value1;
    private String value2;
    private String value3;
    private String value4;
    private String value5;
    private String value6;
    private String value7;
    private String value8;
    private String value9;
    private String value10;
    private String value11;
    /**
     * Device position read from the application at creation. When both are 0, the handler treats
     * it as no position and leaves distances blank.
     */
    double latitude;
    double longitude;
    String area_name;
    String area;
    /**
     * `doc` and `mylist` are written by the worker in `startThread` and read by `handler` once its
     * message arrives.
     */
    private Document doc;
    private NodeList nodes;
    private ArrayList<HashMap<String, String>> mylist;
    private ProgressDialog progDailog;

    /**
     * Created in a field initializer while the activity is built on the main thread, so
     * `handleMessage` runs there and may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any exception here, including a null doc after a failed fetch, clears the list, so
            // no earlier page is shown as this one, and tells the user.
            try {
                nodes = doc.getElementsByTagName("DirectoryAdvertiser");

                int thisResultCount = 0;

                // An offset of 10 or more means an earlier page exists. For example, at offset 20
                // a Previous Results row heads the list, and tapping it fetches from offset 10.
                if (offset >= 10) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("uid", "999997");
                    map.put("name", "Previous Results");
                    map.put("address", "");
                    map.put("phone", "");
                    map.put("distance", "");
                    map.put("level", "");
                    map.put("meta", "");
                    mylist.add(map);
                }

                for (int i = 0; i < nodes.getLength(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    Element e = (Element) nodes.item(i);
                    // Only the name and address go through `filterHTML`; the other fields are
                    // stored as the server sent them.
                    map.put("name", filterHTML(XMLfunctions.getValue(e, "name")));
                    map.put("address", filterHTML(XMLfunctions.getValue(e, "address1") + " " + XMLfunctions.getValue(e, "address3")));
                    map.put("phone", XMLfunctions.getValue(e, "telephone"));
                    map.put("level", XMLfunctions.getValue(e, "packageLevel"));

                    if (longitude == 0 && latitude == 0) {
                        map.put("distance", "");

                        // Free and TextAd entries get their package level as uid, which
                        // `myClickHandler` ignores, and a single-space distance.
                        if (XMLfunctions.getValue(e, "packageLevel").equals("Free") ||
                                XMLfunctions.getValue(e, "packageLevel").equals("TextAd")) {
                            map.put("distance", " ");
                            map.put("uid", XMLfunctions.getValue(e, "packageLevel"));
                        } else {
                            map.put("uid", XMLfunctions.getValue(e, "uid"));
                        }

                    } else {

                        if (XMLfunctions.getValue(e, "packageLevel").equals("Free") ||
                                XMLfunctions.getValue(e, "packageLevel").equals("TextAd")) {
                            map.put("distance", " ");
                            map.put("uid", XMLfunctions.getValue(e, "packageLevel"));
                        } else {
                            map.put("uid", XMLfunctions.getValue(e, "uid"));

                            // The distance is kept only if it parses below 300. "12.5 miles"
                            // becomes 12.5 and "12.5 miles" is stored. "450 miles" leaves the map
                            // without a distance entry, and so does text that fails to parse,
                            // because it stays at 99999.
                            String str = (XMLfunctions.getValue(e, "distance")).replace(" miles", "");
                            float distanceOut = 99999;
                            try {
                                distanceOut = Float.valueOf(str.trim()).floatValue();
                            }
                            catch (NumberFormatException nfe) {
                            }

                            if (distanceOut < 300) {
                                map.put("distance", XMLfunctions.getValue(e, "distance"));
                            }
                        }
                    }
                    map.put("meta", XMLfunctions.getValue(e, "meta"));
                    map.put("vouchers", XMLfunctions.getValue(e, "vouchers"));

                    // When value9 is "1", entries whose vouchers value is "0" are dropped, but still
                    // counted.
                    thisResultCount++;
                    // `value9` comes from the extras. Entries dropped by this filter still count
                    // towards `thisResultCount`.
                    if (!(value9.equals("1") && XMLfunctions.getValue(e, "vouchers").equals("0"))) {
                        mylist.add(map);
                    }

                }

                // The next page link needs a full page of 10 returned entries, whether or not the
                // voucher filter kept them. For example, with 10 returned and 2 dropped by the
                // filter, 8 are shown and the link is added.
                if (thisResultCount >= 10) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("uid", "999998");
                    map.put("name", "Show More Results");
                    map.put("address", "");
                    map.put("phone", "");
                    map.put("distance", "");
                    map.put("level", "");
                    map.put("meta", "");
                    mylist.add(map);
                }

                // Six keys are listed, but four view ids are given; how the rows are drawn is up
                // to `SpecialAdapter`.
                SpecialAdapter adapter = new SpecialAdapter(ResultsActivity.this, mylist,
                        R.layout.results, new String[]{"name", "address",
                        "phone", "distance", "level", "meta"},
                        new int[]{R.id.item_title, R.id.item_subtitle,
                                R.id.item_phone, R.id.item_distance});

                setListAdapter(adapter);

                ListView lv = getListView();
                lv.setTextFilterEnabled(true);
                lv.setItemsCanFocus(true);
            } catch (Exception e) {
                setListAdapter(null);
                Toast.makeText(ResultsActivity.this, XMLfunctions.UNAVAILABLE, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.categoryplaceholder);

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.header);

        // The position is read once, here; a later change in location does not reach this screen
        // until it is recreated.
        BLAApplication mApp = ((BLAApplication) getApplication());
        latitude = mApp.getLatitude();
        longitude = mApp.getLongitude();

        Bundle extras = getIntent().getExtras();
        // Preferences, the sort button and the first fetch are all set up only when extras are
        // present.
        if (extras != null) {
            getPrefs();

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

            // The incoming `Value7` and `Value8` are overwritten with the device position as text,
            // so the server receives "0.0" for both when there is no position.
            value8 = String.valueOf(longitude);
            value7 = String.valueOf(latitude);

            // The sort choice is offered only for a positive latitude.
            if (latitude > 0) {
                ImageButton sortButton = (ImageButton) findViewById(R.id.headerView3);
                sortButton.setImageResource(R.drawable.filter);
                sortButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(ResultsActivity.this);
                        builder.setMessage("How would you like to order the results?");
                        builder.setPositiveButton("Distance", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Sets the order sent as `value6` and refetches at the current
                                // `offset`.
                                value6 = "Distance";
                                startThread();
                            }
                        });

                        builder.setNegativeButton("Name", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                value6 = "Name";
                                startThread();
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                });
            }

            // With no network only a notice is shown; nothing is fetched and the list stays empty.
            if (isOnline()) {
                startThread();
            } else {
                AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
                alertbox.setMessage("This application needs an active network connection to run. Please connect to a network in order to continue.");
                alertbox
                        .setNeutralButton(
                                "Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0,
                                                        int arg1) {
                                    }
                                });
                alertbox.show();
            }
        }
    }

    public void startThread() {
        // The progress dialog is indeterminate and is dismissed by the worker after it has
        // signalled the handler.
        progDailog = ProgressDialog.show(ResultsActivity.this, "Big Local App",
                "searching...", true);
        Thread thread = new Thread() {
            public void run() {
                try {
                    // A fresh list is made before each fetch so that rows from the previous page
                    // are not kept; the handler appends to this list.
                    mylist = new ArrayList<HashMap<String, String>>();
                    // `value2` is refreshed from `offset` on every fetch, which is how paging
                    // clicks reach the request.
                    value2 = String.valueOf(offset);
                    // The area from preferences goes in the ninth argument, where `value9` would
                    // sit; `value9` is used only for the voucher filter in the handler.
                    String xml = XMLfunctions.getXML(value1, value2, value3, value4, value5, value6, value7, value8, area, value10, value11);
                    doc = XMLfunctions.XMLfromString(xml);

                } catch (Exception e) {
                    // On any failure `doc` becomes null, and the handler's catch then clears the
                    // list and shows the unavailable message.
                    doc = null;
                }
                // The message is sent whether the fetch worked or not, so the handler runs exactly
                // once per fetch.
                handler.sendEmptyMessage(0);
                progDailog.dismiss();
            }
        };
        thread.start();
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting also counts as online.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    public void myClickHandler(View v) {
        // Each row's view carries its tag; only the uid in index 0 and the telephone in index 1
        // are read here.
        String[] anArray = (String[]) v.getTag();

        //anArray[0] = uid
        //anArray[1] = telephone

        if (anArray[0].equals("999997")) {
            // The Previous Results row appears only when `offset` is at least 10, so stepping back
            // here cannot take `offset` below 0.
            offset = offset - 10;
            startThread();
        } else if (anArray[0].equals("999998")) {
            offset = offset + 10;
            startThread();
        } else if (anArray[0].equals("Free") || anArray[0].equals("TextAd")) {
            // do nothing
        } else {
            Intent myIntent = new Intent();
            // Any other uid is a real listing, and its uid opens the details screen.
            myIntent.setClassName("com.alverix.biglocalapp", "com.alverix.biglocalapp.DetailsActivity");
            myIntent.putExtra("Value1", anArray[0]);
            startActivity(myIntent);
        }
    }

    public void myCallHandler(View v) {
        String[] anArray = (String[]) v.getTag();

        // A value containing "www" is treated as a web address and opened in `ExtWebActivity`
        // instead of being dialled.
        if (anArray[1].contains("www")) {
            Intent myIntent = new Intent();
            myIntent.setClassName("com.alverix.biglocalapp", "com.alverix.biglocalapp.ExtWebActivity");
            myIntent.putExtra("Value1", anArray[1]);
            startActivity(myIntent);
        } else {
            try {
                // Any exception while starting the call falls back to opening the same text in
                // `ExtWebActivity`.
                Intent callIntent = new Intent(Intent.ACTION_CALL,
                        Uri.parse("tel:" + anArray[1]));
                startActivity(callIntent);
            } catch (Exception e) {
                Intent myIntent = new Intent();
                myIntent.setClassName("com.alverix.biglocalapp", "com.alverix.biglocalapp.ExtWebActivity");
                myIntent.putExtra("Value1", anArray[1]);
                startActivity(myIntent);
            }
        }
    }

    private void getPrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        area_name = prefs.getString("area_name", "");
        area = prefs.getString("area", "");
    }

    /**
     * Turns HTML character references in server text into characters using literal replacements
     * applied in sequence, so each rule sees the output of the ones before it. Some references map
     * to other characters: "&amp;" becomes "and", "&lt;" becomes "^", "&gt;" becomes "~" and
     * "&quot;" becomes "±".
     */
    private String filterHTML(String txt) {
        // Forms ending in a semicolon are replaced first. The bare forms further down would
        // otherwise match them and leave a stray ";". For example, "&#233;" is consumed whole
        // here.
        txt = txt.replace("&#163;", "\u00A3");
        txt = txt.replace("&#8364;", "\u20AC");
        txt = txt.replace("&#169;", "\u00A9");
        txt = txt.replace("&#174;", "\u00AE");

        txt = txt.replace("&#233;", "\u00E9");    // e accent
        txt = txt.replace("&#8230;", "\u2026");    // three dots
        txt = txt.replace("&#8212;", "\u2014");    // em dash
        txt = txt.replace("&#8211;", "\u2013");    // en dash

        txt = txt.replace("&#225;", "\u00E1");    // a     (U+00E1)
        txt = txt.replace("&#224;", "\u00E0");    // a          (U+00E0)
        txt = txt.replace("&#232;", "\u00E8");    // e               (U+00E8)
        txt = txt.replace("&#39;", "'");    // single quote
        txt = txt.replace("&#39;", "\u2019");    // apostrophe

        // Must run before the "&amp;" rule. Reversed, "&amp;nbsp;" would turn into "andnbsp;".
        txt = txt.replace("&amp;nbsp;", "\t");
        txt = txt.replace("&amp;", "and");
        txt = txt.replace("&lt;", "^");
        txt = txt.replace("&gt;", "~");
        txt = txt.replace("&quot;", "\u00B1");

        // Forms without a semicolon are matched as plain prefixes, after the semicolon forms
        // above. Their semicolon, where the text has one, is dropped first.
        txt = txt.replaceAll(XMLfunctions.LETTER_REFERENCE, "$1");
        txt = txt.replace("&#193", "\u00C1");    // A
        txt = txt.replace("&#225", "\u00E1");    // a
        txt = txt.replace("&#201", "\u00C9");    // E
        txt = txt.replace("&#233", "\u00E9");    // e

        txt = txt.replace("&#205", "\u00CD");    // I
        txt = txt.replace("&#237", "\u00ED");    // i
        txt = txt.replace("&#211", "\u00D3");    // O
        txt = txt.replace("&#243", "\u00F3");    // o
        txt = txt.replace("&#218", "\u00DA");    // U
        txt = txt.replace("&#250", "\u00FA");    // u
        txt = txt.replace("&#221", "\u00DD");    // Y
        txt = txt.replace("&#253", "\u00FD");    // y

        txt = txt.replace("&#192", "\u00C0");    // A
        txt = txt.replace("&#224", "\u00E0");    // a
        txt = txt.replace("&#200", "\u00C8");    // E
        txt = txt.replace("&#232", "\u00E8");    // e
        txt = txt.replace("&#204", "\u00CC");    // I
        txt = txt.replace("&#236", "\u00EC");    // i
        txt = txt.replace("&#210", "\u00D2");    // O
        txt = txt.replace("&#242", "\u00F2");    // o
        txt = txt.replace("&#217", "\u00D9");    // U
        txt = txt.replace("&#249", "\u00F9");    // u
        txt = txt.replace("&#7922", "\u1EF2");    // Y
        txt = txt.replace("&#7923", "\u1EF3");    // y

        txt = txt.replace("&#194", "\u00C2");    // A
        txt = txt.replace("&#226", "\u00E2");    // a
        txt = txt.replace("&#202", "\u00CA");    // E
        txt = txt.replace("&#234", "\u00EA");    // e
        txt = txt.replace("&#206", "\u00CE");    // I
        txt = txt.replace("&#238", "\u00EE");    // i
        txt = txt.replace("&#212", "\u00D4");    // O
        txt = txt.replace("&#244", "\u00F4");    // o
        txt = txt.replace("&#219", "\u00DB");    // U
        txt = txt.replace("&#251", "\u00FB");    // u
        txt = txt.replace("&#374", "\u0176");    // Y
        txt = txt.replace("&#375", "\u0177");    // y

        txt = txt.replace("&#196", "\u00C4");    // A
        txt = txt.replace("&#228", "\u00E4");    // a
        txt = txt.replace("&#203", "\u00CB");    // E
        txt = txt.replace("&#235", "\u00EB");    // e
        txt = txt.replace("&#207", "\u00CF");    // I
        txt = txt.replace("&#239", "\u00EF");    // i
        txt = txt.replace("&#214", "\u00D6");    // O
        txt = txt.replace("&#246", "\u00F6");    // o
        txt = txt.replace("&#220", "\u00DC");    // U
        txt = txt.replace("&#252", "\u00FC");    // u
        txt = txt.replace("&#159", "\u0178");    // Y
        txt = txt.replace("&#255", "\u00FF");    // y

        return txt;
    }
}
