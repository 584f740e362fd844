/*
 * Supplies InMobi native ads for the "inmobi" engine key. Each loadAd call builds a fresh
 * LeoInMobiNativeAd for the slot, attaches the caller's listener and starts loading with the
 * engine's held context.
 */
package com.leo.platformlib.business.request.engine.inmobi;

import com.leo.platformlib.business.request.engine.BaseEngine;
import com.leo.platformlib.business.request.engine.BaseNativeAd;
import com.leo.platformlib.business.request.engine.NativeAdEngineListener;
import com.leo.platformlib.entity.AdTypeObject;

public class InMobiEngine extends BaseEngine {
    public InMobiEngine() {
        super("inmobi");
    }

    @Override
    public boolean needActivityContext() {
        // True because LeoInMobiNativeAd.loadAd reports failure unless its context is an Activity.
        return true;
    }

    @Override
    public BaseNativeAd loadAd(String slotName, AdTypeObject adTypeObject, NativeAdEngineListener listener) {
        BaseNativeAd nativeAd = new LeoInMobiNativeAd(slotName, placementId);
        nativeAd.setEngineListener(listener);
        nativeAd.loadAd(mContextRef.get());
        return nativeAd;
    }
}
