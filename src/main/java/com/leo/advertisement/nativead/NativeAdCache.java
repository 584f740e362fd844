/*
 * Process-wide singleton map from string keys to loader and slot pairs; take removes the entry, so
 * each put can be retrieved only once.
 */
package com.leo.advertisement.nativead;

import com.leo.advertisement.AdSlot;

import java.util.HashMap;
import java.util.Map;

public class NativeAdCache {

    private static NativeAdCache instance = new NativeAdCache();

    private Map<String, CacheEntry> mCaches = new HashMap();

    private NativeAdCache() {
    }

    public static NativeAdCache getInstance() {
        return instance;
    }

    public void put(String key, CacheEntry entry) {
        mCaches.put(key, entry);
    }

    /**
     * Returns null when the key was never stored or was already taken.
     */
    public CacheEntry take(String key) {
        return mCaches.remove(key);
    }

    public static class CacheEntry {
        public BaseNativeAdLoader loader;
        public AdSlot adEntity;
    }

}
