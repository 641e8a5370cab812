package com.alverix.biglocalapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

/**
 * The arts tier page: fixed shortcut buttons. Each opens DetailsActivity with an arts listing's
 * id in "Value1", or ExtWebActivity with an address in "Value1" and a display name in "Value2".
 */
public class ArtsTierActivity extends Activity {

	private static final int[] BUTTONS = { R.id.ImageButton01, R.id.ImageButton02, R.id.ImageButton03,
			R.id.ImageButton04, R.id.ImageButton05, R.id.ImageButton06, R.id.ImageButton07, R.id.ImageButton08,
			R.id.ImageButton09, R.id.ImageButton10, R.id.ImageButton11, R.id.ImageButton12 };

	/** Per button: a listing id, or an address and a name. */
	private static final String[][] TARGETS = {
		{ "5130" }, { "5131" }, { "5132" }, { "5133" }, { "5134" }, { "5135" },
		{ "www.harrismuseum.example", "Harris Museum" },
		{ "www.chartertheatre.example", "Charter Theatre" },
		{ "www.guildhall.example", "Guild Hall" },
		{ "www.prestonartscentre.example", "Arts Centre" },
		{ "www.prestonplayhouse.example", "Playhouse" },
		{ "www.photogallery.example", "Photo Gallery" }
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.arts);

		for (int i = 0; i < BUTTONS.length; i++) {
			final String[] target = TARGETS[i];
			ImageButton button = (ImageButton) findViewById(BUTTONS[i]);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent myIntent = new Intent();
					if (target.length == 1) {
						myIntent.setClassName("com.alverix.biglocalapp", "com.alverix.biglocalapp.DetailsActivity");
						myIntent.putExtra("Value1", target[0]);
					} else {
						myIntent.setClassName("com.alverix.biglocalapp", "com.alverix.biglocalapp.ExtWebActivity");
						myIntent.putExtra("Value1", target[0]);
						myIntent.putExtra("Value2", target[1]);
					}
					startActivity(myIntent);
				}
			});
		}
	}
}
