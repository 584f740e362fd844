/*
 * Configures the full-screen ad loader: a slot at position 98 with KeySetB event keys, a
 * FullScreenAdContentView renderer, and an availability gate. isAvailable requires the shared
 * fetch throttle to have elapsed, a network, no "never show" flag from the remove button, a
 * configured showing interval that has passed since the stored last showing time, and the base
 * loader's own check. A click restarts that interval through onCleanup.
 */
package com.leo.commonadimpl.fullscreen;

import com.leo.advertisement.AdEventKeys;
import com.leo.advertisement.AdResult;
import com.leo.advertisement.AdSlot;
import com.leo.advertisement.util.AppContext;
import com.leo.advertisement.util.Logger;
import com.leo.advertisement.util.Prefs;
import com.leo.advertisement.nativead.BaseNativeAdLoader;
import com.leo.advertisement.render.NativeAdRenderer;
import com.leo.advertisement.util.DeviceUtil;
import com.leo.commonadimpl.AdLoadQueue;
import com.leo.commonadimpl.NativeAdThrottle;

public class FullScreenAdPresenter extends BaseNativeAdLoader {

    @Override
    protected int getLayoutType() {
        return 1;
    }

    @Override
    protected AdSlot getPendingEntity() {
        AdSlot.AdSlotBuilder builder = new AdSlot.AdSlotBuilder();
        builder.withPosition(98);
        AdSlot entity = builder.build();

        AdEventKeys.KeySetB keys = new AdEventKeys.KeySetB();
        entity.keySet = keys;
        return entity;
    }

    @Override
    protected LoadCallback createCallback() {
        return new LoadCallback();
    }

    @Override
    protected NativeAdRenderer createView(AdSlot adEntity) {
        return new FullScreenAdContentView();
    }

    @Override
    protected boolean isEntityBound() {
        return true;
    }

    @Override
    protected void onAdClicked(AdSlot adEntity) {
        // Showing the ad restarts the showing interval.
        onCleanup();
    }

    @Override
    public void onCleanup() {
        Prefs.putLong("key_full_screen_ad_latest_showing_time", System.currentTimeMillis());
    }

    @Override
    protected void onAdReleased(AdSlot adEntity) {

    }

    @Override
    protected void onCampaignReady(AdSlot adEntity, AdResult adResult) {

    }

    @Override
    public boolean isAvailable() {
        if (!NativeAdThrottle.isFetchIntervalElapsed()) {
            // do not load when app ad fetch interval does not elapsed
            Logger.log("native ad", "full screen ad ignore by special app ad interval");
            return false;
        }

        boolean isNetworkAvailable = DeviceUtil.isNetworkAvailable(AppContext.get());

        boolean neverShow = Prefs.getBoolean("key_full_screen_ad_never_show", false);

        // A missing interval reads as -1, which makes timeForAd false, so the ad stays off until
        // an interval is stored.
        long showingInterval = Prefs.getLong("key_full_screen_native_ad_showing_interval", -1);
        long latestTime = Prefs.getLong("key_full_screen_ad_latest_showing_time", 0);
        long currentTime = AdLoadQueue.getServerTime();
        // On the first check with a configured interval, the start time is stored and used now.
        // The difference is then 0, so the ad is not yet due.
        if (latestTime == 0 && showingInterval >= 0) {
            // first check: start counting the interval from now
            onCleanup();
            latestTime = currentTime;
        }
        // Strictly greater: with an interval of 3600000 and a last time of 1000, a server time of
        // 3601000 gives exactly 3600000 and false, while 3601001 gives true.
        boolean timeForAd = showingInterval >= 0 && currentTime - latestTime > showingInterval;

        Logger.log("native ad", "full screen never show?" + neverShow
                        + ", showing time interval:" + showingInterval
                        + ", time for ad?" + timeForAd
        );

        return super.isAvailable() && isNetworkAvailable && !neverShow && timeForAd;
    }
}
