package com.leo.leoadlib.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's own preferences: the time of the last config refresh and the loaded config. */
public class Prefs {
    private static final String FILE = "leoadlib_prefs";
    private static final String KEY_REFRESH_TIME = "last_refresh_time";
    private static final String KEY_CONFIG = "config";
    private final SharedPreferences sp;

    private Prefs(Context context) {
        sp = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static Prefs get(Context context) {
        return new Prefs(context.getApplicationContext());
    }

    public long getLastRefreshTime() {
        return sp.getLong(KEY_REFRESH_TIME, 0L);
    }

    public void saveRefreshTime(long time) {
        sp.edit().putLong(KEY_REFRESH_TIME, time).apply();
    }

    public String getConfig() {
        return sp.getString(KEY_CONFIG, null);
    }

    public void saveConfig(String config) {
        sp.edit().putString(KEY_CONFIG, config).apply();
    }
}
