/*
 * Static helpers that query Android system services: one reports whether the active network is
 * both connected and available, the other reads the power manager's screen state and falls back to
 * false when that lookup throws.
 */
package com.leo.advertisement.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.util.Log;

/**
 * Device util
 *
 */
public class DeviceUtil {

    /**
     * whether network is available
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated like having no active network, so the method
        // returns false instead of throwing.
        NetworkInfo networkInfo = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        // All three checks must pass; a null NetworkInfo short-circuits to false.
        return networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable();
    }

    /**
     * 当前屏幕是否点亮
     */
    public static boolean isScreenOn2(Context context) {
        boolean isScreenOn = false;
        try {
            // A null service or a failed cast throws here; the catch keeps the default false.
            isScreenOn = ((PowerManager)context.getSystemService(Context.POWER_SERVICE)).isScreenOn();
        } catch (Exception e) {
            Log.e("DeviceUtil", "error when get screen state:" + e.getMessage());
        }
        return isScreenOn;
    }


}
