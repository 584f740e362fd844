/* Stand-in for the AppNext SDK (com.appnext.appnextsdk.API); see adstub.AdStub. */
package com.appnext.appnextsdk.API;

import adstub.AdStub;

public class AppnextAd {
    private final String placement;

    AppnextAd(String placement) {
        this.placement = placement;
    }

    public String getAdTitle() {
        return AdStub.title("appnext", placement);
    }

    public String getAdDescription() {
        return AdStub.body("appnext", placement);
    }

    public String getButtonText() {
        return AdStub.cta();
    }

    public String getImageURL() {
        return AdStub.image("appnext", placement, "icon");
    }

    public String getWideImageURL() {
        return AdStub.image("appnext", placement, "cover");
    }

    public String getAdPackage() {
        return AdStub.packageName("appnext", placement);
    }
}
