/*
 * Events a single native ad reports upward: a click, readiness, or failure of its source.
 */
package com.leo.platformlib.business.request.engine;

import com.leo.platformlib.business.request.Campaign;

/**
 * 广告从引擎层面的回调
 */
public interface NativeAdEngineListener {

    void onAdClicked(Campaign campaign, String slot);

    void onAdReady();

    void onEngineFailed(String adSource, String error);
}
