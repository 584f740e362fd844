/*
 * Reads values from the host app's manifest meta-data using the platform's stored application
 * context. It returns null before that context exists, for an empty key, when no meta-data is
 * present, or for an unsupported type.
 */
package com.leo.platformlib.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.leo.platformlib.LeoAdPlatform;

/**
 * 元数据工具类
 */
public class MetaDataReader {

	public static String getMetaDataString(String key, String def) {
		String res = (String) getMetaData(key, String.class);
		return res != null ? res : def;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static Object getMetaData(String key, Class type) {
		Context context = LeoAdPlatform.getAppContext();
		if (context == null || key == null || "".equals(key)) {
			return null;
		}
		PackageManager pm = context.getPackageManager();
		try {
			Bundle metaData = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			if (metaData == null) {
				return null;
			}
			if (type == String[].class) {
				return metaData.getStringArray(key);
			}
			if (type == String.class || type == null) {
				return metaData.getString(key);
			}
			if (type == boolean.class) {
				return metaData.getBoolean(key, false);
			}
		} catch (final PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
