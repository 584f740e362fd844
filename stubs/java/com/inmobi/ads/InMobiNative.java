/* Stand-in for the InMobi SDK (com.inmobi); see adstub.AdStub. */
package com.inmobi.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import adstub.AdStub;

/** load() first answers the request listener; once a native listener is set, load() loads the ad. */
public final class InMobiNative {
    public interface NativeAdRequestListener {
        void onAdRequestCompleted(InMobiAdRequestStatus status, InMobiNative nativeAd);
    }

    public interface NativeAdListener {
        void onAdLoadSucceeded(InMobiNative ad);

        void onAdLoadFailed(InMobiNative ad, InMobiAdRequestStatus status);

        void onAdFullScreenDismissed(InMobiNative ad);

        void onAdFullScreenWillDisplay(InMobiNative ad);

        void onAdFullScreenDisplayed(InMobiNative ad);

        void onUserWillLeaveApplication(InMobiNative ad);

        void onAdImpressed(InMobiNative ad);

        void onAdClicked(InMobiNative ad);

        void onMediaPlaybackComplete(InMobiNative ad);

        void onAdStatusChanged(InMobiNative ad);
    }

    private final long placementId;
    private final String unit;
    private final NativeAdRequestListener requestListener;
    private NativeAdListener nativeListener;
    private boolean loaded;

    public InMobiNative(Context context, long placementId, NativeAdRequestListener listener) {
        this.placementId = placementId;
        this.unit = String.valueOf(placementId);
        this.requestListener = listener;
    }

    public void setNativeAdListener(NativeAdListener listener) {
        nativeListener = listener;
    }

    public void load(Context context) {
        final boolean fill = placementId > 0 && !AdStub.fails(unit);
        final InMobiAdRequestStatus status = fill
                ? new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_ERROR, "")
                : new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_FILL, "Ad request successful but no ad served.");
        final NativeAdListener l = nativeListener;
        AdStub.post(new Runnable() {
            @Override
            public void run() {
                if (l == null) {
                    if (requestListener != null) {
                        requestListener.onAdRequestCompleted(status, fill ? InMobiNative.this : null);
                    }
                } else if (fill) {
                    loaded = true;
                    l.onAdLoadSucceeded(InMobiNative.this);
                } else {
                    l.onAdLoadFailed(InMobiNative.this, status);
                }
            }
        });
    }

    public View getPrimaryViewOfWidth(View convertView, ViewGroup parent, int width) {
        TextView v = new TextView(parent.getContext());
        v.setText(getAdTitle());
        if (nativeListener != null) {
            nativeListener.onAdImpressed(this);
        }
        return v;
    }

    public String getAdTitle() {
        return loaded ? AdStub.title("inmobi", unit) : null;
    }

    public String getAdDescription() {
        return loaded ? AdStub.body("inmobi", unit) : null;
    }

    public String getAdIconUrl() {
        return loaded ? AdStub.image("inmobi", unit, "icon") : null;
    }

    public String getAdCtaText() {
        return loaded ? AdStub.cta() : null;
    }

    public void reportAdClickAndOpenLandingPage() {
        if (nativeListener != null) {
            nativeListener.onAdClicked(this);
            nativeListener.onUserWillLeaveApplication(this);
        }
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        loaded = false;
        nativeListener = null;
    }
}
