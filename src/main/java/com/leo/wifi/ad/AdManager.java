/*
 * Lazily created singleton that starts the ad engine, builds a fixed fallback ad and decides, per
 * preference key, whether a placement may show ads. Only the default channel consults stored
 * preferences; any other channel is treated as enabled.
 */
package com.leo.wifi.ad;

import android.content.Context;
import android.text.TextUtils;

import com.leo.advertisement.AdEngineFactory;
import com.leo.wifi.AppConfig;
import com.leo.wifi.R;
import com.leo.wifi.WMApplication;
import com.leo.wifi.toolbox.debug.DebugLog;
import com.leo.wifi.utils.PreferenceUtils;
import com.leo.wifi.utils.Utility;

public class AdManager {

    private static volatile AdManager instance;

    /**
     * Double-checked locking; volatile makes the fully built instance visible to threads that skip
     * the lock.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    public void initAdSdk(Context context) {
        try {
            AdEngineFactory.init(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onDataChanged(String key) {
    }

    /**
     * The country argument is not used, so every caller gets the same data; buttonText stays null,
     * which makes NativeAdView2 show its default button label.
     */
    public AdDisplayData getDefaultAd(Context context, String country) {
        DebugLog.log("LeoAd", "country = " + Utility.getCountryCode(context));
        AdDisplayData data = new AdDisplayData();
        data.title = "Private Zone";
        data.description = "All secret all safe.";
        data.iconRes = R.mipmap.ad_default_icon;
        data.coverRes = R.mipmap.ad_default_cover;
        data.packageName = "com.leo.appmaster";
        data.storeUrl = "https://play.google.com/store/apps/details?id=com.leo.appmaster";
        return data;
    }

    public boolean isAdEnabled(String key) {
        boolean result = true;
        DebugLog.trace();
        String channelId = AppConfig.getChannelId();
        DebugLog.log("LeoAd", "channelId = " + channelId);
        if (TextUtils.equals(channelId, AppConfig.defaultChannelId)) {
            // An unset key reads as 0, so on the default channel a placement stays off until its
            // key holds exactly 1; a stored 2 also gives false.
            int value = PreferenceUtils.getPreference(WMApplication.getInstance(), key, Integer.valueOf(0)).intValue();
            DebugLog.log("LeoAd", key + " = " + value);
            result = 1 == value;
        } else {
            DebugLog.log("LeoAd", "Non-samsung channel, always return true");
        }
        return result;
    }
}
