/*
 * Supplies the "mobpower" engine: loadAd creates a MobPowerNativeAd for the slot and the inherited
 * placementId, attaches the listener, and schedules its load on the main thread, returning the ad
 * before loading starts.
 */
package com.leo.platformlib.business.request.engine.mobpower;

import com.leo.platformlib.business.request.engine.BaseEngine;
import com.leo.platformlib.business.request.engine.BaseNativeAd;
import com.leo.platformlib.business.request.engine.NativeAdEngineListener;
import com.leo.platformlib.entity.AdTypeObject;
import com.leo.platformlib.tools.ThreadHelper;

public class MobpowerEngine extends BaseEngine {
    public MobpowerEngine() {
        super("mobpower");
    }

    @Override
    public BaseNativeAd loadAd(String adID, AdTypeObject mAdTypeObject, NativeAdEngineListener listener) {
        final MobPowerNativeAd nativeAd = new MobPowerNativeAd(adID, placementId);
        nativeAd.setEngineListener(listener);

        try {
            // The try covers only the posting; an exception thrown by loadAd later on the main
            // thread is not caught here.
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
