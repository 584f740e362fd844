/* Stand-in for the PubNative mediation SDK (net.pubnative); see adstub.AdStub. */
package net.pubnative.mediation.request.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import adstub.AdStub;

public class PubnativeAdModel {
    public interface Listener {
        void onAdImpressionConfirmed(PubnativeAdModel model);

        void onAdClick(PubnativeAdModel model);
    }

    private final String placement;
    private Context mContext;
    private Listener listener;
    private ViewGroup tracked;

    public PubnativeAdModel(String placement) {
        this.placement = placement;
    }

    public String getTitle() {
        return AdStub.title("pubnative", placement);
    }

    public String getDescription() {
        return AdStub.body("pubnative", placement);
    }

    public String getIconUrl() {
        return AdStub.image("pubnative", placement, "icon");
    }

    public String getBannerUrl() {
        return AdStub.image("pubnative", placement, "cover");
    }

    public String getCallToAction() {
        return AdStub.cta();
    }

    public float getStarRating() {
        return 4.0f;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void startTracking(Context context, ViewGroup adView) {
        stopTracking();
        mContext = context;
        tracked = adView;
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClick(PubnativeAdModel.this);
                }
            }
        });
        if (listener != null) {
            listener.onAdImpressionConfirmed(this);
        }
    }

    public void stopTracking() {
        if (tracked != null) {
            tracked.setOnClickListener(null);
            tracked = null;
        }
    }
}
