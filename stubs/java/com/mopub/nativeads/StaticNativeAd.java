/* Stand-in for the MoPub native ads SDK (com.mopub.nativeads); see adstub.AdStub. */
package com.mopub.nativeads;

import adstub.AdStub;

public class StaticNativeAd extends BaseNativeAd {
    private final String unit;

    StaticNativeAd(String unit) {
        this.unit = unit;
    }

    public String getTitle() {
        return AdStub.title("mopub", unit);
    }

    public String getText() {
        return AdStub.body("mopub", unit);
    }

    public String getIconImageUrl() {
        return AdStub.image("mopub", unit, "icon");
    }

    public String getMainImageUrl() {
        return AdStub.image("mopub", unit, "cover");
    }

    public String getCallToAction() {
        return AdStub.cta();
    }
}
