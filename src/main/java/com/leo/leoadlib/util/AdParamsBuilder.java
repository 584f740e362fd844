package com.leo.leoadlib.util;

import android.content.Context;

import com.leo.leoadlib.MaxSdk;

import org.json.JSONException;
import org.json.JSONObject;

/** The app and device parameters an ad fetch carries (MaxSdk.getAdFetchParam). */
public class AdParamsBuilder {
    public static JSONObject build(Context context) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("pkg", DeviceInfo.getPackageName(context));
        json.put("app_ver", DeviceInfo.getAppVersion(context));
        json.put("android_id", DeviceInfo.getAndroidId(context));
        json.put("gadid", DeviceInfo.getAdvertisingId(context));
        json.put("os", DeviceInfo.getOsName());
        json.put("osv", DeviceInfo.getOsVersion());
        json.put("model", DeviceInfo.getModel());
        json.put("language", DeviceInfo.getLanguage());
        json.put("channel", MaxSdk.getMaxSdk().getChannel());
        return json;
    }
}
