/*
 * Callbacks for the load progress of a cached ad and for its fill, impression and click events,
 * keyed by ad platform and placement id.
 */
package com.leo.platformlib.business.request.cache;

public interface LeoCacheAdProcessListener {

    void onCacheAdLoadStart(String adPlatform);

    void onCacheAdLoadSuccess(String adPlatform);

    void onCacheAdLoadFailed(String adPlatform);

    void onCacheAdFilled(String adPlatform, String adPlacementId);

    void onCacheAdImpl(String adPlatform, String adPlacementId);

    void onCacheAdClick(String adPlatform, String adPlacementId);

}
