/* Stand-in for the CloudTech / Yeahmobi SDK (com.cloudtech.ads); see adstub.AdStub. */
package com.cloudtech.ads.core;

import android.content.Context;

import adstub.AdStub;

public final class CTService {
    private static String appId;

    public static void init(Context context, String slotOrAppId) {
        appId = slotOrAppId;
    }

    public static void getAdvanceNative(String slotId, Context context, CTImageRatioType ratio,
                                        final CTAdEventListener listener) {
        final CTAdvanceNative ad = new CTAdvanceNative(context, slotId, listener);
        AdStub.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (AdStub.fails(ad.slotId)) {
                    ad.errorsMsg = "no fill";
                    listener.onAdviewGotAdFail(ad);
                } else {
                    ad.loaded = true;
                    listener.onAdviewGotAdSucceed(ad);
                }
            }
        });
    }
}
