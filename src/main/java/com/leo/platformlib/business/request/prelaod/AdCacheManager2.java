/*
 * Keeps a pool of preloaded native ads for each placement and refills it from that placement's
 * configured ad sources. setSources stores a placement's source list and empties its pool when the
 * list changes. getAd picks a random usable ad from the pool, discarding unusable ones, then
 * schedules preloadIfNeeded on the main thread. Preloaders started by startPreload report back
 * through the EngineCallback methods: onAdsLoaded adds their ads to the pool and starts image
 * caching, and onEngineConfigured tries the next source while the option's limit allows. The pool
 * map is shared with NativeImageCacher, and its lists are changed under the AdCacheManager2.class
 * lock.
 */
package com.leo.platformlib.business.request.prelaod;

import android.text.TextUtils;

import com.leo.platformlib.LeoAdPlatform;
import com.leo.platformlib.business.request.engine.BaseNativeAd;
import com.leo.platformlib.business.request.engine.EngineCallback;
import com.leo.platformlib.business.request.engine.EngineOption;
import com.leo.platformlib.business.request.prelaod.impl.facebook.FBPreloadNativeAd;
import com.leo.platformlib.business.request.prelaod.impl.facebook.FacebookPreloader;
import com.leo.platformlib.business.request.prelaod.impl.max.MaxPreloadNativeAd;
import com.leo.platformlib.business.request.prelaod.impl.yeahmobi.YeahmobiPreloadNativeAd;
import com.leo.platformlib.business.request.prelaod.impl.yeahmobi.YeahmobiPreloader;
import com.leo.platformlib.entity.AdSourceConfig;
import com.leo.platformlib.tools.Debug;
import com.leo.platformlib.tools.ReflectUtil;
import com.leo.platformlib.tools.ThreadHelper;
import com.leo.platformlib.tools.CacheKeys;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AdCacheManager2 implements EngineCallback {

    //负责原生预加载的广告源
    private static final Class<? extends BaseNativeAd>[] preloadAdClasses = new Class[]{
            FBPreloadNativeAd.class, MaxPreloadNativeAd.class, YeahmobiPreloadNativeAd.class};
    /**
     * Created on the first getInstance call, without any locking.
     */
    private static AdCacheManager2 instance;

    /**
     * Pool of cached ads per placement id; getAd, onAdsLoaded, clearCache and removeAd change
     * these lists under the AdCacheManager2.class lock.
     */
    private Map<String, LinkedList<BaseNativeAd>> cachedAds = new HashMap<>();
    /**
     * Source lists per placement in priority order; preloadIfNeeded starts from index 0.
     */
    private Map<String, List<AdSourceConfig>> sourceConfigs = new HashMap<>();

    public void setSources(String placementId, List<AdSourceConfig> sourceInfos) {

        // Placements without preload enabled get no source list, so preloadIfNeeded never starts a
        // load for them.
        if (!LeoAdPlatform
                .isPreloadEnabled(placementId)) {
            Debug.d("AD_LOG_PL", placementId + "--该广告位未设置预加载缓存");
            return;
        }
        // Only a change in content triggers a reset: the new list replaces the old one and every
        // cached ad of the placement is released, so ads from the old sources are not served.
        if (!CacheKeys.sameContent(sourceInfos,
                sourceConfigs.get(placementId))) {
            Debug.d("AD_LOG_PL1", " source list change ----------");
            sourceConfigs.put(placementId, sourceInfos);
            clearCache(placementId);
        }
    }

    public static AdCacheManager2 getInstance() {
        if (instance == null) {
            instance = new AdCacheManager2();
        }
        return instance;
    }


    /**
     * Returns null when the placement has no pool, when its pool is empty, or when every entry
     * gets discarded. Each pass takes a random entry and either discards it and retries, or
     * returns it; a returned ad stays in the pool.
     */
    public BaseNativeAd getAd(final String placementId) {
        BaseNativeAd ad = null;
        try {
            if (!cachedAds.isEmpty() && cachedAds.get(placementId) != null) {
                while (cachedAds.get(placementId).size() > 0) {
                    synchronized (AdCacheManager2.class) {
                        int cacheSize = cachedAds.get(placementId).size();
                        Debug.d("AD_LOG_PL", "广告adache size "
                                + cacheSize);
                        // Random index in [0, cacheSize); with 3 cached ads it is 0, 1 or 2.
                        int nextInt = new Random().nextInt(cacheSize);
                        if (nextInt < cacheSize) {
                            ad = cachedAds.get(placementId).get(nextInt);
                            Debug.d("AD_LOG_PL", "随机广告下标是 " + nextInt);
                        }

                        if (ad != null) {

                            // Only FBPreloadNativeAd, MaxPreloadNativeAd and
                            // YeahmobiPreloadNativeAd entries can be served, and only when
                            // isNativeOkay is true; any other entry is released and removed.
                            if (ad instanceof FBPreloadNativeAd) {
                                if (!((FBPreloadNativeAd) ad).isNativeOkay() ) {
                                    ad.release();
                                    cachedAds.get(placementId).remove(nextInt);
                                    ad = null;
                                    continue;
                                }
                            } else if (ad instanceof MaxPreloadNativeAd) {
                                if (!((MaxPreloadNativeAd) ad).isNativeOkay() ) {
                                    ad.release();
                                    cachedAds.get(placementId).remove(nextInt);
                                    ad = null;
                                    continue;
                                }
                            } else if (ad instanceof YeahmobiPreloadNativeAd) {
                                if (!((YeahmobiPreloadNativeAd) ad).isNativeOkay()) {
                                    ad.release();
                                    cachedAds.get(placementId).remove(nextInt);
                                    ad = null;
                                    continue;
                                }
                            } else {
                                ad.release();
                                cachedAds.get(placementId).remove(nextInt);
                                ad = null;
                                continue;
                            }
                        }
                        // Past the type check, an ad is still discarded when it is invalid, when
                        // getAdImplTimes has reached 10, or when it has no campaigns.
                        if (ad == null ||!ad.isValid()
                                || ad.getAdImplTimes() >= 10
                                || ad.getData() == null || ad.getData().size()<=0) {
                            ad.release();
                            cachedAds.get(placementId).remove(nextInt);
                            ad = null;
                            continue;
                        }
                        Debug.d("AD_LOG_PL1", "广告来源缓存");
                        break;
                    }
                }
            }

            // For the three preload sources, if the first campaign's image file is not on disk,
            // the preview URL is set to the original image URL so the ad still has an image to
            // show.
            if (ad != null) {
                if (ad.engineKey.equals("facebook") || ad.engineKey.equals("max") ||
                        ad.engineKey.equals("yeahmobi")) {

                    if (!NativeImageCacher.hasCachedImage(ad)) {
                        ReflectUtil.setFieldValue(ad.getData().get(0), "mPreviewUrl", ad
                                        .getData().get(0).getImageOrigUrl());
                    }
                    // The toString value stored here is the key removeAd compares against, and the
                    // same string feeds the image cache file names.
                    ad.setObjectAddress(ad.toString());
                }
            }

            // The refill check runs after every getAd call, whether or not an ad was found.
            ThreadHelper.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    preloadIfNeeded(placementId);
                }
            });
        } catch (Exception e) {
            // On any exception the ad picked so far, possibly null, is returned.
            e.printStackTrace();
            return ad;
        }

        return ad;

    }

    /** 预加载广告位 */
    private void preloadIfNeeded(final String placementId) {

        /** 根据优先级选择预加载广告源  */
        int index = 0;
        // Uses the first source, or the second one when the first is max; nothing loads if no
        // non-max source exists within the first two. A new EngineOption is made for each check,
        // and its limit caps how many sources one refill chain may try. A load starts when the
        // pool is missing or empty; with exactly one ad left it also starts, except when the
        // source is yeahmobi.
        EngineOption engine = new EngineOption();
        if (sourceConfigs.get(placementId) != null &&
                sourceConfigs.get(placementId).size() > 0) {

            if (sourceConfigs.get(placementId) != null &&
                    sourceConfigs.get(placementId).size() > 0) {

                AdSourceConfig sourceInfo = sourceConfigs.get(placementId).get(0);
                String sourceName = null;
                //广告源是max过滤条件
                if (sourceInfo.source.equals("max")) {
                    if (sourceConfigs.get(placementId).size() == 1) {
                        return;
                    }
                    index = 1;
                    sourceInfo = sourceConfigs.get(placementId).get(index);
                    if (sourceInfo.source.equals("max")) {
                        return;
                    }
                }
                sourceName = sourceInfo.source;
                if (cachedAds.get(placementId) != null && !cachedAds.get(placementId)
                        .isEmpty()) {
                    int cachedSize = 0;
                    synchronized (AdCacheManager2.class) {
                        // The size is read under the lock; with two or more cached ads no load
                        // starts.
                        cachedSize = cachedAds.get(placementId).size();
                    }
                    if (cachedSize <= 1) {
                        if (sourceName.equals("yeahmobi")) {
                            if (cachedSize == 0) {
                                Debug.d("AD_LOG_PL1", "need to preload : " +
                                        placementId + " 缓存只有一个了");
                                startPreload(placementId, sourceInfo.adPlacementId, sourceName, index,
                                        engine);
                            }
                        } else {
                            Debug.d("AD_LOG_PL1", "need to preload : " +
                                    placementId + " 缓存只有一个了");
                            startPreload(placementId, sourceInfo.adPlacementId, sourceName, index,
                                    engine);
                        }
                    }

                } else {
                    Debug.d("AD_LOG_PL1", "need to preload : " +
                            placementId + " 缓存为空");
                    startPreload(placementId, sourceInfo.adPlacementId, sourceName, index, engine);
                }
            }
        }
    }

    private void startPreload(String placementId, String adPlacementId, String sourceName, int
            atIndex, EngineOption op) {
        // Every start uses up one unit of the option's limit, and the same option is passed on, so
        // onEngineConfigured chains to the next source only while the limit stays above zero.
        op.limit--;
        if (sourceName != null) {
            Debug.d("AD_LOG_PL1", "preload slot : " +
                    placementId + " source : " + sourceName);
            // Only facebook and yeahmobi have preloaders; any other source name is logged and
            // loads nothing, but its unit of the limit is already spent.
            if (sourceName.equals("facebook")) {
                FacebookPreloader adPreloader = new FacebookPreloader();
                adPreloader.configure(placementId, adPlacementId, this,
                        atIndex, op);
                adPreloader.startLoad();
            } else if (sourceName.equals("yeahmobi")) {
                YeahmobiPreloader adPreloader = new YeahmobiPreloader();
                adPreloader.configure(placementId, adPlacementId, this,
                        atIndex, op);
                adPreloader.startLoad();
            }
        }
    }

    /**    该方法会触发清除缓存逻辑    */
    @Override
    public void onAdsLoaded(final String slotId, final LinkedList<BaseNativeAd> ads) {
        // The slot's image files are pruned first, against the pool as it is before the new ads
        // are added. The batch is then merged into the pool, and its images are cached if the
        // first ad's exact class is one of preloadAdClasses. Exceptions are logged.
        try {

            //清理该广告位的旧图片缓存
            NativeImageCacher.pruneCache(slotId);

            if (!TextUtils.isEmpty(slotId)) {
                synchronized (AdCacheManager2.class) {
                    // New ads are appended to an existing pool; otherwise the passed list object
                    // itself is stored as the pool.
                    if (this.cachedAds.containsKey(slotId)) {
                        LinkedList<BaseNativeAd> peek = this.cachedAds.get(slotId);
                        peek.addAll(ads);
                    } else {
                        this.cachedAds.put(slotId, ads);
                    }
                }
            }

            if (this.cachedAds == null || slotId == null || ads.isEmpty()) {
                return;
            }
            // The first ad's type decides image caching for the whole batch; the class must be
            // equal, so a subclass of a listed type does not match.
            BaseNativeAd mBaseNativeAd = ads.get(0);
            if (mBaseNativeAd == null) {
                return;
            }
            Class<? extends BaseNativeAd>[] classes = preloadAdClasses;

            int length = classes.length;
            for (int index = 0; index < length; ++index) {
                Class<? extends BaseNativeAd> cls = classes[index];
                boolean flag = mBaseNativeAd.getClass().equals(cls);
                if (flag) {
                    // Image caching walks a copy of the batch, so later removals from the pool do
                    // not change the list it iterates.
                    ThreadHelper.postToMainThread(new Runnable() {
                        public void run() {
                            (new NativeImageCacher(slotId, new LinkedList<>(ads))).cacheImages();
                        }
                    });
                    return;
                }
            }
        } catch (Exception e) {
            Debug.e("AD_LOG_PL", "error in setCache : " + e.getMessage());
        }
    }

    @Override
    public void onEngineConfigured(final String placementId, String adPlacementId, final int
            atIndex, final EngineOption op) {
        // A preload chain continues only while the limit is positive and a next source exists; a
        // max source at the next position ends the chain. The next start reuses the same option,
        // so it lowers the same limit. sourceConfigs must hold an entry for this placement.
        if (op.limit > 0) {
            if (atIndex + 1 < sourceConfigs.get(placementId).size()) {
                final AdSourceConfig sourceInfo = sourceConfigs.get(placementId).get(atIndex + 1);
                if (!sourceInfo.source.equals("max")) {     //过滤max广告源
                    Debug.d("AD_LOG_PL1", "广告位 slot :" + placementId
                            + " 第一位广告源拉取失败了，开始拉第二位置： " +
                            sourceInfo.source);
                    ThreadHelper.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            startPreload(placementId, sourceInfo.adPlacementId, sourceInfo.source, atIndex + 1, op);
                        }
                    });
                }

            }
        }
    }

    /**
     * Releases every cached ad of the slot and then removes the slot's entry, so the next preload
     * check sees no pool. Does nothing while the whole map is empty; exceptions are logged.
     */
    public void clearCache(String slotId) {
        try {
            if (!cachedAds.isEmpty()) {

                synchronized (AdCacheManager2.class) {
                    LinkedList<BaseNativeAd> ads = cachedAds.get(slotId);
                    if (ads != null && ads.size() > 0) {
                        while (!ads.isEmpty()) {
                            BaseNativeAd ad = ads.poll();
                            if (ad != null) {
                                ad.release();
                            }
                        }
                    }
                    cachedAds.remove(slotId);
                }

            }
        } catch (Exception e) {
            Debug.e("AD_LOG_PL", "error at clearCache : " + e.getMessage());
        }
    }

    /**
     * Removes the cached ad whose toString equals adKey, the same string getAd stores through
     * setObjectAddress; if several match, the last one found goes. The ad is not released.
     */
    public void removeAd(String placementId, String adKey) {
        if (placementId == null || adKey == null || cachedAds == null || cachedAds.isEmpty()) {
            return;
        }
        synchronized (AdCacheManager2.class) {
            LinkedList<BaseNativeAd> cache = cachedAds.get(placementId);
            if (cache == null) {
                return;
            }

            BaseNativeAd adToRemove = null;
            for (BaseNativeAd ad : cache) {
                if (ad != null && ad.toString().equals(adKey)) {
                    adToRemove = ad;
                }
            }
            if (adToRemove != null) {
                cache.remove(adToRemove);
            }
        }
    }

    /**
     * Returns the live map, not a copy. This method locks the instance, not the
     * AdCacheManager2.class lock the other methods use.
     */
    public synchronized Map<String, LinkedList<BaseNativeAd>> getCachedAds() {
        return cachedAds;
    }

}
