/*
 * Asks every enabled provider for its cached fix and keeps the newest one, without requesting a
 * new fix.
 */
package com.bratadex.MobileTool;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the device's last known position from the enabled location providers.
 */
public class LocationUtils {
	private LocationManager lm;

	public LocationUtils(Context context) {
		lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	// Latitude of the newest last-known fix; 0 when there is none or location is not allowed.
	public double getLatitude() {
		Location best = null;
		try {
			for (String provider : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(provider);
				// The newest fix by time wins; for example, a network fix from a minute ago beats
				// a GPS fix from an hour ago.
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			}
		} catch (SecurityException e) {
		}
		return best == null ? 0 : best.getLatitude();
	}
}
