package com.leo.push;

final class ShowViewTask implements Runnable {
	private final UrlLoadCallback callback;

    ShowViewTask(UrlLoadCallback callback2) {
        callback = callback2;
    }

    @Override
    public final void run() {
        // 检测链接有效性的时候
        if (callback.pushData.startHour == 1) {
            callback.owner.showBanner(callback.pushData);
        } else if (callback.pushData.startHour == 2) {
            callback.owner.showDialog(callback.pushData);
        } else if (callback.owner.callback != null) {
            callback.owner.callback.publish(PushHandler.buildStatusMessage(callback.pushData.title, "err", callback.pushData.text));
        }
    }
}
