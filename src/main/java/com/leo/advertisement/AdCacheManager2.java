/*
 * Keeps ads in memory under string keys, each with a lifetime, an optional show limit and a
 * remove-on-click choice. It drops an ad when it expires, is used up, or is reported invalid by
 * its native ad. Callers store an ad with cacheAd, look it up with getCachedAd, and report shows
 * and clicks through onNativeAdShow and onNativeAdClick, which may evict the entry. A daemon timer
 * started in the constructor sweeps the map every 30 minutes, so every access to cacheMap holds
 * the shared lock object, keeping the timer thread and callers from interleaving.
 */
package com.leo.advertisement;

import android.text.TextUtils;

import com.leo.advertisement.util.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AdCacheManager2 {

    private static AdCacheManager2 instance;

    /**
     * Keys are chosen by the caller. removeCachedAd expects the slot position written as a decimal
     * string.
     */
    private Map<String, CacheEntry> cacheMap;

    /**
     * Guards cacheMap for both caller threads and the timer thread.
     */
    private Object lock = new Object();

    Timer timer;

    /**
     * Runs on the timer's own thread, not on the caller's.
     */
    TimerTask checkTask = new TimerTask() {
        @Override
        public void run() {
            checkValidity();
        }
    };

    public static AdCacheManager2 getInstance() {
        if (instance == null) {
            instance = new AdCacheManager2();
        }

        return instance;
    }

    private AdCacheManager2() {
        Logger.debug("adcache", "init ad cache manager");
        cacheMap = new HashMap<String, CacheEntry>();

        // A daemon timer does not keep the process alive. The first sweep runs after 1 s, then
        // every 1,800,000 ms (30 minutes).
        timer = new Timer(true);
        timer.schedule(checkTask, 1000L, 30 * 60 * 1000L);
    }

    /**
     *
     * @param removeOnClick  广告被点击后是否删除
     * @throws Exception
     */
    public synchronized void cacheAd(String key, long validityMillis, int availableTimes, AdData2 adModel, boolean removeOnClick) throws Exception {

        synchronized (lock) {

            Logger.debug("adcache", "cache ad by key :"
                    + key + " availableTimes :" + availableTimes + " admodel :" + adModel);

            if (TextUtils.isEmpty(key)) {
                throw new Exception("cache key can't be empty");
            }

            // Lifetimes below 60,000 ms (one minute) are rejected. For example, 59,999 throws
            // while 60,000 is accepted.
            if (validityMillis < 60 * 1000) {
                throw new Exception("wrong validity time");
            }

            if (adModel == null) {
                throw new Exception("cache object can't be null");
            }

            // Both parts of the ad data are required here, although isAdValid itself tolerates a
            // null slot.
            if (adModel.slot == null || adModel.result == null) {
                throw new Exception("cache data can't be null");
            }

            CacheEntry entry = new CacheEntry();
            entry.adData = adModel;
            entry.cachedAt = System.currentTimeMillis();
            entry.validityMillis = validityMillis;
            entry.availableTimes = availableTimes;
            entry.removeOnClick = removeOnClick;

            // Any existing entry under the same key is replaced, which also resets its show count
            // to zero.
            cacheMap.put(key, entry);

            Logger.debug("adcache", "cache ad success");
        }
    }

    public void onNativeAdClick(String key) {
        synchronized (lock) {
            Logger.debug("adcache", "handleNativeAdClickEvent");

            if (!TextUtils.isEmpty(key)) {
                CacheEntry entry = cacheMap.get(key);
                // Only entries cached with removeOnClick true are dropped; the others stay and can
                // still be returned.
                if (entry != null && entry.removeOnClick) {
                    Logger.debug("adcache", "handleNativeAdClickEvent remove ad");

                    cacheMap.remove(key);
                }
            }
        }
    }

    public void onNativeAdShow(String key) {
        synchronized (lock) {

            Logger.debug("adcache", "handleNativeAdShowEvent");

            if (!TextUtils.isEmpty(key)) {
                CacheEntry entry = cacheMap.get(key);

                // An availableTimes of zero or less means no show limit, so such entries never
                // leave through this path.
                if (entry != null && entry.availableTimes > 0) {
                    int times = entry.shownTimes + 1;

                    // The entry is removed on the show that reaches the limit. With availableTimes
                    // 3, the first and second shows store 1 and 2 and the third removes it; with
                    // availableTimes 1, the first show removes it.
                    if (times >= entry.availableTimes) {
                        Logger.debug("adcache", "handleNativeAdShowEvent remove ad");

                        cacheMap.remove(key);
                    } else {
                        entry.shownTimes = times;

                        Logger.debug("adcache", "handleNativeAdShowEvent times "
                                + times + " availableTimes :" + entry.availableTimes);
                    }
                }
            }

        }
    }

    public synchronized AdData2 getCachedAd(String key) throws Exception {
        synchronized (lock) {

            if (TextUtils.isEmpty(key)) {
                throw new Exception("cache key can't be empty");
            }

            CacheEntry entry = cacheMap.get(key);
            if (entry == null) {
                return null;
            }

            // Expired or invalid entries are evicted on lookup, so the next call finds nothing
            // without waiting for the timer sweep.
            if (!isAdValid(entry)) {
                Logger.debug("adcache", "cache ad was disabled by key :" + key);
                cacheMap.remove(key);
                return null;
            }

            Logger.debug("adcache", "find cache ad by key :" + key);

            return entry.adData;
        }
    }

    private boolean isAdValid(CacheEntry entry) {

        if (entry == null) {
            return false;
        }

        long now = System.currentTimeMillis();

        // An entry stays valid up to and including cachedAt + validityMillis. For example, cached
        // at 1,000 with 60,000 ms, it is valid at 61,000 and invalid at 61,001.
        if (entry.cachedAt + entry.validityMillis < now) {
            return false;
        }

        // With no native ad attached, only the age is checked; otherwise the native ad's own
        // isValid decides.
        if (entry.adData == null
                || entry.adData.slot == null
                || entry.adData.slot.nativeAd == null) {

            return true;
        } else {
            return entry.adData.slot.nativeAd.isValid();
        }
    }

    public boolean removeCachedAd(AdSlot adSlot) {

        synchronized (lock) {

            if (adSlot == null) {

                Logger.debug("adcache", "removecache by pos fail");

                return false;
            } else if (cacheMap == null) {

                Logger.debug("adcache", "removecache by pos fail");

                return false;
            } else if (!cacheMap.containsKey(String.valueOf(adSlot.position))) {
                Logger.debug("adcache", "removecache by pos fail");

                return false;
            }

            cacheMap.remove(String.valueOf(adSlot.position));

            Logger.debug("adcache", "removecache by pos success");

            return true;
        }
    }

    private void checkValidity() {

        synchronized (lock) {

            try {
                Logger.debug("adcache", "checkValidity begin");

                Iterator<Map.Entry<String, CacheEntry>> iterator = cacheMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, CacheEntry> entry = iterator.next();
                    CacheEntry v = entry.getValue();

                    if (!isAdValid(v)) {
                        Logger.debug("adcache", "checkValidity ad disable :" + entry.getKey());

                        // Removing through the iterator lets entries be dropped mid-loop without a
                        // ConcurrentModificationException.
                        iterator.remove();
                    }
                }
            } catch (Exception e) {
                // Errors are printed and swallowed, so a failed sweep does not end the timer's
                // thread, which would stop all later sweeps.
                e.printStackTrace();

                // ignore
            }
        }
    }

    /**
     * Per-key record. shownTimes counts the shows that have not yet reached availableTimes.
     */
    class CacheEntry {
        AdData2 adData;
        long cachedAt; // 缓存时间戳
        long validityMillis; // 存活时间 ms

        boolean removeOnClick; // 被点击后是否清除缓存
        int availableTimes; // 单条广告可被展示的次数

        int shownTimes = 0; // 广告显示次数

        CacheEntry() {
            // Defaults to true, though cacheAd always overwrites it with the caller's value.
            removeOnClick = true;
        }
    }
}
