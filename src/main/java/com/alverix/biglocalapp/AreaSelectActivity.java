/*
 * Builds a two-tab host for choosing an area: the first tab runs AllAreasActivity with every area
 * from the web service, the second runs AreaFavouritesActivity with the stored favourites. Each
 * tab's content is an explicit intent, so the host starts that activity inside its tab.
 */
package com.alverix.biglocalapp;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;

/**
 * Area selection: a tab of every area the web service serves, and a tab of the favourite areas.
 */
public class AreaSelectActivity extends TabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.areaselect);

		Resources res = getResources();
		TabHost tabHost = getTabHost();
		TabHost.TabSpec spec;
		Intent intent;

		intent = new Intent().setClass(this, AllAreasActivity.class);
		// The tags "Areas" and "Favourites" are how the tests' tabIntent finds each tab.
		spec = tabHost.newTabSpec("Areas").setIndicator("Areas", res.getDrawable(R.drawable.areas)).setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, AreaFavouritesActivity.class);
		spec = tabHost.newTabSpec("Favourites").setIndicator("Favourites", res.getDrawable(R.drawable.areafavourites_icon)).setContent(intent);
		tabHost.addTab(spec);

		// Tab 0 is the first added, so the screen opens on the full area list.
		tabHost.setCurrentTab(0);
	}
}
