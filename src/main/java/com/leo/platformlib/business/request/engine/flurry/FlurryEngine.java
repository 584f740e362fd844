/*
 * Builds a LeoFlurryNativeAd for each request, with placementId as its ad space and maxWait as its
 * load timeout. Unlike the Facebook engine, it calls loadAd right away on the caller's thread. An
 * exception from loadAd is printed, and the ad object is still returned.
 */
package com.leo.platformlib.business.request.engine.flurry;

import com.leo.platformlib.business.request.engine.BaseEngine;
import com.leo.platformlib.business.request.engine.BaseNativeAd;
import com.leo.platformlib.business.request.engine.NativeAdEngineListener;
import com.leo.platformlib.entity.AdTypeObject;

public class FlurryEngine extends BaseEngine {

    public FlurryEngine() {
        super("flurry");
    }

    @Override
    public BaseNativeAd loadAd(String slot, AdTypeObject adType, NativeAdEngineListener listener) {

        final LeoFlurryNativeAd leoFlurryNativeAd = new LeoFlurryNativeAd(slot, placementId);
        // This must come before loadAd, which reads the value when it starts the timeout task.
        leoFlurryNativeAd.setTimeoutMillis(maxWait);
        leoFlurryNativeAd.setEngineListener(listener);

        try {
            leoFlurryNativeAd.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return leoFlurryNativeAd;
    }

}
