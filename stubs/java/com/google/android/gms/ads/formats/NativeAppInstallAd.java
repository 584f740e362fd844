/* Stand-in for Google Mobile Ads (com.google.android.gms.ads, the old native formats API); see adstub.AdStub. */
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;

import java.util.Collections;
import java.util.List;

import adstub.AdStub;

public class NativeAppInstallAd extends NativeAd {
    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }

    private final Image icon;
    private final Image cover;

    public NativeAppInstallAd(String unitId, Image icon, Image cover, AdListener listener) {
        super(unitId, listener);
        this.icon = icon;
        this.cover = cover;
    }

    public CharSequence getHeadline() {
        return AdStub.title("admob", unitId);
    }

    public CharSequence getBody() {
        return AdStub.body("admob", unitId);
    }

    public CharSequence getCallToAction() {
        return AdStub.cta();
    }

    public CharSequence getPrice() {
        return "Free";
    }

    public CharSequence getStore() {
        return "Google Play";
    }

    public Double getStarRating() {
        return 4.5;
    }

    public Image getIcon() {
        return icon;
    }

    public List<Image> getImages() {
        return Collections.singletonList(cover);
    }
}
