package com.leo.leoadlib.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.leo.platformlib.tools.DeviceInfoUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Locale;

/**
 * Device and app facts for the bid requests, under the names this library calls them; the values
 * come from the platform library's DeviceInfoUtil.
 */
public final class DeviceInfo {
    public static String cachedAdvertisingId;

    private DeviceInfo() {
    }

    public static String fetchAdvertisingId(Context context) {
        String id = DeviceInfoUtil.getGoogleAdvertisingId(context);
        if (!TextUtils.isEmpty(id)) {
            cachedAdvertisingId = id;
        }
        return id;
    }

    public static String getAdvertisingId(Context context) {
        return TextUtils.isEmpty(cachedAdvertisingId) ? DeviceInfoUtil.googleAdvertisingId : cachedAdvertisingId;
    }

    public static String getCpuInfo() {
        return Build.HARDWARE + " " + TextUtils.join(",", Build.SUPPORTED_ABIS);
    }

    public static String getPackageName(Context context) {
        return DeviceInfoUtil.getPackageName(context);
    }

    public static String getAppName(Context context) {
        return DeviceInfoUtil.getAppName(context);
    }

    public static String getAppVersion(Context context) {
        return DeviceInfoUtil.getAppVersionName(context);
    }

    public static String getUserAgent() {
        return DeviceInfoUtil.getUserAgent();
    }

    public static String getIpAddress(Context context) {
        return DeviceInfoUtil.getLocalIpAddress();
    }

    public static double[] getLocation(Context context) {
        return DeviceInfoUtil.getLocation(context);
    }

    public static String getCountry(Context context) {
        return DeviceInfoUtil.getSimCountryCode(context);
    }

    public static String getDeviceId(Context context) {
        return DeviceInfoUtil.getDeviceId();
    }

    public static String getAndroidId(Context context) {
        return DeviceInfoUtil.getAndroidId(context);
    }

    public static String getMacAddress(Context context) {
        return DeviceInfoUtil.getMacAddress3(context);
    }

    public static String getCarrier(Context context) {
        return DeviceInfoUtil.getSimOperator2(context);
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return DeviceInfoUtil.getModel();
    }

    public static String getOsName() {
        return "Android";
    }

    public static String getOsVersion() {
        return DeviceInfoUtil.getOsVersion();
    }

    /** OpenRTB connection type: 0 unknown, 2 Wi-Fi, 3 cellular (generation unknown). */
    public static int getConnectionType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 3;
    }

    public static float getScreenDensity(Context context) {
        return DeviceInfoUtil.getDensity(context);
    }

    public static JSONObject getScreenSize(Context context) throws JSONException {
        return DeviceInfoUtil.getScreenSize(context);
    }

    public static int getOrientation(Context context) {
        return DeviceInfoUtil.getOrientation(context);
    }

    /** Package names of the installed apps that are not part of the system. */
    public static JSONArray getInstalledApps(Context context) {
        JSONArray apps = new JSONArray();
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo p : packages) {
            if (p.applicationInfo != null && (p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                apps.put(p.packageName);
            }
        }
        return apps;
    }
}
