/*
 * Loads one page of the town-guide site into a WebView, building the address from the page name in
 * "Value1", e.g. "about" gives ".../pages/about.html".
 */
package com.alverix.biglocalapp;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows one page of the town-guide site, named in "Value1" (about, privacy, terms).
 */
public class WebViewActivity extends Activity {

	WebView mWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);

		Bundle extras = getIntent().getExtras();
		// Without extras the layout shows but nothing is loaded.
		if (extras != null) {
			mWebView = (WebView) findViewById(R.id.webview);
			mWebView.getSettings().setJavaScriptEnabled(false);
			// Overview mode with a wide viewport zooms the page out to fit the screen width.
			mWebView.getSettings().setLoadWithOverviewMode(true);
			mWebView.getSettings().setUseWideViewPort(true);
			mWebView.loadUrl("http://master.townguide.example/pages/" + extras.getString("Value1") + ".html");
		}
	}
}
