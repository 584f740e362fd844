package com.leo.analytics.cache;

import com.leo.analytics.Tracker;
import com.leo.analytics.callback.UploadCallback;

/**
 * 上传返回结果处理
 */
final class UploadResultHandler extends UploadCallback {
    private static final String TAG = "EventCollector";

    private final String payload;// 传送的数据
    private UploadTask2 task;

    /**
     * Constructor of UploadResultHandler
     *
     * @param task the specific UploadTask
     * @param payload the specific Tracker payload
     */
    UploadResultHandler(UploadTask2 task, String payload) {

        this.task = task;
        this.payload = payload;
    }

    /**
     * @see UploadCallback#onFailure(int, String)
     * @param code the specific code
     * @param errorMsg      返回错误信息
     */
    @Override
    public final void onFailure(int code, String errorMsg) {
        Tracker.logDebug(TAG, "code=" + code + "; response = " + errorMsg);
        Tracker.logDebug(TAG, "upload failed, cached: " + payload);
        // A user-triggered upload is stored as a log (what 1), and the mode is reset to "a". Every
        // other failure is stored as an event (what 0).
        if (task.collector.uploadMode.equals("wifi_upload")) {
            task.collector.handler.obtainMessage(1, payload).sendToTarget();
            task.collector.uploadMode = "a";
        } else {// 失败先记录统计
            task.collector.handler.obtainMessage(0, payload).sendToTarget();
        }
    }

    /**
     * @see UploadCallback#onSuccess(String)
     * @param content the specific content
     */
    @Override
    public final void onSuccess(String content) {
        Tracker.logDebug(TAG, "send done: " + payload);
    }
}
