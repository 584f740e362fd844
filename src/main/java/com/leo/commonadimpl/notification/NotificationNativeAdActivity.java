/*
 * Shows the notification ad's content after a tap. onCreate takes the entry
 * NotificationAdManager.showAd cached and, if the slot is still ready, attaches it to the ad
 * container on a half-transparent background; otherwise it finishes. The activity reuses the
 * full-screen activity layout, listens to the loader itself, and closes on render or release.
 */
package com.leo.commonadimpl.notification;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.leo.advertisement.AdResult;
import com.leo.advertisement.AdSlot;
import com.leo.advertisement.util.Logger;
import com.leo.advertisement.nativead.NativeAdCache;
import com.leo.advertisement.nativead.NativeAdListener;
import com.leo.wifi.R;

public class NotificationNativeAdActivity extends Activity implements NativeAdListener {

    private NativeAdCache.CacheEntry presenterPair;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_native_ad);

        loadPresenterPair();
        // Finishes at once when nothing is cached, so no empty screen remains.
        if (presenterPair == null) {
            finish();
            return;
        }

        if (presenterPair.loader.isReady(presenterPair.adEntity)) {
            ViewGroup adContainer = (ViewGroup) findViewById(R.id.ad_container);
            adContainer.setBackgroundResource(R.drawable.ad_half_transparent);
            // Set before attaching, so later callbacks reach this activity rather than
            // NotificationAdManager, whose listener was set in preloadAd.
            presenterPair.loader.setListener(this);
            presenterPair.loader.attachContainer(presenterPair.adEntity, adContainer);
        } else {
            Logger.log("native ad", "can not find notification ad stuff");
            finish();
        }
    }

    private void loadPresenterPair() {
        presenterPair = NativeAdCache.getInstance().take("presenter_pair_notification");
    }

    @Override
    public void onAdPrepared(AdSlot adEntity, AdResult adResult) {
    }

    @Override
    public void onAdDismissed(AdSlot adEntity) {
    }

    @Override
    public void onAdFailed(AdSlot adEntity) {
    }

    @Override
    public void onAdShown(AdSlot adEntity, ViewGroup adContainer) {
    }

    @Override
    public void onAdRendered(AdSlot adEntity, AdResult adResult) {
        finish();
    }

    @Override
    public void onAdReleased(AdSlot adEntity) {
        finish();
    }
}
