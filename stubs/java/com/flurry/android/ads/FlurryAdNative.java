/* Stand-in for the Flurry SDK (com.flurry.android); see adstub.AdStub. */
package com.flurry.android.ads;

import android.content.Context;
import android.view.View;

import adstub.AdStub;

public final class FlurryAdNative {
    private final String adSpace;
    private FlurryAdNativeListener listener;
    private boolean ready;
    private View trackingView;

    public FlurryAdNative(Context context, String adSpace) {
        this.adSpace = adSpace;
    }

    public void setListener(FlurryAdNativeListener listener) {
        this.listener = listener;
    }

    public void fetchAd() {
        AdStub.post(new Runnable() {
            @Override
            public void run() {
                ready = !AdStub.fails(adSpace);
                if (listener == null) {
                    return;
                }
                if (ready) {
                    listener.onFetched(FlurryAdNative.this);
                } else {
                    listener.onError(FlurryAdNative.this, FlurryAdErrorType.FETCH, 20);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public FlurryAdNativeAsset getAsset(String name) {
        if (!ready) {
            return null;
        }
        switch (name) {
            case "headline":
                return new FlurryAdNativeAsset(name, AdStub.title("flurry", adSpace));
            case "summary":
                return new FlurryAdNativeAsset(name, AdStub.body("flurry", adSpace));
            case "callToAction":
                return new FlurryAdNativeAsset(name, AdStub.cta());
            case "secThumbnailImage":
            case "secHqBrandingLogo":
                return new FlurryAdNativeAsset(name, AdStub.image("flurry", adSpace, "icon"));
            case "secHqImage":
            case "secOrigImg":
                return new FlurryAdNativeAsset(name, AdStub.image("flurry", adSpace, "cover"));
            default:
                return null;
        }
    }

    public void setTrackingView(View view) {
        removeTrackingView();
        trackingView = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClicked(FlurryAdNative.this);
                    listener.onAppExit(FlurryAdNative.this);
                }
            }
        });
        if (listener != null) {
            listener.onImpressionLogged(this);
        }
    }

    public void removeTrackingView() {
        if (trackingView != null) {
            trackingView.setOnClickListener(null);
            trackingView = null;
        }
    }

    public void destroy() {
        removeTrackingView();
        ready = false;
        listener = null;
    }
}
