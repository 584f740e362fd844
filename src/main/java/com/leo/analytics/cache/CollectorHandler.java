/*
 * Routes each message from EventCollector's queue on its handler thread. Codes 0 and 1 hand the
 * payload text to the tracker's event store or log store, and code 2 starts an upload; any other
 * code is ignored.
 */
package com.leo.analytics.cache;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.leo.analytics.Tracker;

/**
 * 事件处理Handler
 */
final class CollectorHandler extends Handler {
    private static final String TAG = "EventCollector";

    private EventCollector collector;

    /**
     * Constructor of CollectorHandler
     *
     * @param collector the specific EventCollector
     * @param looper the specific Looper
     */
    CollectorHandler(EventCollector collector, Looper looper) {
        super(looper);
        this.collector = collector;
    }

    /**
     * @see Handler#handleMessage(Message)
     * @param msg the specific Message
     */
    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        String content = (String) msg.obj;
        switch (msg.what) {
            case 0:
                collector.sdkContext.collectEvent(content);
                break;
            case 1:
                collector.sdkContext.collectLog(content);
                break;
            case 2:
                Tracker.logDebug(TAG, "UPLOAD NOW!!!!");
                // The upload runs on the collector's single-thread executor, which keeps network
                // work off this looper while uploads still run one after another in posting order.
                collector.executor.execute(new UploadTask2(collector, content));
                break;
        }
    }
}
