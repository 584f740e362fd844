/*
 * Logging gate for the platform. Every level is suppressed unless the platform reports debug mode
 * when this class loads, and each level also compares a fixed level constant against its own
 * threshold. With the level at 3, error, debug and warning output pass the threshold.
 */
package com.leo.platformlib.tools;

import android.util.Log;

import com.leo.platformlib.LeoAdPlatform;

public class Debug {

	private static final String TAG = "";

	// 是否开启log
 	private static final boolean loggable = LeoAdPlatform.getDebugMode();

	// log等级
	private static final int DEBUGLEVEL = 3;

	public static void e(String tag, String msg) {
		if (DEBUGLEVEL > 0 && loggable) {
			Log.e(TAG, "[" + tag + "] " + msg);
		}
	}

	public static void d(String tag, String msg) {
		if (DEBUGLEVEL > 1 && loggable) {
			Log.d(TAG, "[" + tag + "] " + msg);
		}
	}

	public static void w(String tag, String msg) {
		if (DEBUGLEVEL > 2 && loggable) {
			Log.w(TAG, "[" + tag + "] " + msg);
		}
	}

	/**
	 * Info ignores the level constant and depends only on the debug-mode flag.
	 */
	public static void i(String tag, String msg) {
		if (loggable) {
			Log.i(TAG, "[" + tag + "] " + msg);
		}
	}

	public static void v(String tag, String msg) {
		if (DEBUGLEVEL > 4 && loggable) {
		}
	}
}
