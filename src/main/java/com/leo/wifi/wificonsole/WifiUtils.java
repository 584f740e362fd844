/*
 * Static helpers over Android's WifiManager and ConnectivityManager: match saved WifiConfiguration
 * entries by quoted SSID and security type, add and save a network, quote and unquote SSIDs, scan,
 * switch Wi-Fi on or off (turning the hotspot off before enabling), read the current SSID and
 * Wi-Fi state, and read or set mobile data through reflection. The system service is looked up
 * from the application context on each call.
 */
package com.leo.wifi.wificonsole;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.leo.wifi.WMApplication;
import com.leo.wifi.utils.RequestManager;
import com.leo.wifi.toolbox.debug.DebugLog;
import com.leo.wifi.wificonsole.fetcher.APInfo;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class WifiUtils {
	/**
	 * ap.ssid is quoted so it compares equal to the stored config.SSID. An empty SSID or a null
	 * list gives null, and the first entry matching both SSID and security wins.
	 */
	public static final WifiConfiguration findConfigurationForAp(List<WifiConfiguration> list, APInfo ap, String security) {
		String ssid = WifiUtils.quoteSsid(ap.ssid);
		if (ssid.length() == 0) {
			return null;
		}
		if (security == null) {
			security = WifiConfigHelper.getSecurity(ap);
		}
		if (list != null) {
			for (WifiConfiguration config : list) {
				if (config.SSID != null && ssid.equals(config.SSID) && security.equals(WifiConfigHelper.getSecurity(config))) {
					return config;
				}
			}
		}
		return null;
	}

	public static final WifiConfiguration findConfiguredNetwork(WifiManager wm, WifiConfiguration config, String security) {
		// The SSID is compared as given, so the caller must pass it already quoted; a null
		// configured-network list gives null.
		String ssid = config.SSID;
		if (ssid.length() == 0) {
			return null;
		}
		String bssid = config.BSSID;
		if (security == null) {
			security = WifiConfigHelper.getSecurity(config);
		}
		List<WifiConfiguration> list = wm.getConfiguredNetworks();
		if (list == null) {
			return null;
		}
		for (WifiConfiguration c : list) {
			if (c.SSID != null) {
				if (ssid.equals(c.SSID) && security.equals(WifiConfigHelper.getSecurity(c))) {
					return c;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the new id only when both addNetwork and saveConfiguration succeed; otherwise,
	 * including a caught NullPointerException from addNetwork, it returns -1.
	 */
	public static final int addWifiNetwork(WifiManager wm, String security, String password, String ssid) {
		int networkId = -1;

		DebugLog.log("addNetwork", "security = " + security + ",ssid=" + ssid);
		WifiConfiguration wifiCong = new WifiConfiguration();
		wifiCong.SSID = quoteSsid(ssid);
		WifiConfigHelper.setSecurity(wifiCong, security, password);

		try {
			networkId = wm.addNetwork(wifiCong);
		} catch (NullPointerException e) {
			DebugLog.logError("WifiUtils", e.getMessage());
		}
		if ((networkId != -1) && (wm.saveConfiguration())) {
			return networkId;
		}
		return -1;
	}

	public static final void startScan() {
		WifiManager wifiManager = (WifiManager) WMApplication
				.getInstance().getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			wifiManager.startScan();
		}
	}

	/**
	 * Wraps in quotes unless the string is already quoted: abc becomes "abc" and "abc" stays
	 * unchanged. A lone quote character has last equal to 0, so it is wrapped too; null or empty
	 * gives an empty string.
	 */
	public static final String quoteSsid(String ssid) {
		if (TextUtils.isEmpty(ssid)) {
			return "";
		}
		int last = ssid.length() - 1;
		if ((last <= 0) || (ssid.charAt(0) != '"') || (ssid.charAt(last) != '"')) {
			ssid = '"' + ssid + '"';
		}
		return ssid;
	}

	/**
	 * Unquotes the SSID string.
	 * 
	 * @param ssid
	 *            the SSID string with quotes
	 * @return the SSID string with no quotes
	 */
	public static final String unquoteSsid(String ssid) {
		// The leading and trailing quotes are stripped independently, so a string with only an
		// opening quote also loses it.
		if (ssid == null || ssid.length() <= 0) {
			return "";
		} else {
			if (ssid.startsWith("\"")) {
				ssid = ssid.substring(1, ssid.length());
			}
			if (ssid.endsWith("\"")) {
				ssid = ssid.substring(0, ssid.length() - 1);
			}
		}
		return ssid;
	}

	/**
	 * The controller is marked as scanning before the scan request, both on the executor thread.
	 */
	public static void scanWifiAsync() {
		DebugLog.traceBegin();
		RequestManager.getExecutor().execute(
				new Runnable() {
					@Override
					public void run() {
						WifiController.getInstance().setScanning(
								true);
						startScan();
					}
				});

		DebugLog.traceEnd();
	}

	/**
	 * Requests the opposite of the current state and returns enableWifi's result.
	 */
	public static boolean toggleWifi() {
		DebugLog.trace();

		WifiManager wifiManager = (WifiManager) WMApplication
				.getInstance().getSystemService(Context.WIFI_SERVICE);
		boolean wifiEnabled = wifiManager.isWifiEnabled();
		boolean bResult = enableWifi(!wifiEnabled);
		DebugLog.log("WifiUtils", "setWifiEnabled()" + !wifiEnabled
				+ "; result = " + bResult);
		return bResult;
	}

	/**
	 * Returns true without calling setWifiEnabled when Wi-Fi is already in the requested state;
	 * when enabling, an active hotspot is switched off first.
	 */
	public static boolean enableWifi(boolean enable) {
		DebugLog.trace();
		WifiManager wifiManager = (WifiManager) WMApplication.getInstance().getSystemService(Context.WIFI_SERVICE);

		boolean bResult = true;
		if (!enable && wifiManager.isWifiEnabled()) {
			bResult = wifiManager.setWifiEnabled(false);
		} else if (enable && !wifiManager.isWifiEnabled()) {
			if (WifiController.getInstance().getHotspotManager().isHotspotEnabled()) {
				WifiController.getInstance().getHotspotManager().setHotspotEnabled(false);
			}
			bResult = wifiManager.setWifiEnabled(true);
		}

		DebugLog.log("WifiUtils", "enableWifi ret = " + bResult);
		return bResult;
	}

	public static boolean isWifiEnabled2() {
		WifiManager wifiManager = (WifiManager) WMApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
		return wifiManager.isWifiEnabled();
	}

	/**
	 * The callback runs on the executor thread after enableWifi, whatever its result.
	 */
	public static void enableWifiAsync(final boolean enable, final Runnable callback) {
		DebugLog.traceBegin();

		RequestManager.getExecutor().execute(
				new Runnable() {

					@Override
					public void run() {
						DebugLog.log("asynEnableWifi", "run enable" + enable);
						enableWifi(enable);
						if (callback != null) {
							callback.run();
						}
					}
				});
		DebugLog.traceEnd();
	}

	/**
	 * Removes every double quote from the SSID; returns null when there is no connection info or
	 * the SSID is empty.
	 */
	public static String getCurrentSsid() {
		WifiManager wifiManager = (WifiManager) WMApplication.getInstance().getSystemService(Context.WIFI_SERVICE);

		WifiInfo connnectionInfo = wifiManager.getConnectionInfo();
		if (connnectionInfo != null) {
			String ssid = connnectionInfo.getSSID();
			if (!TextUtils.isEmpty(ssid)) {
				if (ssid.contains("\"")) {
					ssid = ssid.replaceAll("\"", "");
				}
				return ssid;
			}
		}
		return null;
	}

	public static int getWifiState() {
		WifiManager wifiManager = (WifiManager) WMApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
		DebugLog.log("WifiUtils",
				"wifiState = " + wifiManager.getWifiState());
		return wifiManager.getWifiState();
	}

	/**
	 * Invokes getMobileDataEnabled by reflection; any exception or a null result gives false.
	 */
	private static boolean isMobileDataEnabled() {
		Boolean bResult = null;

		ConnectivityManager connMgr = (ConnectivityManager) WMApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		Class<ConnectivityManager> connMgrClass = (Class<ConnectivityManager>) connMgr.getClass();
		Method isEnableMethod;
		try {
			isEnableMethod = connMgrClass.getMethod("getMobileDataEnabled");
			bResult = (Boolean) isEnableMethod.invoke(connMgr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bResult != null && bResult;
	}

	/**
	 * Reads the private mService field and invokes its setMobileDataEnabled(boolean); each
	 * reflection failure is printed and ignored, so the call can end without changing anything.
	 */
	private static void setMobileDataEnabled(boolean enabled) {
		ConnectivityManager connMgr = (ConnectivityManager) WMApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			Class<?> cmClass = Class.forName(connMgr.getClass().getName());
			Field iConnMgrField;

			iConnMgrField = cmClass.getDeclaredField("mService");
			iConnMgrField.setAccessible(true);

			Object iConnMgr = iConnMgrField.get(connMgr);

			Class<?> iConnMgrClass = Class.forName(iConnMgr.getClass()
					.getName());
			Method setDataEnableMethod = iConnMgrClass.getDeclaredMethod(
					"setMobileDataEnabled",
					new Class<?>[] { boolean.class });
			setDataEnableMethod.setAccessible(true);
			setDataEnableMethod.invoke(iConnMgr, enabled);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The setter runs only when the requested state differs from the current one read by
	 * isMobileDataEnabled.
	 */
	public static void setMobileData(boolean enable) {
		if (!enable && isMobileDataEnabled()) {
			setMobileDataEnabled(false);
		} else if (enable && !isMobileDataEnabled()) {
			setMobileDataEnabled(true);
		}
	}
}
