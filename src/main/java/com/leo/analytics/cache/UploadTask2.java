/*
 * Uploads one payload on the collector's executor. It posts the text to the configured log upload
 * URL and passes the outcome to UploadResultHandler, which re-queues the payload to the
 * collector's handler on failure and only logs on success.
 */
package com.leo.analytics.cache;

import com.leo.analytics.Tracker;
import com.leo.analytics.update2.TextUpdateItem;

/**
 * 上报任务
 */
final class UploadTask2 implements Runnable {
    private static final String TAG = "EventCollector";

    private final String payload;
    EventCollector collector;

    /**
     *
     * @param collector 事件收集器
     * @param payload 传送的数据
     */
    UploadTask2(EventCollector collector, String payload) {
        this.collector = collector;
        this.payload = payload;
    }

    @Override
    public final void run() {
        Tracker.logDebug(TAG, "Thread name = " + Thread.currentThread().getName());
        String data = payload ;
        TextUpdateItem item = new TextUpdateItem(collector.sdkContext.getEventGenerator().getLogUploadUrl(),data);
        Tracker.sendPostRequest(item, new UploadResultHandler(this ,payload), null);
    }
}
