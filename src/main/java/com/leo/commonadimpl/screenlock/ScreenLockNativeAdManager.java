/*
 * Configures the shared native-ad loader for the lock-screen slot and ties it to a floating window
 * owned by ScreenLockNativeAdWindowManager. attachContainer puts each ad into that window's
 * container. onAdClicked shows the window and stamps the showing time, and onAdReleased or
 * destroyAll hide the window again. isAvailable gates loading on four things: the fetch throttle,
 * a stored showing interval, the never-show flag and the last showing time kept in PrefsUtil.
 */
package com.leo.commonadimpl.screenlock;

import android.content.Context;
import android.view.ViewGroup;

import com.leo.advertisement.AdEventKeys;
import com.leo.advertisement.AdResult;
import com.leo.advertisement.AdSlot;
import com.leo.advertisement.util.Logger;
import com.leo.advertisement.util.PrefsUtil;
import com.leo.advertisement.nativead.BaseNativeAdLoader;
import com.leo.advertisement.render.NativeAdRenderer;
import com.leo.commonadimpl.AdLoadQueue;
import com.leo.commonadimpl.NativeAdThrottle;

public class ScreenLockNativeAdManager extends BaseNativeAdLoader {
    private Context context;
    private ScreenLockNativeAdWindowManager windowManager;

    public ScreenLockNativeAdManager(Context context) {
        this.context = context;
        this.windowManager = new ScreenLockNativeAdWindowManager(context);
    }

    @Override
    public void attachContainer(AdSlot adSlot, ViewGroup adContainer) {
        // The container passed in is ignored, and the ad always goes into the window's own
        // container. That container is emptied first so views from an earlier ad are dropped.
        ViewGroup containerView = windowManager.getAdContainer();
        if (containerView != null) {
            containerView.removeAllViews();
        }
        super.attachContainer(adSlot, containerView);
    }

    @Override
    protected int getLayoutType() {
        return 1;
    }

    @Override
    protected AdSlot getPendingEntity() {
        // A fresh AdSlot at position 97 with the KeySetD event keys is built on every call.
        AdSlot adSlot = new AdSlot.AdSlotBuilder().withPosition(97).build();
        adSlot.keySet = new AdEventKeys.KeySetD();
        return adSlot;
    }

    @Override
    protected LoadCallback createCallback() {
        // The callback lives in a static field, so every instance of this manager in the process
        // shares one LoadCallback, created by the first call.
        if (sharedStyle == null) {
            sharedStyle = new LoadCallback();
        }
        return sharedStyle;
    }

    private static LoadCallback sharedStyle;

    @Override
    protected NativeAdRenderer createView(AdSlot adSlot) {
        return new ScreenLockAdViewBinder();
    }

    @Override
    protected boolean isEntityBound() {
        return true;
    }

    @Override
    public boolean isNativeAllowed() {
        return true;
    }

    @Override
    protected long getCacheTimeout() {
        // One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
        return 60 * 60 * 1000;
    }

    @Override
    protected boolean isPersistent() {
        return true;
    }

    @Override
    protected void onAdClicked(AdSlot adSlot) {
        // Once the ad is shown in its container, the window shows and the showing time that
        // isAvailable measures against is stamped.
        if (windowManager != null) {
            windowManager.show();
        }
        // onCleanup is called here for its side effect of stamping the current time as the latest
        // showing time.
        onCleanup();
        Logger.debug("native ad", "screen lock native ad showed, update latest showing time");
    }

    @Override
    public void onCleanup() {
        // The stamp uses the device clock, while isAvailable subtracts it from
        // AdLoadQueue.getServerTime.
        PrefsUtil.put("key_screen_lock_ad_latest_showing_time", System.currentTimeMillis());
    }

    @Override
    protected void onCampaignReady(AdSlot adSlot, AdResult adResult) {
    }

    @Override
    protected void onAdReleased(AdSlot adSlot) {
        recycleAd(adSlot);
        if (windowManager != null) {
            windowManager.hide();
        }
        removeCachedAd(adSlot);
    }

    @Override
    public boolean isAvailable() {
        boolean serviceAvailable = true;
        boolean available = false;

        // 间隔更新时才进行广告开关、时间戳等判断
        if (!NativeAdThrottle.isFetchIntervalElapsed()) {
            Logger.debug("native ad", "screen lock ad ignore by special app ad interval");
        } else {
            // The default of -1, or any other negative value, turns the ad off, because isLater
            // can only be true when the interval is zero or more.
            long adIntervalSetting = PrefsUtil.get("key_screen_lock_native_ad_showing_interval", -1L);
            boolean alwaysShowOn = PrefsUtil.get("key_screen_lock_ad_never_show", false);
            long lastShowingTimestamp = PrefsUtil.get("key_screen_lock_ad_latest_showing_time", 0L);

            long timeNow = AdLoadQueue.getServerTime();

            // Treating now as the last showing means the first ad waits a full interval instead of
            // appearing at once.
            if (lastShowingTimestamp == 0 && adIntervalSetting >= 0) {// 还没有本地时间撮，并且广告开关已打开，初始化本地时间戳
                onCleanup();
                lastShowingTimestamp = timeNow;
            }
            // Example: with an interval of 1,800,000, a last showing at 1,000,000 and now at
            // 2,900,000, the gap is 1,900,000, which exceeds the interval, so isLater is true. A
            // gap exactly equal to the interval is not enough.
            boolean isLater = adIntervalSetting >= 0 && (timeNow - lastShowingTimestamp) > adIntervalSetting;
            Logger.debug("native ad", "screen lock never show?" + alwaysShowOn
                    + ", showing time interval:" + adIntervalSetting + ", time for ad?" + isLater);
            // serviceAvailable is always true here, so the result rests on the base check, the
            // never-show flag and isLater.
            available = serviceAvailable && super.isAvailable() && !alwaysShowOn && isLater;
        }

        return available;
    }

    @Override
    public void destroyAll() {
        // Hiding after the base teardown means no floating window stays on screen once the loader
        // is torn down.
        super.destroyAll();
        if (windowManager != null) {
            windowManager.hide();
        }
    }
}
