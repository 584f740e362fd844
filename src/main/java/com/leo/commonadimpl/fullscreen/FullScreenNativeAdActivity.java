/*
 * Hosts the full-screen ad. onCreate takes the presenter and slot that FullScreenAdManager.showAd
 * cached, attaches the slot to the layout's ad container when it is still ready, and finishes
 * otherwise. The activity registers itself as the listener and finishes when the ad is rendered or
 * released.
 */
package com.leo.commonadimpl.fullscreen;

import android.os.Bundle;
import android.view.ViewGroup;

import com.leo.advertisement.AdResult;
import com.leo.advertisement.AdSlot;
import com.leo.advertisement.nativead.NativeAdCache;
import com.leo.advertisement.nativead.NativeAdListener;
import com.leo.wifi.R;
import com.leo.wifi.ui.BaseActivity;

public class FullScreenNativeAdActivity extends BaseActivity implements NativeAdListener {

    private NativeAdCache.CacheEntry presenterPair;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_native_ad);

        loadPresenterPair();
        // With no cached entry there is nothing to attach, so onCreate stops here.
        if (presenterPair == null) {
            return;
        }

        if (presenterPair.loader.isReady(presenterPair.adEntity)) {

            ViewGroup adContainer = (ViewGroup) findViewById(R.id.ad_container);

            // The listener is set before attaching, so callbacks raised from then on reach this
            // activity instead of FullScreenAdManager.
            presenterPair.loader.setListener(this);
            presenterPair.loader.attachContainer(presenterPair.adEntity, adContainer);
        } else {
            finish();
        }
    }

    private void loadPresenterPair() {
        presenterPair = NativeAdCache.getInstance().take("presenter_pair_full_screen");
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
