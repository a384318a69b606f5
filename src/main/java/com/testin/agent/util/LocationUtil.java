package com.testin.agent.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known location; 0 when there is none or no location permission.
 */
public class LocationUtil {
	private static LocationUtil instance;
	private double longitude = 0;
	private double latitude = 0;

	/** Refreshes the location from the newest last known fix of the enabled providers. */
	public static synchronized LocationUtil getInstance(Context ctx) {
		// Created lazily under the class lock; every call refreshes and returns the same instance.
		if (instance == null)
			instance = new LocationUtil();
		try {
			LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
			Location best = null;
			// Only enabled providers are asked; the fix with the newest getTime wins, and with no
			// fix at all the previous coordinates stay.
			for (String provider : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime()))
					best = l;
			}
			if (best != null) {
				instance.longitude = best.getLongitude();
				instance.latitude = best.getLatitude();
			}
		} catch (Exception e) {
			// no LocationManager or no permission: keep the last values
		}
		return instance;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}
}
