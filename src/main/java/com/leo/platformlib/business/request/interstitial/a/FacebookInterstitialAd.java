/*
 * Wraps a Facebook ads interstitial behind BaseInterstitialAd and acts as its own SDK listener,
 * turning callbacks into load success, error, click and impression notifications. The SDK object
 * here gives no loading state, so a loading flag is set on each load and cleared on load success,
 * error or release. Error messages containing "no fill" are also recorded through NoFillTracker
 * for this position and source.
 */
package com.leo.platformlib.business.request.interstitial.a;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.leo.platformlib.LeoAdPlatform;
import com.leo.platformlib.business.request.engine.NoFillTracker;
import com.leo.platformlib.business.request.interstitial.BaseInterstitialAd;
import com.leo.platformlib.tools.Debug;

public class FacebookInterstitialAd extends BaseInterstitialAd implements InterstitialAdListener {

    private InterstitialAd interstitialAd;
    private boolean loading;

    public FacebookInterstitialAd(String adPosition, String networkName, String adKey) {
        super(adPosition, networkName, adKey);
    }

    @Override
    public void load() {
        Context context = LeoAdPlatform.getAppContext();
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(context, placementId);
        }
        // The listener is set again on every load, including when the instance is reused.
        interstitialAd.setAdListener(this);
        loading = true;
        interstitialAd.loadAd();
        Debug.d("AD_LOG_PL", "load facebook interstitial ad");
    }

    @Override
    public void show() {
        if (isLoaded()) {
            interstitialAd.show();
        }

    }

    @Override
    public boolean isLoaded() {
        return interstitialAd != null && interstitialAd.isAdLoaded();
    }

    @Override
    public boolean isLoading() {
        // True from load until onAdLoaded or onError arrives; release resets it to false.
        return interstitialAd != null && loading;
    }

    @Override
    public void release() {
        if (interstitialAd != null) {
            // destroy frees the SDK object, and the next load builds a new one.
            interstitialAd.destroy();
            interstitialAd = null;
        }
        loading = false;
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        // ignored
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        // ignored
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        loading = false;
        String msg = adError.getErrorMessage();
        // The match ignores case, e.g. "No Fill" lowercases to "no fill" and is tracked; a null
        // message skips tracking but is still passed to notifyError.
        if (msg != null && msg.toLowerCase().contains("no fill")){
            NoFillTracker.recordNoFill(adPosition,sourceName);
        }
        notifyError(adError.getErrorMessage());
    }

    @Override
    public void onAdLoaded(Ad ad) {
        loading = false;
        onAdLoadSuccess();
    }

    @Override
    public void onAdClicked(Ad ad) {
        notifyClick();
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        notifyImpression();
    }
}
