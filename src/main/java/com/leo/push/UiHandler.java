package com.leo.push;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class UiHandler extends Handler {

	private final PushHandler owner;

    UiHandler(PushHandler pushHandler, Looper looper) {
        super(looper);
        owner = pushHandler;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            // 显示推送视图
            case 4097:
                owner.attachView(owner.bannerView);
                break;
            case 4098:
                owner.attachView(owner.dialogView);
                break;
            // 移除推送视图
            case 4099:
                owner.removeView(owner.bannerView, false);
                break;
            case 4100:
                owner.removeView(owner.dialogView, false);
                break;
            default:
                break;
        }
        super.handleMessage(msg);
    }
}
