/*
 * Creates Appnext native ads under the "appnext" engine key. Each loadAd call builds a new
 * AppNextNativeAd with this engine's placementId and attaches the listener. It then posts the load
 * to the main-thread handler and returns the ad object immediately, so the outcome arrives through
 * the listener.
 */
package com.leo.platformlib.business.request.engine.appnext;

import com.leo.platformlib.business.request.engine.BaseEngine;
import com.leo.platformlib.business.request.engine.BaseNativeAd;
import com.leo.platformlib.business.request.engine.NativeAdEngineListener;
import com.leo.platformlib.entity.AdTypeObject;
import com.leo.platformlib.tools.ThreadHelper;

public class AppNextEngine extends BaseEngine {

    public AppNextEngine() {
      super("appnext");
    }

    @Override
    public BaseNativeAd loadAd(final String slotName, AdTypeObject typeObject, NativeAdEngineListener engineListener) {
        final AppNextNativeAd nativeAd = new AppNextNativeAd(slotName, placementId);
        nativeAd.setEngineListener(engineListener);
        // The try only covers posting the task; an exception raised later inside run is not caught
        // here, though AppNextNativeAd.loadAd catches its own exceptions.
        try {
            ThreadHelper.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    nativeAd.loadAd();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nativeAd;
    }

}
