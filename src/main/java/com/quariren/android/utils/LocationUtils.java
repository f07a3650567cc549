/*
 * Returns the last cached location fix, or null when none is available or the lookup fails.
 */
package com.quariren.android.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import com.crashlytics.android.Crashlytics;

public class LocationUtils {
	@SuppressWarnings("unused")
	public static Location getLastKnownLocation(Context c) {
		Location loc = null;
		
		try {
            LocationManager mLocationManager = (LocationManager)c.getSystemService(Context.LOCATION_SERVICE);
            
            // The best enabled provider may have no cached fix, so the network provider is tried
            // next if it is enabled.
            String provider = mLocationManager.getBestProvider(new Criteria(), true);
            loc = mLocationManager.getLastKnownLocation(provider);

            if (loc == null) {
                if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    loc = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            }

		} catch (Exception e) {
			// Errors, such as a missing location permission, are reported to Crashlytics and leave
			// the result null.
			e.printStackTrace();
            Crashlytics.logException(e);
		}

		return loc;
	}
}
