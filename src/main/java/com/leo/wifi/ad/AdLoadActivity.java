/*
 * Starts AdHelper's ad preload when created and closes itself after a fixed delay, without waiting
 * on any load result.
 */
package com.leo.wifi.ad;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.leo.wifi.ad.speedup.AdHelper;
import com.leo.wifi.utils.VaLogger;

/**
 * 用于加载原生广告的activity，延时500ms后自动finish。
 */
public class AdLoadActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VaLogger.log("ad load activity onCreate");
        preloadNativeAd();
        finishAfterDelay();
    }

    private void preloadNativeAd() {
        AdHelper.preloadAd();
    }

    private void finishAfterDelay() {
        // A Handler made without a looper argument binds to the calling thread's looper, here the
        // main thread, so finish runs on the UI thread 500 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                VaLogger.log("finish speed up native ad load activity");
                AdLoadActivity.this.finish();
            }
        }, 500);
    }
}
