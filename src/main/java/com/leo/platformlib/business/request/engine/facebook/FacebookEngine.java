/*
 * Creates an FBNativeAd for each request under the engine key "facebook", using the engine's
 * placementId. The load is posted to the main-thread handler, so loadAd returns the ad before it
 * has loaded, and the outcome arrives through the listener. registerView and releaseAd are empty,
 * because registration and teardown go through the returned FBNativeAd.
 */
package com.leo.platformlib.business.request.engine.facebook;

import android.view.View;

import com.leo.platformlib.business.request.engine.BaseEngine;
import com.leo.platformlib.business.request.engine.BaseNativeAd;
import com.leo.platformlib.business.request.engine.NativeAdEngineListener;
import com.leo.platformlib.entity.AdTypeObject;
import com.leo.platformlib.tools.ThreadHelper;

public class FacebookEngine extends BaseEngine {

    public FacebookEngine() {
        super("facebook");
    }

    @Override
    public BaseNativeAd loadAd(String slot, AdTypeObject adType, NativeAdEngineListener listener) {
        final FBNativeAd fbNativeAd = new FBNativeAd(slot, placementId);
        // The listener is set before the load is posted, so the callbacks can reach it.
        fbNativeAd.setEngineListener(listener);
        try {
            ThreadHelper.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    fbNativeAd.loadAd();
                }
            });
        } catch (Exception e) {
            // If posting throws, the ad is still returned but its load never runs.
            e.printStackTrace();
        }
        return fbNativeAd;
    }

    @Override
    public void registerView(View view) {
    }

    @Override
    public void releaseAd(String slot) {
    }

}
