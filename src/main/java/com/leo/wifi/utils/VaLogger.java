/*
 * Writes debug logcat lines under a fixed tag, and repeats the tag as a prefix to each message.
 */
package com.leo.wifi.utils;

import android.util.Log;

public class VaLogger {

	public static void log(String message) {
		Log.d("va_impl_logic", "va_impl_logic: " + message);
	}

}
