/*
 * Acts only on the one preload action and ignores any other intent. When AdHelper reports no ad
 * ready, it opens AdLoadActivity, which preloads and closes itself; otherwise it only logs.
 */
package com.leo.wifi.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.leo.wifi.ad.speedup.AdHelper;
import com.leo.wifi.utils.VaLogger;

/**
 * 用于接收自定义的预加载广播，如果需要，则开启一个activity做广告加载。
 */
public class CustomAdEventReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.leo.wifi.ad.ACTION_NATIVE_AD_PRELOAD".equals(intent.getAction())) {
            VaLogger.log("receive native ad preload action");
            if (!AdHelper.isAdReady()) {
                VaLogger.log("start activity to load native ad");
                startLoadActivity(context);
            } else {
                VaLogger.log("no need to preload native ad");
            }
        }
    }

    private void startLoadActivity(Context context) {
        Intent intent = new Intent(context, AdLoadActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-activity
        // context, such as the one a receiver is given.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
