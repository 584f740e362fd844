/*
 * Engine for the "pubnative" key: loadAd creates a PubNativeAd bound to the caller's listener,
 * returns it at once and starts the request later on the main thread.
 */
package com.leo.platformlib.business.request.engine.pubnative;

import com.leo.platformlib.business.request.engine.BaseEngine;
import com.leo.platformlib.business.request.engine.BaseNativeAd;
import com.leo.platformlib.business.request.engine.NativeAdEngineListener;
import com.leo.platformlib.entity.AdTypeObject;
import com.leo.platformlib.tools.Debug;
import com.leo.platformlib.tools.ThreadHelper;

public class PubNativeEngine extends BaseEngine {

    public PubNativeEngine() {
        super("pubnative");
    }

    @Override
    public BaseNativeAd loadAd(String template, AdTypeObject ato, final NativeAdEngineListener engineListener) {
        // template becomes the ad's slot and the base engine's placementId its PubNative
        // placement.
        final PubNativeAd nativeAd = new PubNativeAd(template, placementId, ato);
        nativeAd.setEngineListener(engineListener);
        ThreadHelper.postToMainThread(new Runnable() {
            @Override
            public void run() {
                // An exception from loadAd is only logged, so the engine listener gets no failure
                // call for it.
                try {
                    nativeAd.loadAd();
                } catch (Exception e) {
                    Debug.e("AD_LOG_PL", "error on pubnative loadAd: " + e.getMessage());
                }
            }
        });
        return nativeAd;
    }
}
