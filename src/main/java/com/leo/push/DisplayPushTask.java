package com.leo.push;

import android.content.Context;

import com.leo.push.data.PushTarget;

/**
 * Builds and posts the notification on a worker thread (images are downloaded), then acks the
 * result to the server from the main thread.
 */
final class DisplayPushTask implements Runnable {
    private final PushHandler owner;
    private final Context context;
    private final PushTarget msgData;
    private final int iconId, layoutId, textId, imageId;

    DisplayPushTask(PushHandler owner, Context context, PushTarget msgData, int iconId, int layoutId,
                    int textId, int imageId) {
        this.owner = owner;
        this.context = context;
        this.msgData = msgData;
        this.iconId = iconId;
        this.layoutId = layoutId;
        this.textId = textId;
        this.imageId = imageId;
    }

    @Override
    public final void run() {
        final boolean shown = PushHandler.notifyPush(context, msgData, iconId, layoutId, textId, imageId);
        android.os.Handler handler = owner.uiHandler;
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (owner.callback != null) {
                    owner.callback.publish(shown
                            ? PushHandler.buildStatusMessage(msgData.title, msgData.text, 1)
                            : PushHandler.buildStatusMessage(msgData.title, "err", msgData.text));
                }
            }
        });
    }
}
