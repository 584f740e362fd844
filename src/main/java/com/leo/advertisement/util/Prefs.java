package com.leo.advertisement.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preference file "leo_preference", where the app start writes the ad intervals.
 */
public class Prefs {

    static SharedPreferences get() {
        return AppContext.get().getSharedPreferences("leo_preference", Context.MODE_MULTI_PROCESS);
    }

    public static long getLong(String key, long def) {
        return get().getLong(key, def);
    }

    public static void putLong(String key, long value) {
        get().edit().putLong(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean def) {
        return get().getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        get().edit().putBoolean(key, value).commit();
    }
}
