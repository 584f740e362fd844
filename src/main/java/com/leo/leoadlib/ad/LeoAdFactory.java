package com.leo.leoadlib.ad;

import android.content.Context;

/** Makes the controller for a request type: 5 native (LeoAdNative), 2 interstitial, 1 banner. */
public class LeoAdFactory {
    public static LeoAd newAdController(Context context, String adUnitId, String placementId, int requestAdType) {
        if (requestAdType == 5) {
            return new LeoAdNative(context, adUnitId, placementId);
        }
        return new LeoAd(context, LeoAd.requestFor(adUnitId, placementId, requestAdType), requestAdType);
    }
}
