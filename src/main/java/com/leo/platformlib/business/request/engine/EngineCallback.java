/*
 * Reports an engine's configuration for a slot, then delivers the ads it loaded for that slot.
 */
package com.leo.platformlib.business.request.engine;

import java.util.LinkedList;

/**
 * 引擎 callback
 */
public interface EngineCallback {

    void onEngineConfigured(String adSource, String slot, int size, EngineOption engineOption);

    void onAdsLoaded(String slot, LinkedList<BaseNativeAd> ads);

}
