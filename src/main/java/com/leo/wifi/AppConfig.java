/*
 * Static app configuration: a channel id read lazily from a raw resource and then cached, the API
 * base address, a default float window status and a list of package names.
 */
package com.leo.wifi;

import android.text.TextUtils;

import com.leo.wifi.toolbox.debug.DebugLog;
import com.leo.wifi.ui.floatwindow.FloatWindowType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AppConfig {
	public static String cachedChannelId = null;
	public static String defaultChannelId = "WS2D000055";

	public static final FloatWindowType defaultWifiStatus = FloatWindowType.STATUS_WIFI_CLOSED;

	public static final String[] competitorPackages = { 
		"com.ijinshan.kbatterydoctor",
		"com.cleanmaster.mguard",
		"com.cleanmaster.mguard_cn",
		"com.cleanmaster.security",
		"com.qihoo.security",
		"com.qihoo.security.lite",
		"com.leo.appmaster",
		"com.clean.battery.speed.booster.security.memory",
		"mobi.wifi.deluxe",
		"mobi.wifi.toolbox",
		"com.lionmobi.netmaster",
		"com.mgyun.onelocker",
		"com.supercleaner"
	};

	public static String getChannelId() {
		// A null or empty cache triggers a read; because the loader never returns empty, the
		// resource is read once per process unless the public field is reset.
		if (TextUtils.isEmpty(cachedChannelId)) {
			cachedChannelId = loadChannelIdFromRaw();
		}

		return cachedChannelId;
	}

	public static String getApiBaseUrl() {
		return "http://api.service.example/";
	}

	public static String loadChannelIdFromRaw() {
		// Needs WMApplication.getInstance() to be set, which happens in WMApplication.onCreate.
		InputStream open = WMApplication.getInstance().getResources().openRawResource(R.raw.channel_id);
		BufferedReader br = new BufferedReader(new InputStreamReader(open));
		String channel = null;
		try {
			// Only the first line of the resource is used.
			channel = br.readLine();
			open.close();
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		DebugLog.log("config", "read channel id from R.raw.channel_id, channel = " + channel);
		// A missing, empty or unreadable line yields the built-in fallback id.
		return TextUtils.isEmpty(channel) ? "WL4G000003" : channel;
	}
}
