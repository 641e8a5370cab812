package com.alverix.biglocalapp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * Area rows. Every view of a row is tagged with {name, area}, which the screen's myClickHandler
 * and myCallHandler read, and the favourite button shows whether the area is a favourite.
 */
public class AreaAdapter extends SimpleAdapter {

	private Context context;

	public AreaAdapter(Context context, List<HashMap<String, String>> items, int resource, String[] from, int[] to) {
		super(context, items, resource, from, to);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		@SuppressWarnings("unchecked")
		HashMap<String, String> o = (HashMap<String, String>) getItem(position);
		View view = super.getView(position, convertView, parent);

		ImageButton favouriteButton = (ImageButton) view.findViewById(R.id.FavouriteButton);
		if (((AreaFavouritesActivity) context).isFavourite(o.get("name")) > 0) {
			favouriteButton.setImageResource(R.drawable.favremove);
		} else {
			favouriteButton.setImageResource(R.drawable.favadd);
		}

		SpecialAdapter.setViewTag(view, new String[] { o.get("name"), o.get("area") });
		return view;
	}
}
