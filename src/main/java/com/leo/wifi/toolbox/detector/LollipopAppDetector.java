package com.leo.wifi.toolbox.detector;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;

/**
 * From Lollipop on: the last activity moved to the foreground, from the usage events of the last
 * interval. Sees nothing without usage access; while it is missing, each run reads it again, so a
 * later grant is picked up.
 */
public class LollipopAppDetector extends BaseAppDetector {

    public LollipopAppDetector(Context context, long intervalMillis) {
        super(context, intervalMillis);
    }

    @Override
    public void run() {
        if (!AppDetectorConfig.usageAccessGranted) {
            AppDetectorConfig.init();
            if (!AppDetectorConfig.usageAccessGranted) {
                return;
            }
        }
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        if (usm == null) {
            return;
        }
        long now = System.currentTimeMillis();
        UsageEvents events = usm.queryEvents(now - intervalMillis * 2, now);
        UsageEvents.Event event = new UsageEvents.Event();
        String packageName = null;
        String className = null;
        while (events != null && events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                packageName = event.getPackageName();
                className = event.getClassName();
            }
        }
        onForeground(packageName, className);
    }
}
