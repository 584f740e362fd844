/*
 * Keeps at most one prepared native ad in memory, first downloading its cover and icon through a
 * CacheTask when the ad's engine needs that. cacheNativeAd starts the work. The task's callback
 * reaches updateCacheTask, which either queues the ad through sendNativeAdToCache or drops the
 * ad's waiting observers, and then removes and releases the task. Observers registered for an ad
 * are told through onAdCacheInvalid when clearCacheAd removes that ad. The queue and both maps are
 * plain collections with no locking.
 */
package com.leo.platformlib.business.request.cache;

import com.leo.platformlib.LeoAdPlatform;
import com.leo.platformlib.business.request.engine.BaseNativeAd;
import com.leo.platformlib.tools.Debug;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class AdCacheManager {

    /**
     * Created by getInstance on first call; the null check has no lock around it.
     */
    private static AdCacheManager sInstance;
    private LeoCacheAdProcessListener mCacheAdProcessListener;
    /**
     * Prepared ads. sendNativeAdToCache empties the queue before every add, so it holds at most
     * one ad.
     */
    private Queue<BaseNativeAd> mPreparedCacheAdQueue = new ArrayDeque<>();

    /**
     * Download tasks in flight, keyed by ad. updateCacheTask removes an entry once that task
     * reports its result.
     */
    private Map<BaseNativeAd, CacheTask> mCacheTaskMap = new HashMap<>();
    /**
     * Observers waiting on each ad. The whole list leaves the map when the ad is invalidated or
     * its download fails.
     */
    private Map<BaseNativeAd, List<CacheObserver>> mCacheAdObserversMap = new HashMap<>();

    private AdCacheManager() {
    }

    public static AdCacheManager getInstance() {
        if (sInstance == null) {
            sInstance = new AdCacheManager();
        }
        return sInstance;
    }

    public void setCacheAdProcessListener(LeoCacheAdProcessListener listener) {
        mCacheAdProcessListener = listener;
    }

    /**
     * Matching is done by the queue's contains, so it uses BaseNativeAd's equals.
     */
    public boolean containsInCache(BaseNativeAd bna) {
        return mPreparedCacheAdQueue.contains(bna);
    }

    public boolean isCacheAdValid(BaseNativeAd bna) {
        return bna != null && bna.isValid();
    }

    /**
     * Returns the first queued ad whose isValid is true. It returns null if the queue is empty or
     * holds no valid ad, and also if an exception thrown during the scan is caught and printed.
     */
    public BaseNativeAd getValidCacheAd() {
        BaseNativeAd matchBna;
        try {
            Iterator<BaseNativeAd> iterator = mPreparedCacheAdQueue.iterator();
            while (iterator.hasNext()) {
                matchBna = iterator.next();
                if (matchBna.isValid()) {
                    return matchBna;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The steps run in order: remove from the queue, delete the files named by the first campaign,
     * release the ad, then notify its observers. bna must be non-null, since release is called on
     * it directly.
     */
    public void clearCacheAd(BaseNativeAd bna) {
        mPreparedCacheAdQueue.remove(bna);
        AdCacheUtils.deleteCacheFiles(bna);
        bna.release();
        //通知所有注册的BaseNativeAd引用当前对象失效
        notifyAdCacheInvalid(bna);
    }

    /**
     * A null ad is ignored. The list does no duplicate check, so the same observer can be added
     * twice and then notified twice.
     */
    public void registerNativeAdCacheObserver(BaseNativeAd bna, CacheObserver observer) {
        if (bna != null) {
            List<CacheObserver> list = mCacheAdObserversMap.get(bna);
            if (list == null) {
                list = new ArrayList<>();
                mCacheAdObserversMap.put(bna, list);
            }
            list.add(observer);
            Debug.d("AD_LOG_PL", "register native ad cache observer, current size:" + list.size());
        }
    }

    /**
     * Only the first matching observer is removed. An emptied list stays in the map until the ad
     * is notified or cleared.
     */
    public void unregisterAdCacheObserver(BaseNativeAd bna, CacheObserver observer) {
        if (bna != null) {
            List<CacheObserver> list = mCacheAdObserversMap.get(bna);
            if (list != null) {
                boolean success = list.remove(observer);
                Debug.d("AD_LOG_PL", "unregister native ad cache observer, result:" + success + ", current size:" + list.size());
            }
        }
    }

    /**
     * Drops the ad's observer list from the map without calling any observer in it.
     */
    private void clearAdCacheObservers(BaseNativeAd bna) {
        if (bna != null) {
            List<CacheObserver> list = mCacheAdObserversMap.remove(bna);
            if (list != null) {
                list = new ArrayList<>();
                list.clear();
                Debug.d("AD_LOG_PL", "clear native ad cache observers");
            }
        }
    }

    /**
     * The list is removed before the loop, so a second call for the same ad finds nothing and
     * notifies no one.
     */
    private void notifyAdCacheInvalid(BaseNativeAd bna) {
        if (bna != null) {
            List<CacheObserver> list = mCacheAdObserversMap.remove(bna);
            if (list != null) {
                Debug.d("AD_LOG_PL", "notify ad cache invalid, register observers:" + list.size());
                for (CacheObserver observer : list) {
                    observer.onAdCacheInvalid();
                }
            }
        }
    }

    /**
     * The ad is cached only when both images downloaded. If either failed, the waiting observers
     * are discarded without being called. The task is removed and released in both cases.
     */
    private void updateCacheTask(BaseNativeAd bna, boolean coverState, boolean iconState) {
        if (coverState && iconState) {
            //缓存广告和清空旧广告逻辑
            sendNativeAdToCache(bna);
        } else {
            //清除当前存在的监听列表
            Debug.d("AD_LOG_PL", "cache ad resource download failed with " + bna.engineKey);
            clearAdCacheObservers(bna);
        }
        CacheTask cacheTask = mCacheTaskMap.remove(bna);
        if (cacheTask != null) {
            cacheTask.release();
        }
    }

    /**
     * Each queued ad that is no longer valid is cleared from disk and its observers are notified.
     * A still-valid old ad is only dropped from the queue, and its files and observers are left
     * alone.
     */
    private void sendNativeAdToCache(BaseNativeAd bna) {
        //只维持一个缓存广告
        if (!mPreparedCacheAdQueue.isEmpty()) {
            Debug.d("AD_LOG_PL", "try save new native ad, clear odds size:" + mPreparedCacheAdQueue.size());
            Iterator<BaseNativeAd> iterator = mPreparedCacheAdQueue.iterator();
            while (iterator.hasNext()) {
                BaseNativeAd oldBna = iterator.next();
                if (!oldBna.isValid()) {
                    //清除磁盘和内存
                    clearCacheAd(oldBna);
                }
            }
            mPreparedCacheAdQueue.clear();
        }
        // getAdSimpleInfo is only built when the platform is in debug mode.
        if (LeoAdPlatform.getDebugMode()) {
            Debug.d("AD_LOG_PL", "cache native ad, simple info:" + bna.getAdSimpleInfo());
        }
        //新的广告缓存
        mPreparedCacheAdQueue.add(bna);
    }

    /**
     * Returns false for exactly one engine key, which makes cacheNativeAd return false for that
     * engine.
     */
    private boolean isNativeAdSourceCanBeCached(BaseNativeAd bna) {
        //inmobi 暂不支持缓存
        return !"inmobi".equals(bna.engineKey);
    }

    /**
     * 开始下载巨幅图片和icon并缓存bna对象
     *
     * @param bna 将被缓存的bna对象
     */
    public boolean cacheNativeAd(BaseNativeAd bna) {
        Debug.d("AD_LOG_PL", "try cache native ad");
        if (bna != null) {
            // For this engine key no images are downloaded, and the ad goes straight to
            // updateCacheTask with both states passed as true.
            if ("admob".equals(bna.engineKey)) {
                //admob不需要缓存图片，仅进行bna缓存
                Debug.d("AD_LOG_PL", "admob native ad, no need to cache drawables");
                updateCacheTask(bna, true, true);
                return true;
            }
            if (isNativeAdSourceCanBeCached(bna)) {
                // The task is put in the map and given its listener before start, because start
                // runs the downloaders on this thread and a null URL reports a result at once.
                CacheTask cacheTask = new CacheTask(bna);
                mCacheTaskMap.put(bna, cacheTask);
                cacheTask.setListener(new CacheTask.CacheListener() {
                    @Override
                    public void onCacheResult(BaseNativeAd bna, boolean coverState, boolean iconState) {
                        Debug.d("AD_LOG_PL", "native ad drawables downloading finish, cover downloaded:" + coverState + ", icon downloaded:" + iconState);
                        updateCacheTask(bna, coverState, iconState);
                    }
                });
                cacheTask.start();
                return true;
            }
        }
        // A null ad, or one from the uncacheable engine, returns false without creating any task.
        return false;
    }

    /**
     * Each of the three report methods forwards to the listener only when one has been set;
     * otherwise the event is dropped.
     */
    public void reportCacheAdFilled(String adPlatform, String adPlacementId) {
        if (mCacheAdProcessListener != null) {
            Debug.d("AD_LOG_PL", "cache ad fill ad source=" + adPlatform + ", slot name=" + adPlacementId);
            mCacheAdProcessListener.onCacheAdFilled(adPlatform, adPlacementId);
        }
    }

    public void reportCacheAdImpl(String adPlatform, String adPlacementId) {
        if (mCacheAdProcessListener != null) {
            Debug.d("AD_LOG_PL", "cache ad impl ad source=" + adPlatform + ", slot name=" + adPlacementId);
            mCacheAdProcessListener.onCacheAdImpl(adPlatform, adPlacementId);
        }
    }

    public void reportCacheAdClick(String adPlatform, String adPlacementId) {
        if (mCacheAdProcessListener != null) {
            Debug.d("AD_LOG_PL", "cache ad click ad source=" + adPlatform + ", slot name=" + adPlacementId);
            mCacheAdProcessListener.onCacheAdClick(adPlatform, adPlacementId);
        }
    }

}
