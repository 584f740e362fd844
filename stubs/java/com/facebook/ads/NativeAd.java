/* Stand-in for Facebook Audience Network (com.facebook.ads), partly under the renamed names the code calls; see adstub.AdStub. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.Collections;
import java.util.List;

import adstub.AdStub;

public class NativeAd implements Ad {
    public static class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        /** getUrl */
        public String a() {
            return url;
        }
    }

    private final String placementId;
    private AdListener x;
    private boolean loaded;
    private List<View> registered = Collections.emptyList();

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getId() {
        return placementId;
    }

    public void setAdListener(AdListener listener) {
        x = listener;
    }

    /** setAdListener */
    public void a(AdListener listener) {
        x = listener;
    }

    /** loadAd */
    public void b() {
        AdStub.post(new Runnable() {
            @Override
            public void run() {
                AdListener l = x;
                if (AdStub.fails(placementId)) {
                    loaded = false;
                    if (l != null) {
                        l.onError(NativeAd.this, AdError.NO_FILL);
                    }
                } else {
                    loaded = true;
                    if (l != null) {
                        l.onAdLoaded(NativeAd.this);
                    }
                }
            }
        });
    }

    public void loadAd() {
        b();
    }

    /** destroy */
    public void c() {
        v();
        loaded = false;
    }

    /** isAdLoaded */
    public boolean d() {
        return loaded;
    }

    /** getAdIcon */
    public Image e() {
        return loaded ? new Image(AdStub.image("facebook", placementId, "icon")) : null;
    }

    /** getAdCoverImage */
    public Image f() {
        return loaded ? new Image(AdStub.image("facebook", placementId, "cover")) : null;
    }

    /** getAdTitle */
    public String g() {
        return loaded ? AdStub.title("facebook", placementId) : null;
    }

    /** getAdBody */
    public String h() {
        return loaded ? AdStub.body("facebook", placementId) : null;
    }

    /** getAdSocialContext */
    public String i() {
        return loaded ? "facebook" : null;
    }

    /** getAdCallToAction */
    public String j() {
        return loaded ? AdStub.cta() : null;
    }

    /** getPlacementId */
    public String l() {
        return placementId;
    }

    /** unregisterView */
    public void v() {
        for (View v : registered) {
            v.setOnClickListener(null);
        }
        registered = Collections.emptyList();
    }

    /** registerViewForInteraction */
    public void a(View view, List<View> clickables) {
        v();
        registered = clickables == null ? Collections.singletonList(view) : clickables;
        for (View v : registered) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    if (x != null) {
                        x.onAdClicked(NativeAd.this);
                    }
                }
            });
        }
        if (x != null) {
            x.onLoggingImpression(this);
        }
    }

    public void registerViewForInteraction(View view, List<View> clickables) {
        a(view, clickables);
    }

    public void registerViewForInteraction(View view) {
        a(view, null);
    }
}
