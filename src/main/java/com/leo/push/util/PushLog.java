/*
 * Filters log output by comparing CloudPushHelper.getPushMode() with the android.util.Log priority
 * constants, then writes under one fixed tag with the caller's tag prefixed to the message.
 */
package com.leo.push.util;

import android.util.Log;

import com.leo.push.CloudPushHelper;

public final class PushLog {
    private static String TAG = "PushSdk";

    public static void logError(String tag, String msg) {
        // A message prints only when the mode is at or below its level, so mode 3 (DEBUG) prints
        // debug and error messages but not verbose ones.
        if (CloudPushHelper.getPushMode() <= Log.ERROR) {
            Log.e(TAG, tag + ":" + msg);
        }
    }

    public static void logError(String tag, String msg, Exception e) {
        if (CloudPushHelper.getPushMode() <= Log.ERROR) {
            Log.e(TAG, tag + ":" + msg, e);
        }
    }

    public static void logDebug(String tag, String msg) {
        if (CloudPushHelper.getPushMode() <= Log.DEBUG) {
            Log.d(TAG, tag + ":" + msg);
        }
    }

    public static void logVerbose(String tag, String msg) {
        if (CloudPushHelper.getPushMode() <= Log.VERBOSE) {
            Log.v(TAG, tag + ":" + msg);
        }
    }
}
