/*
 * Supplies the "max" engine: each loadAd call builds a MaxNativeAd for the given slot and the
 * inherited placementId, attaches the listener and starts the load.
 */
package com.leo.platformlib.business.request.engine.max;

import android.view.View;

import com.leo.platformlib.business.request.engine.BaseEngine;
import com.leo.platformlib.business.request.engine.BaseNativeAd;
import com.leo.platformlib.business.request.engine.NativeAdEngineListener;
import com.leo.platformlib.entity.AdTypeObject;
import com.leo.platformlib.tools.Debug;

public class MaxEngine extends BaseEngine {

    /**
     * Shared by every MaxNativeAd built afterward, which passes it to the controller factory, so
     * it must be set before loadAd; it starts empty.
     */
    public static String maxAdUnitId = "";

    public MaxEngine() {
        super("max");
        Debug.i("LEOAdEngine [AD_DEBUG]", "LEOAdEngine() called done");
    }

    @Override
    public BaseNativeAd loadAd(String adID, AdTypeObject mAdTypeObject, NativeAdEngineListener listener) {
        final MaxNativeAd nativeAd =new MaxNativeAd(adID, placementId, mAdTypeObject);
        nativeAd.setEngineListener(listener);

        // A failure while starting the load is only printed, so the caller still gets the ad
        // object back.
        try {
            nativeAd.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nativeAd;
    }

    @Override
    public void registerView(View view) {

    }

    @Override
    public void releaseAd(String s) {

    }

}
