package com.leo.platformlib.preference;

import android.content.Context;
import android.content.SharedPreferences;

/** The platform's preferences (request counters, no-fill counts, the cached source config). */
public class SPHelper {
    private static final String FILE = "leo_platformlib";
    private static SharedPreferences sp;

    public static void init(Context context) {
        sp = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static int getInt(String key, int def) {
        return sp == null ? def : sp.getInt(key, def);
    }

    public static void save(String key, int value) {
        if (sp != null) {
            sp.edit().putInt(key, value).apply();
        }
    }

    public static String getString(String key, String def) {
        return sp == null ? def : sp.getString(key, def);
    }

    public static void save(String key, String value) {
        if (sp != null) {
            sp.edit().putString(key, value).apply();
        }
    }

    public static void remove(String key) {
        if (sp != null) {
            sp.edit().remove(key).apply();
        }
    }
}
