/*
 * Records when a native ad was last fetched and checks whether the configured interval, five
 * minutes by default, has passed since then.
 */
package com.leo.commonadimpl;

import com.leo.advertisement.util.Prefs;

public class NativeAdThrottle {
    public static void markFetched() {
        Prefs.putLong(
                "key_app_special_native_ad_latest_fetched_time", System.currentTimeMillis());
    }

    public static boolean isFetchIntervalElapsed() {
        // 获取广告间隔时间
        long interval = Prefs.getLong("key_app_special_native_ad_enable_interval", 5 * 60 * 1000L);
        long latestFinishTime = Prefs.getLong("key_app_special_native_ad_latest_fetched_time", 0L);
        // With no fetch recorded, the stored time is 0, so the check passes.
        return System.currentTimeMillis() - latestFinishTime > interval;
    }
}
