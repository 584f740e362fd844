package com.leo.platformlib.business.request.engine;

import com.leo.platformlib.business.request.Campaign;

import java.util.List;

/**
 * The app's callback of one MNativeAd load: the campaigns of the first source that filled, or a
 * failure (-9999 when every source failed), and clicks on a registered ad with its slot.
 */
public interface LeoListener {
    void onLeoAdLoadFinished(int code, List<Campaign> campaigns, String msg);

    void onLeoAdLoadFailed(int code, String msg);

    void onLeoAdClick(Campaign campaign, String slot);
}
