/* Stand-in for Facebook Audience Network (com.facebook.ads), partly under the renamed names the code calls; see adstub.AdStub. */
package com.facebook.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import adstub.AdStub;

public class NativeAdsManager {
    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError error);
    }

    private final Context context;
    private final String placementId;
    private final int count;
    private Listener listener;
    private final List<NativeAd> ads = new ArrayList<>();
    private int next;

    public NativeAdsManager(Context context, String placementId, int count) {
        this.context = context;
        this.placementId = placementId;
        this.count = count;
    }

    /** setListener */
    public void a(Listener listener) {
        this.listener = listener;
    }

    /** loadAds: the ads come loaded, each answered through its own listener later */
    public void a() {
        AdStub.post(new Runnable() {
            @Override
            public void run() {
                if (AdStub.fails(placementId)) {
                    if (listener != null) {
                        listener.onAdError(AdError.NO_FILL);
                    }
                    return;
                }
                ads.clear();
                next = 0;
                for (int i = 0; i < count; i++) {
                    final NativeAd ad = new NativeAd(context, placementId);
                    ad.b();
                    ads.add(ad);
                }
                // the ads' own loads are posted above; report after them
                AdStub.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onAdsLoaded();
                        }
                    }
                });
            }
        });
    }

    /** getUniqueNativeAdCount */
    public int b() {
        return ads.size();
    }

    /** nextNativeAd */
    public NativeAd c() {
        if (ads.isEmpty()) {
            return null;
        }
        NativeAd ad = ads.get(next % ads.size());
        next++;
        return ad;
    }
}
