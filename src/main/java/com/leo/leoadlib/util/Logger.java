package com.leo.leoadlib.util;

import android.util.Log;

import com.leo.leoadlib.MaxSdk;

/** Log output filtered by MaxSdk's debug level (android.util.Log priorities). */
public class Logger {
    public static void d(String tag, String msg) {
        if (MaxSdk.getDebugLevel() <= Log.DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (MaxSdk.getDebugLevel() <= Log.INFO) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (MaxSdk.getDebugLevel() <= Log.ERROR) {
            Log.e(tag, msg);
        }
    }
}
