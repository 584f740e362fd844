/*
 * Single background pipeline for analytics payloads. dispatchEvent picks a message code from the
 * event's strategy and posts it to a handler on this HandlerThread, which stores the payload or
 * starts an upload. Uploads and the daily device-info task share one single-thread executor.
 * uploadMode is shared with the upload result handler: in wifi_upload mode a failed upload is
 * re-queued as code 1 and the mode is reset to "a", otherwise it is re-queued as code 0.
 */
package com.leo.analytics.cache;

import android.os.Handler;
import android.os.HandlerThread;

import com.leo.analytics.Tracker;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class EventCollector extends HandlerThread {
    private static final String TAG = "EventCollector";

    private static EventCollector instance;// 单例模式
    Tracker sdkContext;
    Handler handler;
    String uploadMode = "a";
    ExecutorService executor;

    private EventCollector(Tracker sdkContext) {
        super("EventCollector");
        long now = System.currentTimeMillis();
        this.sdkContext = sdkContext;
        // 开启线程
        // handler 用于接受消息,在Handler Thread中添加信息到数据中心去
        executor = Executors.newSingleThreadExecutor();//新建单个线程
        // The thread must be started before getLooper, which returns null for a thread that is not
        // alive and otherwise waits until the looper is ready.
        start();
        handler = new CollectorHandler(this, getLooper());
        // 每日上报设备信息
        executor.execute(new DailyUploadTask(this));
        Tracker.logVerbose("INIT_TIME", "EventCollector ms cost = " + (System.currentTimeMillis() - now));
    }

    /**
     * 单例模式获取事件收集器
     *
     * @param sdkContext 根元素
     * @return 事件收集器
     */
    public static EventCollector getInstance(Tracker sdkContext) {
        // The first call creates the instance; later calls return it and ignore the Tracker passed
        // in.
        if (instance == null) {
            instance = new EventCollector(sdkContext);
        }
        return instance;
    }

    /**
     * add event,主要生成 - add - dispatch事件
     *
     * @param eventId
     * @param data
     * @param eventType 事件类型
     */
    public final void addEvent(int eventId, String data, int eventType) {
        dispatchEvent(null, eventId, data);
    }


    /**
     * 1.添加事件 : 分发各种事件到handler
     * 2.转发wifi模式到handler : 数据检查-> 改变标志-> 提示 -> 处理
     *
     * @param logType 事件类型
     * @param content 事件内容
     */
    public final void dispatchEvent(String logType, int eventId, String content) {
        // Null or empty content, or a handler that is not yet built, drops the event without any
        // message.
        if (handler != null && content != null && content.length() != 0) {
            if ("wifi_upload".equals(logType)) {
                // 用户直接立刻上报命令
                uploadMode = "wifi_upload" ;
                Tracker.logDebug(TAG, "wifi_upload , send now !");
                handler.obtainMessage(2, content).sendToTarget();
                return;
            }
            // 根据策略选择: 0/1 存本地, 2 立即上报
            int strategy;
            if (eventId == 2 && sdkContext.getEventGenerator().isInDomainList(logType)) {
                handler.obtainMessage(2, content).sendToTarget();
                return;
            } else {
                strategy = sdkContext.getEventGenerator().getSampleRate(eventId);
            }
            Tracker.logDebug(TAG, "just add a event , and the strategy is :" + strategy);
            // Strategy 0 posts code 1 (log store), 1 posts code 0 (event store), and 2 uploads at
            // once; any other value drops the event.
            switch (strategy) {
                case 0:
                    handler.obtainMessage(1, content).sendToTarget();
                    break;
                case 1:
                    handler.obtainMessage(0, content).sendToTarget();
                    break;
                case 2:// 立即不存本地,立即上报
                    handler.obtainMessage(2, content).sendToTarget();
                    break;
            }
        }    // end if.

    }


}
