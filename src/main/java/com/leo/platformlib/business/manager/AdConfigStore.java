package com.leo.platformlib.business.manager;

import android.content.Context;
import android.content.pm.PackageManager;

import com.leo.platformlib.LeoAdPlatform;
import com.leo.platformlib.preference.SPHelper;
import com.leo.platformlib.tools.Debug;
import com.leo.platformlib.tools.MetaDataReader;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Where the ad source config and the app's ad identity live. The app id, key and channel are
 * meta-data of the app's manifest (read before SPHelper is ready); the last config the server
 * gave is kept in SPHelper; the default config the app embeds is the asset DEFAULT_CONFIG_ASSET.
 */
public class AdConfigStore {
    public static final String META_APP_ID = "leo_ad_app_id";
    public static final String META_APP_KEY = "leo_ad_app_key";
    public static final String META_CHANNEL = "leo_ad_channel";
    public static final String DEFAULT_CONFIG_ASSET = "leo_ad_default_config.json";
    private static final String KEY_CONFIG = "ad_source_config";

    public static String getAppId() {
        return MetaDataReader.getMetaDataString(META_APP_ID, "");
    }

    /** The key the source config is asked for with; empty when the app names none. */
    public static String getAppKey() {
        return MetaDataReader.getMetaDataString(META_APP_KEY, "");
    }

    public static String getConfigKey() {
        return getAppKey();
    }

    public static String getChannel() {
        return MetaDataReader.getMetaDataString(META_CHANNEL, "");
    }

    public static String getAppChannel() {
        return getChannel();
    }

    public static String getChannelCode() {
        return getChannel();
    }

    public static String getAppVersion() {
        Context context = LeoAdPlatform.getAppContext();
        if (context == null) {
            return "";
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The config last saved from the server, or null. */
    public static String getCachedConfig() {
        return SPHelper.getString(KEY_CONFIG, null);
    }

    /** The config last saved from the server, or "". */
    public static String getConfig() {
        return SPHelper.getString(KEY_CONFIG, "");
    }

    public static boolean shouldUpdate(String config) {
        return config != null && !config.equals(getCachedConfig());
    }

    public static void save(String config) {
        SPHelper.save(KEY_CONFIG, config);
    }

    /** The config the app embeds, for a first start before the server answered; "" if none. */
    public static String getDefaultConfig() {
        Context context = LeoAdPlatform.getAppContext();
        if (context == null) {
            return "";
        }
        try (InputStream in = context.getAssets().open(DEFAULT_CONFIG_ASSET)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            Debug.e("AD_LOG_PL", "no default ad config: " + e.getMessage());
            return "";
        }
    }
}
