/* Stand-in for Google Mobile Ads (com.google.android.gms.ads, the old native formats API); see adstub.AdStub. */
package com.google.android.gms.ads;

/** The stand-in's ads carry images only. */
public final class VideoController {
    public boolean hasVideoContent() {
        return false;
    }
}
