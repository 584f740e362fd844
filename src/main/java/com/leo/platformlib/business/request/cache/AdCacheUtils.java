/*
 * Static helpers for the image cache: they place cached ad images in a "max_ad_cache" folder under
 * the app's external files path, name each file from the ad and the image URL, and delete an ad's
 * cached cover and icon files.
 */
package com.leo.platformlib.business.request.cache;

import com.leo.platformlib.LeoAdPlatform;
import com.leo.platformlib.business.request.engine.BaseNativeAd;
import com.leo.platformlib.tools.CacheKeys;
import com.leo.platformlib.tools.Debug;
import com.leo.platformlib.tools.FileUtils2;

import java.io.File;

public class AdCacheUtils {

    public static String getCacheDirectory() {
        String root = FileUtils2.getExternalFilesPath(LeoAdPlatform.getAppContext());
        File dirFile = new File(root, "max_ad_cache");
        return dirFile.getAbsolutePath();
    }

    /**
     * The name joins the key built from bna.toString() with the URL's hashCode. The same ad string
     * and URL give the same name, while the cover and icon of one ad differ by their hash.
     */
    public static String buildCacheFileName(BaseNativeAd bna, String imageUrl) {
        String bnaStr = bna.toString();
        String key = CacheKeys.buildKey(bnaStr);
        return key + "_" + imageUrl.hashCode();
    }

    public static void deleteCacheFiles(BaseNativeAd bna) {
        if (bna != null) {
            String coverUrl = bna.getData().get(0).getImageUrl();
            String iconUrl = bna.getData().get(0).getIconUrl();
            File cover = new File(coverUrl.replace("file://", ""));
            File icon = new File(iconUrl.replace("file://", ""));
            if (cover.exists()) {
                cover.delete();
                Debug.d("AD_LOG_PL", "delete cache cover image file:" + coverUrl);
            }
            if (icon.exists()) {
                icon.delete();
                Debug.d("AD_LOG_PL", "delete cache icon image file:" + iconUrl);
            }
        }
    }

}
