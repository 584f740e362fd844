/*
 * Engine for the "mopub" key: loadAd creates a LeoMPNativeAd bound to the caller's listener and
 * returns it at once, while the real request runs later on the main thread.
 */
package com.leo.platformlib.business.request.engine.mopub;

import com.leo.platformlib.business.request.engine.BaseEngine;
import com.leo.platformlib.business.request.engine.BaseNativeAd;
import com.leo.platformlib.business.request.engine.NativeAdEngineListener;
import com.leo.platformlib.entity.AdTypeObject;
import com.leo.platformlib.tools.ThreadHelper;

public class MoPubEngine extends BaseEngine {
    public MoPubEngine() {
        super("mopub");
    }

    @Override
    public BaseNativeAd loadAd(String slotName, AdTypeObject adTypeObject, final NativeAdEngineListener engineListener) {
        // placementId comes from the base engine and becomes the MoPub ad unit; the slot name is
        // kept only for logging.
        final LeoMPNativeAd nativeAd = new LeoMPNativeAd(slotName, placementId);
        final NativeAdEngineListener finalListener = engineListener;
        nativeAd.setEngineListener(finalListener);
        try{
            // Only a failure to post is caught here; errors thrown inside loadAd on the main
            // thread are not.
            ThreadHelper.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    nativeAd.loadAd();
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }
        return nativeAd;
    }
}
