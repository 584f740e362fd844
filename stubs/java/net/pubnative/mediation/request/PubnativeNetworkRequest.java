/* Stand-in for the PubNative mediation SDK (net.pubnative); see adstub.AdStub. */
package net.pubnative.mediation.request;

import android.content.Context;

import net.pubnative.mediation.request.model.PubnativeAdModel;

import adstub.AdStub;

public class PubnativeNetworkRequest {
    public interface Listener {
        void onPubnativeNetworkRequestLoaded(PubnativeNetworkRequest request, PubnativeAdModel ad);

        void onPubnativeNetworkRequestFailed(PubnativeNetworkRequest request, Exception exception);
    }

    public void start(Context context, String appToken, final String placement, final Listener listener) {
        AdStub.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (AdStub.fails(placement) || appToken == null || appToken.isEmpty()) {
                    listener.onPubnativeNetworkRequestFailed(PubnativeNetworkRequest.this, new Exception("no fill"));
                } else {
                    listener.onPubnativeNetworkRequestLoaded(PubnativeNetworkRequest.this, new PubnativeAdModel(placement));
                }
            }
        });
    }
}
