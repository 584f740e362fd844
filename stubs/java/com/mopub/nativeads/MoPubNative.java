/* Stand-in for the MoPub native ads SDK (com.mopub.nativeads); see adstub.AdStub. */
package com.mopub.nativeads;

import android.content.Context;

import adstub.AdStub;

public class MoPubNative {
    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }

    private final String adUnitId;
    private final MoPubNativeNetworkListener listener;
    private MoPubAdRenderer renderer;

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public void registerAdRenderer(MoPubAdRenderer renderer) {
        this.renderer = renderer;
    }

    public void makeRequest() {
        makeRequest(null);
    }

    public void makeRequest(RequestParameters parameters) {
        AdStub.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (AdStub.fails(adUnitId)) {
                    listener.onNativeFail(NativeErrorCode.NETWORK_NO_FILL);
                } else {
                    listener.onNativeLoad(new NativeAd(renderer, new StaticNativeAd(adUnitId)));
                }
            }
        });
    }

    public void destroy() {
    }
}
