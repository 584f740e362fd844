/*
 * An activity that, on creation, starts loading the ad type named in its key_ad_type extra and
 * then finishes itself 500 ms later.
 */
package com.leo.commonadimpl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.leo.advertisement.util.Logger;
import com.leo.commonadimpl.fullscreen.FullScreenAdManager;
import com.leo.commonadimpl.notification.NotificationAdManager;

/**
 * 按 Intent 中的广告类型代理加载广告，随后延迟结束自身。
 */
public class AdLoadProxyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadAdFromIntent();
        // The activity finishes after the delay even when there is no intent or the type is
        // unknown.
        finishAfterDelay();
    }

    private void loadAdFromIntent() {
        Intent intent = getIntent();
        if (intent == null) return;

        String adType = intent.getStringExtra("key_ad_type");
        Logger.debug("native ad", "start ad load proxy for " + adType);
        if ("ad_type_full_screen".equals(adType)) {
            FullScreenAdManager.loadAd();
        } else if ("ad_type_screen_lock".equals(adType)) {

        } else if ("ad_type_notification".equals(adType)) {
            NotificationAdManager.preloadAd();
        }
    }

    private void finishAfterDelay() {
        // new Handler() binds to the looper of the thread that creates it, here the thread running
        // onCreate, so finish runs on that same thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 500);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A reused instance only logs here and loads no ad for the new intent.
        Logger.debug("native ad", "start ad proxy by onNewIntent");
        super.onNewIntent(intent);
    }
}
