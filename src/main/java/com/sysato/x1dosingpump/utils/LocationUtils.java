package com.sysato.x1dosingpump.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

public class LocationUtils {

    /**
     * The last known location of the best enabled provider for criteria, or null when no provider
     * is enabled or none has a fix yet.
     */
    public static Location getBestLocation(Context context, Criteria criteria) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider = manager.getBestProvider(criteria, true);
        if (provider == null) {
            return null;
        }
        return manager.getLastKnownLocation(provider);
    }
}
