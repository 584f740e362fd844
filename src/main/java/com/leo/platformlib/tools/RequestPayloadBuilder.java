/*
 * Builds the encrypted request body sent by the platform. It gathers the Android ID and app
 * settings into a JSON object, then passes the JSON text through AesUtil to get the bytes to send.
 */
package com.leo.platformlib.tools;

import android.content.Context;
import android.provider.Settings;

import com.leo.platformlib.LeoAdPlatform;
import com.leo.platformlib.business.manager.AdConfigStore;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestPayloadBuilder {

	private static final String className = RequestPayloadBuilder.class.getName();

	/**
	 * Uses the platform's application context, not a caller's, and returns null before the
	 * platform is initialized.
	 */
	private static String getAndroidId() {
		Context context = LeoAdPlatform.getAppContext();
		if (context != null) {
			return Settings.Secure.getString(context.getContentResolver(), "android_id");
		}
		return null;
	}

	/**
	 * 构造加密后的请求报文内容
	 */
	public static byte[] buildRequestBody(Context context) {

		String android_id =  getAndroidId();
		String appkey = AdConfigStore.getAppKey();
		String app_version = AdConfigStore.getAppVersion();
		String app_channel = AdConfigStore.getAppChannel();

		JSONObject jsonObject = new JSONObject();
		byte[] result = null;
		try {
			// org.json removes a key when its value is null, so a missing ID or setting is left
			// out of the body rather than sent as null.
			jsonObject.put("android_id", android_id);
			jsonObject.put("appkey", appkey);
			jsonObject.put("app_version", app_version);
			jsonObject.put("app_channel", app_channel);
			jsonObject.put("sdk_version", "2.1.5");
			// The JSON text is encoded with the platform default charset, which is UTF-8 on
			// Android.
			byte[] requestBody = jsonObject.toString().getBytes();
			result = AesUtil.encrypt(requestBody);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Null only if building the JSON failed; an encryption failure gives an empty array
		// instead.
		return result;
	}
}
