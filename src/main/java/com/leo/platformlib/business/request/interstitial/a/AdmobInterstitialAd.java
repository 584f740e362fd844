/*
 * Wraps a Google Mobile Ads interstitial behind the BaseInterstitialAd contract. load builds one
 * InterstitialAd for placementId on first use and requests a fresh ad on every call. show displays
 * the ad only once it has loaded. The inner listener turns SDK callbacks into the base class's
 * success, error, click and impression notifications. release detaches the listener and drops the
 * instance, so a later load builds a new one.
 */
package com.leo.platformlib.business.request.interstitial.a;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.leo.platformlib.LeoAdPlatform;
import com.leo.platformlib.business.request.interstitial.BaseInterstitialAd;
import com.leo.platformlib.tools.Debug;

public class AdmobInterstitialAd extends BaseInterstitialAd {

    private InterstitialAd interstitialAd;

    public AdmobInterstitialAd(String adPosition, String networkName, String adKey) {
        super(adPosition, networkName, adKey);
    }

    @Override
    public void load() {
        Context context = LeoAdPlatform.getAppContext();
        // The SDK object and its listener are created once and reused by later loads; only release
        // resets them.
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(placementId);
            interstitialAd.setAdListener(new AdmobListener());
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        Debug.d("AD_LOG_PL", "load admob interstitial ad");
    }

    @Override
    public void show() {
        // Calling show before load, after release, or while the ad is still loading does nothing.
        if (interstitialAd != null) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }

    @Override
    public boolean isLoaded() {
        return interstitialAd != null && interstitialAd.isLoaded();
    }

    @Override
    public boolean isLoading() {
        return interstitialAd != null && interstitialAd.isLoading();
    }

    @Override
    public void release() {
        if (interstitialAd != null) {
            // Detaching the listener before dropping the object keeps a late SDK callback from
            // reaching this wrapper.
            interstitialAd.setAdListener(null);
            interstitialAd = null;
        }
    }

    private class AdmobListener extends AdListener {
        @Override
        public void onAdClosed() {
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            notifyError("errorCode:" + errorCode);
        }

        /**
         * A user leaving the app from the ad is what gets counted as a click here; onAdClosed and
         * onAdImpression report nothing.
         */
        @Override
        public void onAdLeftApplication() {
            notifyClick();
        }

        /**
         * Impressions are counted when the ad opens, not in onAdImpression.
         */
        @Override
        public void onAdOpened() {
            notifyImpression();
        }

        @Override
        public void onAdImpression() {
        }

        @Override
        public void onAdLoaded() {
            onAdLoadSuccess();
        }
    }
}
