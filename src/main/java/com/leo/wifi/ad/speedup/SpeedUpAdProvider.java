/*
 * Configures a BaseNativeAdLoader for the speed-up ad: slot position 6, layout type 1, cache
 * priority 1, caching on, native not allowed, rendered with SpeedUpAdLayout. It adds no
 * availability check of its own. AdHelper creates a single instance and drives loading, showing
 * and destroying through it.
 */
package com.leo.wifi.ad.speedup;

import com.leo.advertisement.AdResult;
import com.leo.advertisement.AdSlot;
import com.leo.advertisement.nativead.BaseNativeAdLoader;
import com.leo.advertisement.render.NativeAdRenderer;

public class SpeedUpAdProvider extends BaseNativeAdLoader {

    /**
     * One LoadCallback shared by all instances of this class.
     */
    private static LoadCallback cachedConfig;

    @Override
    protected int getLayoutType() {
        return 1;
    }

    @Override
    protected AdSlot getPendingEntity() {
        AdSlot.AdSlotBuilder builder = new AdSlot.AdSlotBuilder();
        builder.withPosition(6);
        return builder.build();
    }

    @Override
    protected LoadCallback createCallback() {
        if (cachedConfig == null) {
            // Built lazily on the first call and then reused for every later call.
            cachedConfig = new LoadCallback();
        }
        return cachedConfig;
    }

    @Override
    protected int getCachePriority() {
        return 1;
    }

    @Override
    public boolean isNativeAllowed() {
        return false;
    }

    @Override
    protected boolean isCacheEnabled() {
        return true;
    }

    @Override
    protected void onAdReleased(AdSlot adSlot) {

    }

    @Override
    protected void onAdClicked(AdSlot adSlot) {

    }

    @Override
    protected void onCampaignReady(AdSlot adSlot, AdResult adResult) {

    }


    @Override
    protected NativeAdRenderer createView(AdSlot adSlot) {
        return new SpeedUpAdLayout();
    }

    @Override
    protected boolean isEntityBound() {
        return false;
    }
}
