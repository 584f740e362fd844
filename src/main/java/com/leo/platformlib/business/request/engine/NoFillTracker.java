/*
 * Keeps a persistent count of consecutive no-fill results per source, capped at 5, and uses it to
 * skip a source for one request. The key depends only on the source, so the slot arguments do not
 * affect counting.
 */
package com.leo.platformlib.business.request.engine;

import com.leo.platformlib.preference.SPHelper;
import com.leo.platformlib.tools.Debug;

public class NoFillTracker {

    private static final String LOG_TAG = "AD_LOG_PL";

    public static void recordNoFill(String slot, String adSource) {
        String key = "ad_no_fill_times_" + adSource;
        int oldTime = SPHelper.getInt(key, 0);
        // The cap means repeated no-fills give counts 4, 5, 5, so a single recordSkip always
        // brings the count back below the threshold.
        int newTime = Math.min(oldTime + 1, 5);
        Debug.d(LOG_TAG, adSource + " ad no fill once, no fill times:" + newTime);
        SPHelper.save(key, newTime);
    }

    public static void resetNoFill(String slot, String adSource) {
        String key = "ad_no_fill_times_" + adSource;
        SPHelper.save(key, 0);
        Debug.d(LOG_TAG, adSource + " ad reset no fill times");
    }

    public static void recordSkip(String slot, String adSource) {
        String key = "ad_no_fill_times_" + adSource;
        int oldTime = SPHelper.getInt(key, 0);
        int newTime = Math.max(oldTime - 1, 0);
        Debug.d(LOG_TAG, adSource + " ad record skip once, no fill times:" + newTime);
        SPHelper.save(key, newTime);
    }

    /**
     * Only one hard-coded source name can ever be skipped. For it, a count of 5 means skip;
     * recordSkip then lowers the count to 4, so the next request tries the source again.
     */
    public static boolean shouldSkipEngine(String slot, String adSource) {
        if ("facebook".equals(adSource)) {
            String key = "ad_no_fill_times_" + adSource;
            int noFillFlag = SPHelper.getInt(key, 0);
            return noFillFlag >= 5;
        }

        return false;
    }
}
