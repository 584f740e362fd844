/* Stand-in for Google Mobile Ads (com.google.android.gms.ads, the old native formats API); see adstub.AdStub. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static String appId;

    public static void initialize(Context context, String applicationCode) {
        appId = applicationCode;
    }
}
