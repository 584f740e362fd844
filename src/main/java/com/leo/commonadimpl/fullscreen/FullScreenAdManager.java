/*
 * Schedules, loads and shows the full-screen native ad using static state shared by every call:
 * one presenter, the last loaded slot and its load time. requestLoadIfNeeded syncs server time,
 * then on the main thread queues this manager on AdLoadQueue unless a slot is ready or a load
 * started under a minute ago; execute then starts AdLoadProxyActivity. loadAd makes the singleton
 * the listener. onAdPrepared frees the queue and, with the screen on, hands the slot to
 * FullScreenNativeAdActivity through NativeAdCache.
 */
package com.leo.commonadimpl.fullscreen;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.leo.advertisement.AdResult;
import com.leo.advertisement.AdSlot;
import com.leo.advertisement.util.AppContext;
import com.leo.advertisement.util.Logger;
import com.leo.advertisement.util.MainThreads;
import com.leo.advertisement.nativead.BaseNativeAdLoader;
import com.leo.advertisement.nativead.NativeAdCache;
import com.leo.advertisement.nativead.NativeAdListener;
import com.leo.advertisement.util.DeviceUtil;
import com.leo.commonadimpl.AdLoadProxyActivity;
import com.leo.commonadimpl.AdLoadQueue;

public class FullScreenAdManager implements NativeAdListener, AdLoadQueue.LoadTask {

    private static AdSlot nativeAd;

    private static FullScreenAdManager instance = new FullScreenAdManager();

    private static BaseNativeAdLoader presenter = new FullScreenAdPresenter();

    private static long lastLoadTime = 0;

    public FullScreenAdManager() {
    }

    private static boolean canShowAd() {
        return presenter.isAvailable();
    }

    private static boolean hasPreparedAd() {
        return nativeAd != null && presenter.isReady(nativeAd);
    }

    /**
     * A recent load counts as in progress: loaded at t, this is true at t + 30000 ms if the slot
     * is still active and false at t + 61000 ms, which lets a new request be queued. Before any
     * load lastLoadTime is 0, so this is false.
     */
    private static boolean isAdStillFresh() {
        return System.currentTimeMillis() - lastLoadTime <= 60 * 1000
                && nativeAd != null
                && presenter.isActive(nativeAd);
    }

    public static void loadAd() {
        Logger.log("native ad", "load app full screen native ad");
        presenter.setListener(instance);
        // Set before loading so onAdPrepared and onAdDismissed reach this singleton.
        nativeAd = presenter.loadAd();
        lastLoadTime = System.currentTimeMillis();
    }

    public static void requestLoadIfNeeded() {
        // The check runs in the sync callback, posted to the main thread, so the presenter reads
        // AdLoadQueue.getServerTime only after the sync.
        AdLoadQueue.syncServerTime(new Runnable() {
            @Override
            public void run() {
                MainThreads.post(new Runnable() {
                    @Override
                    public void run() {
                        if (canShowAd()) {

                            if (hasPreparedAd() || isAdStillFresh()) {
                                Logger.log("native ad", "full screen native ad is prepared or requesting");
                            } else {
                                scheduleAdRequest();
                            }
                        }
                    }
                });
            }
        });
    }

    private static void scheduleAdRequest() {
        Logger.log("native ad", "schedule full screen  native ad");
        AdLoadQueue.enqueue(instance);
    }

    public static void showAd(Context context) {
        // Without network or a ready slot, nothing is cached or launched.
        if (!DeviceUtil.isNetworkAvailable(AppContext.get()) || !hasPreparedAd()) {
            return;
        }

        NativeAdCache.CacheEntry cacheEntry = new NativeAdCache.CacheEntry();
        cacheEntry.loader = presenter;
        cacheEntry.adEntity = nativeAd;
        // FullScreenNativeAdActivity takes the entry back under this same key.
        NativeAdCache.getInstance().put("presenter_pair_full_screen", cacheEntry);

        //start activity
        Intent intent = new Intent(context, FullScreenNativeAdActivity.class);
        // Needed because onAdPrepared passes the application context, not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onAdPrepared(AdSlot adEntity, AdResult adResult) {
        // Success lets the queue move on; onAdDismissed reports failure instead.
        AdLoadQueue.finishTask(instance, true);

        boolean isScreenOn = DeviceUtil.isScreenOn2(AppContext.get());

        Logger.log("native ad", "full screen ad is prepared, is screen on?" + isScreenOn);

        if (isScreenOn) {
            showAd(AppContext.get());
        } else {
            Logger.log("native ad", "full screen ad is prepared, but screen if off, drop it");
        }
    }

    @Override
    public void onAdDismissed(AdSlot adEntity) {
        AdLoadQueue.finishTask(instance, false);
    }

    @Override
    public void onAdFailed(AdSlot adEntity) {

    }

    @Override
    public void onAdShown(AdSlot adEntity, ViewGroup adContainer) {

    }

    @Override
    public void onAdRendered(AdSlot adEntity, AdResult adResult) {

    }

    @Override
    public void onAdReleased(AdSlot adEntity) {

    }


    private static void launchLoadProxy() {
        Context context = AppContext.get();
        Intent intent = new Intent(context, AdLoadProxyActivity.class);
        intent.putExtra("key_ad_type", "ad_type_full_screen");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Called by AdLoadQueue. When the presenter is unavailable, no proxy activity starts and false
     * is returned.
     */
    @Override
    public boolean execute() {
        boolean start = false;
        if (canShowAd()) {
            launchLoadProxy();
            start = true;
        }
        return start;
    }

}
