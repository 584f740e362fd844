/*
 * Pairs one interstitial ad with its group, source name and proportion for ordering, and starts
 * that ad's load.
 */
package com.leo.platformlib.business.request.interstitial;

import com.leo.platformlib.business.request.optimize.OptimizedAdLoader;

public class PrioritizedInterstitialAd extends OptimizedAdLoader {

    private BaseInterstitialAd mAd;

    public PrioritizedInterstitialAd(BaseInterstitialAd ad, String adGroup, double proportion) {
        super(adGroup, ad.getSourceName(), proportion);
        mAd = ad;
    }

    public BaseInterstitialAd startLoad(InterstitialAdEventListener listener) {
        if (mAd != null) {
            // The request is recorded and the listener attached before load, so callbacks fired
            // during loading reach the listener.
            recordRequest();
            mAd.setListener(listener);
            mAd.load();
        }
        return mAd;
    }
}
