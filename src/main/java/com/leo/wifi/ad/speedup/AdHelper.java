/*
 * Static holder for one speed-up native ad shared across the app. preloadAd creates the
 * SpeedUpAdProvider on first use and loads a new AdSlot only when none is ready. showAd attaches
 * that ready slot to a caller's container, and clearAd detaches the listener and destroys the
 * slot. All state lives in the two static fields, so showAd and clearAd do nothing until preloadAd
 * has produced a slot the provider reports ready. Load, prepare and failure steps are reported
 * through broadcast events tagged "preload".
 */
package com.leo.wifi.ad.speedup;

import android.content.Intent;
import android.view.ViewGroup;

import com.leo.advertisement.AdResult;
import com.leo.advertisement.AdSlot;
import com.leo.advertisement.nativead.NativeAdListener;
import com.leo.advertisement.nativead.NativeAdListenerAdapter;
import com.leo.wifi.WMApplication;
import com.leo.wifi.utils.VaLogger;

public class AdHelper {

    public static SpeedUpAdProvider provider;
    public static AdSlot preparedAd;

    /**
     * Listener used only during preloading. It logs the outcome and reports one event id when the
     * ad is prepared and another when it is dismissed.
     */
    private static NativeAdListenerAdapter preloadListener = new NativeAdListenerAdapter() {
        @Override
        public void onAdPrepared(AdSlot adSlot, AdResult result) {
            VaLogger.log("speed up native ad prepared");
            reportAdEvent("z17505", "preload");
        }

        @Override
        public void onAdDismissed(AdSlot adSlot) {
            VaLogger.log("preload speed up native ad failed");
            reportAdEvent("z17506", "preload");
        }
    };

    public static void preloadAd() {
        if (provider == null) {
            provider = new SpeedUpAdProvider();
        }
        // Reloads when there is no slot yet or when the provider no longer calls the held slot
        // ready. A ready slot is kept, so repeated calls do not stack loads.
        if (preparedAd == null || !provider.isReady(preparedAd)) {
            provider.setListener(preloadListener);
            preparedAd = provider.loadAd();
            reportAdEvent("z17504", "preload");
            VaLogger.log("preload speed up native ad");
        } else {
            VaLogger.log("speed up native ad is prepared, no need to preload");
        }
    }

    public static boolean isAdReady() {
        return provider != null && preparedAd != null && provider.isReady(preparedAd);
    }

    public static void showAd(ViewGroup containerView, NativeAdListener listener) {
        if (isAdReady()) {
            // Swapping the listener replaces preloadListener, so callbacks after this point go to
            // the caller.
            provider.setListener(listener);
            provider.attachContainer(preparedAd, containerView);
            VaLogger.log("show speed up native ad");
        }
    }

    public static void clearAd() {
        if (isAdReady()) {
            // preparedAd is not reset after this, so the next preloadAd loads again only when
            // provider.isReady returns false for the destroyed slot.
            provider.setListener((NativeAdListener) null);
            provider.destroyAd(preparedAd);
            VaLogger.log("clear speed up native ad");
        }
    }

    /**
     * Sends a broadcast with the event id and description as extras, and does not itself record
     * the event.
     */
    public static void reportAdEvent(String id, String desc) {
        Intent intent = new Intent();
        intent.setAction("action_ad_event_report");
        intent.putExtra("key_event_id", id);
        intent.putExtra("key_event_des", desc);
        WMApplication.getInstance().sendBroadcast(intent);
    }

}
