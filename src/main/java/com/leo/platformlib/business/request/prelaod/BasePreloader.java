/*
 * Base state for each per-source preloader: the app context taken at construction, the target slot
 * and source, the EngineOption passed along a chain, a preload count and a cache size cap.
 */
package com.leo.platformlib.business.request.prelaod;

import android.content.Context;

import com.leo.platformlib.LeoAdPlatform;
import com.leo.platformlib.business.request.engine.EngineOption;

public abstract class BasePreloader {

    /**
     * Read once when the class loads, so the platform instance and its config must exist before
     * any preloader is used.
     */
    protected static final int maxCacheSize = LeoAdPlatform.getInstance().adConfig.getMaxCacheSize();

    protected Context context;
    protected EngineOption engine;
    /** 广告位 ID */
    protected String slotId;
    /** 广告源名字 */
    protected String sourceName;
    protected int preloadCount;

    public BasePreloader() {
        context = LeoAdPlatform.getAppContext();
    }

}
