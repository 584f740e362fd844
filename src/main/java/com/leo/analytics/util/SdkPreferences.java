/*
 * Stores SDK state in the app's default SharedPreferences through one lazily created shared
 * instance. This state includes check times, a configuration JSON string, a location and the
 * chosen API domain. Each value has a typed setter and getter under a fixed key. Getters return a
 * default when a key is unset, mostly 0 or an empty string, so 0 reads as "never recorded". Some
 * setters use commit, which writes synchronously; others use apply, which updates memory at once
 * but writes to disk in the background.
 */
package com.leo.analytics.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.leo.analytics.Tracker;

public final class SdkPreferences {

    /**
     * Holds the single shared instance, created on the first getInstance call.
     */
    private static SdkPreferences sInstance;
    private Tracker sdk;
    /**
     * This is the app-wide default preferences file, so any other code in the app using the
     * default file reads and writes the same store.
     */
    private SharedPreferences preferences;

    private SdkPreferences(Tracker sdk) {
        this.sdk = sdk;
        preferences = PreferenceManager.getDefaultSharedPreferences(sdk.getContext());
    }

    /**
     * The Tracker passed on the first call fixes the Context used for storage, and the argument is
     * ignored on every later call.
     */
    public static SdkPreferences getInstance(Tracker sdk) {
        if (sInstance == null) {
            sInstance = new SdkPreferences(sdk);
        }
        return sInstance;
    }

    // ##################### start known keys #####################
    private static final String LAST_CHECK_CONFIG = "_leo_analytics_sdk_last_check_config";
    /**
     * Every key begins with "_leo_analytics" so it stays apart from the app's own entries in the
     * same default preferences file.
     */
    private static final String CONFIGURATION = "_leo_analytics_sdk_configuration";

    private static final String LAST_CHECK_DEVICE_INFO = "_leo_analytics_sdk_last_check_deviceinfo";

    private static final String LAST_SHOW = "_leo_analytics_sdk_last_show";
    private static final String LAST_HIDE = "_leo_analytics_sdk_last_hide";

    private static final String LAST_PATCH_UPLOAD = "_leo_analytics_sdk_last_patch_upload";

    private static final String LOCATION = "_leo_analytics_sdk_location";
    private static final String DIAODU = "_leo_analytics_sdk_diaodu";
    private static final String DIAODU_QUANZHONG = "_leo_analytics_sdk_diaodu_quanzhong";
    private static final String DIAODU_OVERFITMS_TWODAY = "_leo_analytics_sdk_diaodu_overfitms_twoday";

    private static final String LAST_CHECK_DOMAIN_TIME = "_leo_analytics_last_check_domain_time";
    private static final String CHOOSEN_DOMAIN = "_leo_analytics_choosen_domain";

    private static final String BG_UPDATE_CHECK_TIME = "_leo_analytics_bg_update_check_time";

    /**
     * commit blocks until the value is written to disk.
     */
    public final void setLastCheckConfig(long time) {
        preferences.edit().putLong(LAST_CHECK_CONFIG, time).commit();
    }

    /**
     * apply returns before the disk write, so a configuration saved just before the process dies
     * may not persist.
     */
    public final void setConfiguration(String json) {
        preferences.edit().putString(CONFIGURATION, json).apply();
    }

    /**
     * Stored as an int day count, the same unit that FileUtil.getEpochDay returns.
     */
    public final void setLastCheckDeviceInfo(int epochDay) {
        preferences.edit().putInt(LAST_CHECK_DEVICE_INFO, epochDay).commit();
    }

    public final void setLastShow(long time) {
        preferences.edit().putLong(LAST_SHOW, time).commit();
    }

    public final void setLastHide(long time) {
        Tracker.logVerbose("PreferenceHelper", "setLastHide = " + time);
        preferences.edit().putLong(LAST_HIDE, time).commit();
    }

    public final void setLastPatchUpload(int epochDay) {
        preferences.edit().putInt(LAST_PATCH_UPLOAD, epochDay).commit();
    }

    public final void setLocation(String location) {
        preferences.edit().putString(LOCATION, location).commit();
    }

    public final void setDiaodu(String diaodu) {
        preferences.edit().putString(DIAODU, diaodu).apply();
    }

    public final void setDiaoduQuanzhong(String diaodu) {
        preferences.edit().putString(DIAODU_QUANZHONG, diaodu).apply();
    }

    public final void setOverfitMsTwoday(int overfitTimes) {
        preferences.edit().putInt(DIAODU_OVERFITMS_TWODAY, overfitTimes).commit();
    }

    /**
     * Unlike the long timestamps above, this time is kept as an int.
     */
    public final void setLastCheckDomainTime(int t) {
        preferences.edit().putInt(LAST_CHECK_DOMAIN_TIME, t).commit();
    }

    public final void setChosenDomain(String domain) {
        preferences.edit().putString(CHOOSEN_DOMAIN, domain).commit();
    }

    public final void setBgUpdateCheckTime(long time) {
        preferences.edit().putLong(BG_UPDATE_CHECK_TIME, time).commit();
    }

    public final long getLastCheckConfig() {
        return preferences.getLong(LAST_CHECK_CONFIG, 0);
    }

    public final String getConfiguration() {
        return preferences.getString(CONFIGURATION, "");
    }

    public final int getLastCheckDeviceInfo() {
        return preferences.getInt(LAST_CHECK_DEVICE_INFO, 0);
    }

    public final long getLastShow() {
        return preferences.getLong(LAST_SHOW, 0L);
    }

    public final long getLastHide() {
        return preferences.getLong(LAST_HIDE, 0L);
    }

    public final int getLastPatchUpload() {
        return preferences.getInt(LAST_PATCH_UPLOAD, 0);
    }

    public final String getLocation() {
        return preferences.getString(LOCATION, "");
    }

    public final String getDiaodu() {
        // When unset, the literal "190-140" is returned unchanged.
        return preferences.getString(DIAODU, "190-140");
    }

    public final String getDiaoduQuanzhong() {
        // When unset, this comma-separated default string is returned.
        return preferences.getString(DIAODU_QUANZHONG, "cn_6,us_6,gb_8");
    }

    public final int getOverfitMsTwoday() { return preferences.getInt(DIAODU_OVERFITMS_TWODAY, 0); }

    public final int getLastCheckDomainTime() {
        return preferences.getInt(LAST_CHECK_DOMAIN_TIME, 0);
    }

    public final String getChosenDomain() {
        // When no domain has been stored, the default is the last entry of
        // NetworkConstants.apiDomains.
        return preferences.getString(CHOOSEN_DOMAIN, "api.stats-service.example");
    }

    public final long getBgUpdateCheckTime() {
        return preferences.getLong(BG_UPDATE_CHECK_TIME, 0);
    }
    // ##################### end known keys #####################
}
