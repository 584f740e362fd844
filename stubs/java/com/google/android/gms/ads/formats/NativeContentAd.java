/* Stand-in for Google Mobile Ads (com.google.android.gms.ads, the old native formats API); see adstub.AdStub. */
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;

import java.util.Collections;
import java.util.List;

import adstub.AdStub;

public class NativeContentAd extends NativeAd {
    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }

    private final Image logo;
    private final Image cover;

    public NativeContentAd(String unitId, Image logo, Image cover, AdListener listener) {
        super(unitId, listener);
        this.logo = logo;
        this.cover = cover;
    }

    public CharSequence getHeadline() {
        return AdStub.title("admob", unitId);
    }

    public CharSequence getBody() {
        return AdStub.body("admob", unitId);
    }

    public CharSequence getCallToAction() {
        return "Learn more";
    }

    public CharSequence getAdvertiser() {
        return "admob advertiser";
    }

    public Image getLogo() {
        return logo;
    }

    public List<Image> getImages() {
        return Collections.singletonList(cover);
    }
}
