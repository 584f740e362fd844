/* Stand-in for the AppNext SDK (com.appnext.appnextsdk.API); see adstub.AdStub. */
package com.appnext.appnextsdk.API;

import android.content.Context;

import java.util.ArrayList;

import adstub.AdStub;

public class AppnextAPI {
    public interface AppnextAdListener {
        void onAdsLoaded(ArrayList<AppnextAd> ads);

        void onError(String error);
    }

    private final String placementId;
    private AppnextAdListener listener;

    public AppnextAPI(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AppnextAdListener listener) {
        this.listener = listener;
    }

    public void loadAds(final AppnextAdRequest request) {
        AdStub.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (AdStub.fails(placementId)) {
                    listener.onError("No Ads");
                    return;
                }
                ArrayList<AppnextAd> ads = new ArrayList<>();
                for (int i = 0; i < Math.max(1, request.getCount()); i++) {
                    ads.add(new AppnextAd(placementId));
                }
                listener.onAdsLoaded(ads);
            }
        });
    }

    public void adImpression(AppnextAd ad) {
    }

    public void adClicked(AppnextAd ad) {
    }

    public void privacyClicked(AppnextAd ad) {
    }

    public void finish() {
    }

    public void destroy() {
        listener = null;
    }
}
