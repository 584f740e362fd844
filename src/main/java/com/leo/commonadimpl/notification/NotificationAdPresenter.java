/*
 * Configures the notification ad loader: a slot at position 99 with KeySetC event keys, a
 * NotificationAdContentView renderer, and an availability gate. The gate needs a configured
 * showing interval to have passed since the stored last showing time, plus the base loader's
 * check. NotificationAdManager calls onCleanup after posting a notification, which stores the
 * current time as the new start of the interval.
 */
package com.leo.commonadimpl.notification;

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

public class NotificationAdPresenter extends BaseNativeAdLoader {

    @Override
    protected int getLayoutType() {
        return 1;
    }

    @Override
    protected AdSlot getPendingEntity() {
        AdSlot.AdSlotBuilder builder = new AdSlot.AdSlotBuilder();
        builder.withPosition(99);
        AdSlot entity = builder.build();

        AdEventKeys.KeySetC keys = new AdEventKeys.KeySetC();
        entity.keySet = keys;
        return entity;
    }

    @Override
    protected LoadCallback createCallback() {
        return new LoadCallback();
    }

    @Override
    protected NativeAdRenderer createView(AdSlot adEntity) {
        return new NotificationAdContentView();
    }

    @Override
    protected boolean isEntityBound() {
        return true;
    }

    @Override
    protected void onAdClicked(AdSlot adEntity) {

    }

    @Override
    protected void onAdReleased(AdSlot adEntity) {

    }

    @Override
    protected void onCampaignReady(AdSlot adEntity, AdResult adResult) {

    }

    @Override
    public void onCleanup() {
        Prefs.putLong("key_notification_ad_latest_showing_time", System.currentTimeMillis());
    }

    @Override
    public boolean isAvailable() {
        boolean isNetworkAvailable = DeviceUtil.isNetworkAvailable(AppContext.get());

        // Unset reads as -1, so no notification ad is ever available until an interval is stored.
        long showingInterval = Prefs.getLong("key_notification_native_ad_showing_interval", -1);
        long latestTime = Prefs.getLong("key_notification_ad_latest_showing_time", 0);
        long currentTime = AdLoadQueue.getServerTime();
        // The first check stores the time and uses it, giving a difference of 0. The ad is
        // therefore not due yet, even with an interval of 0.
        if (latestTime == 0 && showingInterval >= 0) {
            // first check: start counting the interval from now
            onCleanup();
            latestTime = currentTime;
        }
        // For example, with interval 1800000 and last time 5000, a server time of 1805000 gives
        // exactly 1800000 and false, while 1805001 gives true.
        boolean timeForAd = showingInterval >= 0 && currentTime - latestTime > showingInterval;

        Logger.log("native ad", "notification ad showing time interval:" + showingInterval
                        + ", time for ad?" + timeForAd
        );

        return super.isAvailable() && timeForAd;
    }
}
