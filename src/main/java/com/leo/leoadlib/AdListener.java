package com.leo.leoadlib;

import com.leo.leoadlib.model.Campaign;

/**
 * Callbacks of one ad controller (ad.LeoAd): delivered on the main thread.
 */
public interface AdListener {
    void onAdLoaded(Campaign campaign);

    void onAdLoadError(int errorCode, String errMsg);

    void onAdClick(Campaign campaign);
}
