/*
 * Configures a BaseNativeAdLoader for the security-check result ad: slot position 1, layout type
 * 1, cache priority 5, caching on, native not allowed. SecurityResultAdLayout renders it. The base
 * class drives loading and calls back into these overrides, while the release, click and
 * campaign-ready hooks do nothing here. Loading is allowed only while the
 * "ad_status_result_security" flag is on; AppBootstrap writes a preference under that same key
 * from the remote ad config.
 */
package com.leo.wifi.ad.loader;

import com.leo.advertisement.AdResult;
import com.leo.advertisement.AdSlot;
import com.leo.advertisement.nativead.BaseNativeAdLoader;
import com.leo.advertisement.render.NativeAdRenderer;
import com.leo.wifi.ad.AdManager;
import com.leo.wifi.ad.securityresult.SecurityResultAdLayout;

public class SecurityCheckAdLoader extends BaseNativeAdLoader {

    /**
     * Static, so every instance of this loader shares one LoadCallback, kept apart from the static
     * field of the same name in SpeedUpAdProvider.
     */
    private static LoadCallback cachedConfig;
    public SecurityCheckAdLoader() {
        super();
    }

    @Override
    protected int getLayoutType() {
        return 1;
    }

    @Override
    protected AdSlot getPendingEntity() {
        AdSlot.AdSlotBuilder builder = new AdSlot.AdSlotBuilder();
        builder.withPosition(1);
        return builder.build();
    }

    @Override
    protected LoadCallback createCallback() {
        // Created lazily on the first createCallback call and then handed back unchanged on every
        // later call from any instance.
        if (cachedConfig == null) {
            cachedConfig = new LoadCallback();
        }
        return cachedConfig;
    }

    @Override
    protected int getCachePriority() {
        return 5;
    }

    @Override
    public boolean isAvailable() {
        // Both checks must pass. The remote ad switch is asked first, and the base loader's own
        // availability is asked only when that switch is on.
        return AdManager.getInstance().isAdEnabled("ad_status_result_security") && super.isAvailable();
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
        return new SecurityResultAdLayout();
    }

    @Override
    protected boolean isEntityBound() {
        return false;
    }
}
