/*
 * Runs as a started service that drives lock-screen ads through two intent commands. The load
 * command first syncs server time. Then, on the main thread, it queues this service as an
 * AdLoadQueue task when ads are allowed and no ready or recent preload exists. When the task runs,
 * execute starts the proxy activity and preloads an ad 300 ms later. The show command attaches a
 * ready cached ad to the lock-screen window, or otherwise asks for a screen-on task through a
 * broadcast limited to this package.
 */
package com.leo.commonadimpl.screenlock;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.view.ViewGroup;

import com.leo.advertisement.AdResult;
import com.leo.advertisement.AdSlot;
import com.leo.advertisement.util.AppContext;
import com.leo.advertisement.util.Logger;
import com.leo.advertisement.util.MainThreads;
import com.leo.advertisement.nativead.NativeAdListener;
import com.leo.advertisement.util.DeviceUtil;
import com.leo.commonadimpl.AdLoadProxyActivity;
import com.leo.commonadimpl.AdLoadQueue;

public class ScreenLockWindowNativeAdService extends Service implements NativeAdListener, AdLoadQueue.LoadTask {
    private ScreenLockNativeAdManager adManager;
    private AdSlot cachedAd;
    /**
     * Wall-clock time of the last successful preload. It is 0 until then, so the first freshness
     * check sees a very large gap.
     */
    private long preloadTimeMillis = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String cmd = intent.getStringExtra("screen_lock_window_native_ad_cmd");
            Logger.debug("ScreenLockWindowNativeAdService", "ScreenLockWindowNativeAdService start, cmd=" + cmd);
            // The manager and its window are created on the first intent and kept until onDestroy,
            // so the cached ad survives between commands.
            if (adManager == null) {
                adManager = new ScreenLockNativeAdManager(this);
                adManager.setListener(this);
            }
            if ("cmd_show_native_ad".equals(cmd)) {
                if (hasCachedAd()) {
                    showNativeAd(cachedAd);
                } else {
                    // The work hops to a background thread and straight back to the main thread
                    // before broadcasting, which defers the broadcast past the current message.
                    MainThreads.runAsync(new Runnable() {
                        @Override
                        public void run() {
                            MainThreads.post(new Runnable() {
                                @Override
                                public void run() {
                                    sendScheduleScreenOnBroadcast();
                                }
                            });
                        }
                    });
                }
            } else if ("cmd_load_native_ad".equals(cmd)) {
                // Server time is synced first because isAvailable measures the showing interval
                // against AdLoadQueue.getServerTime.
                AdLoadQueue.syncServerTime(new Runnable() {
                    @Override
                    public void run() {
                        MainThreads.post(new Runnable() {
                            @Override
                            public void run() {
                                if (canShowScreenLockAd() && !hasCachedAd() && !isPreloadFresh()) {// 没有可用缓存时预加载广告
                                    scheduleScreenLockAd();
                                }
                            }
                        });
                    }
                });
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void showNativeAd(AdSlot adSlot) {
        // Nothing happens when the screen is off or the slot already has content, so repeated show
        // commands do not attach the same ad twice.
        if (DeviceUtil.isScreenOn2(this) && adManager != null && !adManager.hasContent(adSlot)) {
            // 屏幕点亮时，延迟一秒加载广告内容
            MainThreads.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("native ad", "native ad prepared, show screen lock native ad");
                    if (adManager != null) {
                        // The cachedAd field is read when the delay ends. Passing null works
                        // because the manager puts the ad into the window's own container instead.
                        adManager.attachContainer(cachedAd, null);
                    }
                }
            }, 1000);
        }
    }

    private boolean canShowScreenLockAd() {
        return adManager != null && adManager.isAvailable();
    }

    private void sendScheduleScreenOnBroadcast() {
        Intent screenOnIntent = new Intent("com.leo.commonadimpl.action.SCHEDULE_SCREEN_ON_TASK")
                .setPackage(getPackageName());
        screenOnIntent.putExtra("key_screen_on_task_type", "type_screen_window_ad");
        sendBroadcast(screenOnIntent);
    }

    private boolean hasCachedAd() {
        // Relies on adManager being set: onStartCommand creates it before any call here, and
        // onDestroy clears cachedAd together with it.
        return cachedAd != null && adManager.isReady(cachedAd);
    }

    private boolean isPreloadFresh() {
        // Example: a preload made 45,000 ms ago whose slot is still active counts as fresh; at
        // 61,000 ms it is stale, so a new load may be queued.
        long preloadInterval = System.currentTimeMillis() - preloadTimeMillis;
        return preloadInterval <= 60 * 1000 && cachedAd != null && adManager != null && adManager.isActive(cachedAd);
    }

    private void scheduleScreenLockAd() {
        Logger.debug("native ad", "schedule screen lock native ad");
        AdLoadQueue.enqueue(this);
    }

    private void preloadAd() {
        try {
            // On failure, cachedAd and preloadTimeMillis keep their previous values and the
            // exception is only logged.
            cachedAd = adManager.loadAd();
            preloadTimeMillis = System.currentTimeMillis();
        } catch (Exception e) {
            Logger.error("ScreenLockWindowNativeAdService", "error when preload native ad");
        }
    }

    @Override
    public void onDestroy() {
        Logger.debug("ScreenLockWindowNativeAdService", "ScreenLockWindowNativeAdService destroy");
        if (adManager != null) {
            adManager.destroyAll();
            adManager = null;
            cachedAd = null;
        }
        super.onDestroy();
    }

    @Override
    public void onAdPrepared(AdSlot adSlot, AdResult adResult) {
        // A prepared ad finishes the queued task as a success and a dismissal finishes it as a
        // failure; the other callbacks leave the task unfinished.
        AdLoadQueue.finishTask(this, true);
    }

    @Override
    public void onAdShown(AdSlot adSlot, ViewGroup viewGroup) {
    }

    @Override
    public void onAdFailed(AdSlot adSlot) {
    }

    @Override
    public void onAdRendered(AdSlot adSlot, AdResult adResult) {
    }

    @Override
    public void onAdReleased(AdSlot adSlot) {
    }

    @Override
    public void onAdDismissed(AdSlot adSlot) {
        AdLoadQueue.finishTask(this, false);
    }

    private static void startAdProxyActivity() {
        Context context = AppContext.get();
        Intent adProxyIntent = new Intent(context, AdLoadProxyActivity.class);
        adProxyIntent.putExtra(
                "key_ad_type",
                "ad_type_screen_lock");
        // NEW_TASK is needed because the application context, not an activity, starts this
        // activity.
        adProxyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(adProxyIntent);
    }

    @Override
    public boolean execute() {
        boolean canShowAd = canShowScreenLockAd();
        if (canShowAd) {
            startAdProxyActivity();
            MainThreads.postDelayed(new Runnable() {
                @Override
                public void run() {
                    preloadAd();
                }
            }, 300);
        }
        return canShowAd;
    }
}
