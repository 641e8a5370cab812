package com.alverix.biglocalapp;

import android.app.Application;

/**
 * The application object. It keeps the last known position for every screen; both coordinates
 * read 0 while the position is unknown.
 */
public class BLAApplication extends Application {

	private double latitude = 0;
	private double longitude = 0;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
