package com.leo.wifi.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.leo.wifi.WMApplication;

/**
 * What the device and its Android version allow.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * Before Lollipop getRunningTasks lists other apps' tasks; from Lollipop on it shows only the
     * caller's own, so the foreground app has to be detected another way.
     */
    public static boolean canGetRunningTasks() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    /** A device without a phone radio, so without mobile data. */
    public static boolean isWifiOnlyDevice() {
        TelephonyManager tm = (TelephonyManager) WMApplication.getInstance()
                .getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * A toast-type window needs no overlay permission from KitKat up to Nougat; before and after,
     * the float window has to be a system alert window.
     */
    public static boolean useToastWindow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1;
    }
}
