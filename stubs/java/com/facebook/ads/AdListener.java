/* Stand-in for Facebook Audience Network (com.facebook.ads), partly under the renamed names the code calls; see adstub.AdStub. */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    /** Not every caller listens for impressions. */
    default void onLoggingImpression(Ad ad) {
    }
}
