/*
 * Sends a device-info event at most once per epoch day. It compares today's day number with the
 * last one stored in configuration, routes the payload through dispatchEvent as event id 0, then
 * stores today's day.
 */
package com.leo.analytics.cache;

import com.leo.analytics.Tracker;
import com.leo.analytics.util.FileUtil;

/**
 * 每日上报设备信息
 */
final class DailyUploadTask implements Runnable {
    private static final String TAG = "EventCollector";

    private EventCollector collector;

    DailyUploadTask(EventCollector collector) {

        this.collector = collector;
    }

    @Override
    public final void run() {
        int lastUpLoad = collector.sdkContext.getConfiguration().getLastCheckDeviceInfo();
        Tracker.logDebug(TAG, "lastUpLoad=" + (lastUpLoad));
        int curUp = FileUtil.getEpochDay();
        Tracker.logDebug(TAG, "F.getDay=" + (curUp));
        // Days are whole numbers: a stored day of 19000 and today 19001 gives a difference of 1,
        // so it sends, while a second run on day 19001 skips.
        if (curUp - lastUpLoad >= 1) {
            // 上次时间到现在已经超过1天了!!
            String uploadMsg = collector.sdkContext.getDataCenter().buildDeviceInfo();
            FileUtil.getEpochDay();
            collector.dispatchEvent(null, 0, uploadMsg);
            // 记录-当日
            collector.sdkContext.getConfiguration().setLastCheckDeviceInfo(curUp);
            Tracker.logDebug(TAG, "uploadDeviceInfo!");
        } else {
            Tracker.logDebug(TAG, "less than 1 day");
        }
    }
}
