package com.leo.wifi.toolbox.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.leo.wifi.WMApplication;

/**
 * The device's last known location.
 */
public class LocationTracker {

    private static final LocationTracker INSTANCE = new LocationTracker();

    public static LocationTracker getInstance() {
        return INSTANCE;
    }

    /**
     * The newest last-known fix of the enabled providers; null when there is none or the app may
     * not read the location.
     */
    public Location getLastLocation() {
        LocationManager lm = (LocationManager) WMApplication.getInstance()
                .getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return null;
        }
        Location best = null;
        try {
            for (String provider : lm.getProviders(true)) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }
}
