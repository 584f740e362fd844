/*
 * Callback for a holder of a cached ad, told when that ad becomes invalid.
 */
package com.leo.platformlib.business.request.cache;

public interface CacheObserver {

    /**
     * 回调缓存对象级别可用性
     */
    void onAdCacheInvalid();

}
