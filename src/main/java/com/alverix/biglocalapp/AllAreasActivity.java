package com.alverix.biglocalapp;

import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Every area from the master web service. Choosing an area and the favourite button work as on
 * the favourite areas list.
 */
public class AllAreasActivity extends AreaFavouritesActivity {

	/** Fetches the areas on a worker thread, as no network I/O may run on the main thread. */
	@Override
	public void query() {
		new Thread() { public void run() {
		final ArrayList<HashMap<String, String>> areas = new ArrayList<HashMap<String, String>>();
		Document doc = XMLfunctions.XMLfromString(XMLfunctions.getAreas());
		if (doc != null) {
			NodeList nodes = doc.getElementsByTagName("Area");
			for (int i = 0; i < nodes.getLength(); i++) {
				Element e = (Element) nodes.item(i);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("name", XMLfunctions.getValue(e, "name"));
				map.put("area", XMLfunctions.getValue(e, "area"));
				areas.add(map);
			}
		}
		runOnUiThread(new Runnable() { public void run() {
		setListAdapter(new AreaAdapter(AllAreasActivity.this, areas, R.layout.arearesults, new String[] { "name" }, new int[] { R.id.item_title }));
		ListView lv = getListView();
		lv.setTextFilterEnabled(true);
		lv.setItemsCanFocus(true);
		} });
		} }.start();
	}
}
