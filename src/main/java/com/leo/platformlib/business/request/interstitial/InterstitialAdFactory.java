/*
 * Maps a source name to its interstitial ad implementation and returns null for any other name, so
 * callers can skip that source.
 */
package com.leo.platformlib.business.request.interstitial;

import com.leo.platformlib.business.request.interstitial.a.AdmobInterstitialAd;
import com.leo.platformlib.business.request.interstitial.a.FacebookInterstitialAd;

public class InterstitialAdFactory {

    public static BaseInterstitialAd create(String adPosition, String adSource, String placementId) {
        // The comparison is exact and case-sensitive; a null adSource falls through to null.
        if ("admob".equals(adSource)) {
            return new AdmobInterstitialAd(adPosition, adSource, placementId);
        } else if ("facebook".equals(adSource)) {
            return new FacebookInterstitialAd(adPosition, adSource, placementId);
        } else {
            return null;
        }
    }
}
