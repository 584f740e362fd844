package com.leo.advertisement.util;

import com.baidu.mobstat.StatService;

/**
 * Sends ad events (id and description) through the app's analytics.
 */
public class AdEventReporter {

    public static void report(String id, String desc) {
        StatService.onEvent(AppContext.get(), id, desc);
    }

    public static void report(String id) {
        report(id, "");
    }

    public static void reportId(String id) {
        report(id, "");
    }

    public static void reportResult(String id, String value) {
        report(id, value);
    }

    public static void logEvent(String id, String desc) {
        report(id, desc);
    }

    public static void trackEvent(String id) {
        report(id, "");
    }
}
