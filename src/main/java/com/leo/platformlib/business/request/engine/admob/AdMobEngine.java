/*
 * Creates AdMob native ads under the "admob" engine key. loadAd builds an AdMobNativeAd with this
 * engine's placementId and attaches the caller's listener. It then schedules the real load on the
 * main thread and returns the ad object at once, so the outcome reaches the caller only through
 * the listener.
 */
package com.leo.platformlib.business.request.engine.admob;

import com.leo.platformlib.business.request.engine.BaseEngine;
import com.leo.platformlib.business.request.engine.BaseNativeAd;
import com.leo.platformlib.business.request.engine.NativeAdEngineListener;
import com.leo.platformlib.entity.AdTypeObject;
import com.leo.platformlib.tools.Debug;
import com.leo.platformlib.tools.ThreadHelper;

public class AdMobEngine extends BaseEngine {


    public AdMobEngine() {
       super("admob");
    }

    @Override
    public BaseNativeAd loadAd(final String slotName, AdTypeObject typeObject, final NativeAdEngineListener engineListener) {
         final  BaseNativeAd nativeAd = new AdMobNativeAd(slotName, placementId);
         nativeAd.setEngineListener(engineListener);
        // An exception thrown by loadAd inside the posted task is only logged here; this method
        // does not pass it on to engineListener.
        ThreadHelper.postToMainThread(new Runnable() {
         @Override
         public void run() {
             try {
                 nativeAd.loadAd();
             } catch (Exception exception) {
                 Debug.e("AD_LOG_PL", "error on AdMobEngine loadAd: " + exception.getMessage());
             }
         }
          });
        return nativeAd;
    }


}
