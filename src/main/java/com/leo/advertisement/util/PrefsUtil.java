package com.leo.advertisement.util;

/**
 * Overloaded form of {@link Prefs}, on the same file.
 */
public class PrefsUtil {

    public static long get(String key, long def) {
        return Prefs.getLong(key, def);
    }

    public static boolean get(String key, boolean def) {
        return Prefs.getBoolean(key, def);
    }

    public static void put(String key, long value) {
        Prefs.putLong(key, value);
    }

    public static void put(String key, boolean value) {
        Prefs.putBoolean(key, value);
    }
}
