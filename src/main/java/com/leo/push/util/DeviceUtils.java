/*
 * Static, stateless helpers that read device state through a passed Context: display density, the
 * clock, secure settings, installed packages, connectivity, the SIM country and this app's version
 * name.
 */
package com.leo.push.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;

public final class DeviceUtils {

	public static int dpToPx(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel for positive values: 10 dp at
		// density 2.625 gives 26.25 + 0.5 = 26.75, which is returned as 26.
		int px = (int) (dp * scale + 0.5f);
		return px;
	}

	public static int daysSinceEpoch() {
		// Returns whole UTC days, truncated by integer division, so 1.5 days of milliseconds
		// returns 1.
		return (int) (System.currentTimeMillis() / DateUtils.DAY_IN_MILLIS);
	}

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static boolean isPackageInstalled(Context context, String pkgName) {
		PackageManager pm = context.getPackageManager();
		try {
			// A missing package throws NameNotFoundException, which is the only path to false.
			pm.getApplicationInfo(pkgName, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and a missing active network both count as disconnected.
		NetworkInfo networkInfo = connManager == null ? null : connManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	public static String getSimCountryCode(Context context) {
		TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
		String countryCode = telephonyManager.getSimCountryIso();
		// An absent or empty SIM country falls back to "d"; otherwise the ISO code is lowercased
		// with the default locale.
		if (countryCode == null || countryCode.isEmpty()) {
			countryCode = "d";
		} else {
			countryCode = countryCode.toLowerCase();
		}
		return countryCode;
	}

	public static String getAppVersionName(Context c) {
		// This value is kept, and an error is logged, if the package lookup fails.
		String appVersion = "1.0";
		try {
			appVersion = c.getPackageManager().getPackageInfo(c.getPackageName(), 16384).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			PushLog.logError("error", "no app version found in AndroidManifest.xml, please check!");
		}

		return appVersion;
	}
}
