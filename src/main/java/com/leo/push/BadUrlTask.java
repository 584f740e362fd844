package com.leo.push;

import com.leo.push.util.PushLog;

final class BadUrlTask implements Runnable {
    private final UrlLoadCallback callback;

    BadUrlTask(UrlLoadCallback callback2) {
        callback = callback2;
    }

    @Override
    public final void run() {
        PushLog.logDebug("PushHandler", "onURLUnavailable, ack back to server");
        if (callback.owner.callback != null) {
            // 校验url非法性检查如果非法就发送主题为badurl状态消息
            callback.owner.callback.publish(PushHandler.buildStatusMessage(callback.pushData.title, "badurl", callback.subject));
        }
    }
}
