/*
 * Engine for the yeahmobi source: it builds a YeahmobiNativeAd for the slot, attaches the engine
 * listener, and starts the ad's load on the main thread, returning the ad object at once.
 */
package com.leo.platformlib.business.request.engine.yeahmobi;

import com.leo.platformlib.business.request.engine.BaseEngine;
import com.leo.platformlib.business.request.engine.BaseNativeAd;
import com.leo.platformlib.business.request.engine.NativeAdEngineListener;
import com.leo.platformlib.entity.AdTypeObject;
import com.leo.platformlib.tools.Debug;
import com.leo.platformlib.tools.ThreadHelper;

/**
 * Yeahmobi 广告引擎
 */

public class YeahmobiEngine extends BaseEngine {

    public YeahmobiEngine() {
        super("yeahmobi");
    }

    @Override
    public BaseNativeAd loadAd(String slot, AdTypeObject adTypeObject, NativeAdEngineListener listener) {
        final YeahmobiNativeAd nativeAd = new YeahmobiNativeAd(slot, placementId);
        nativeAd.setEngineListener(listener);
        // The load runs later on the main thread, so the returned ad is not loaded yet when loadAd
        // returns; results come through the listener.
        ThreadHelper.postToMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    nativeAd.loadAd();
                } catch (Exception e) {
                    Debug.e("AD_LOG_PL", "error on YeahmobiEngine loadAd: " + e.getMessage());
                }

            }
        });

        return nativeAd;
    }

}
