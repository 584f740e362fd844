package com.leo.leoadlib.ad;

import android.content.Context;

import com.leo.leoadlib.model.bidrequest.NativeRequest;

/** The native (feed) ad controller: request type 5. */
public class LeoAdNative extends LeoAd {
    LeoAdNative(Context context, String adUnitId, String placementId) {
        super(context, new NativeRequest(adUnitId, placementId), 5);
    }
}
