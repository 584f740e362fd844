/*
 * Drives one native ad request for an ad position. It builds an ordered queue of source engines
 * from platform configuration, tries them one after another, and reports the outcome to a
 * LeoListener. Each engine failure arrives through the shared NativeAdEngineListener, which
 * releases the failed ad and moves on to the next engine. After the first failed attempt, if
 * caching is enabled for the position, a valid cached ad is offered instead. A fresh ad that
 * becomes ready may be stored in AdCacheManager, and this object observes the cache so it drops
 * its references when the ad is invalidated.
 */
package com.leo.platformlib.business.request.engine;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.leo.platformlib.LeoAdPlatform;
import com.leo.platformlib.business.manager.AdSourceUpdater;
import com.leo.platformlib.business.request.Campaign;
import com.leo.platformlib.business.request.cache.AdCacheManager;
import com.leo.platformlib.business.request.cache.CacheObserver;
import com.leo.platformlib.business.request.optimize.ProportionComparator;
import com.leo.platformlib.entity.AdConfig;
import com.leo.platformlib.entity.AdSourceConfig;
import com.leo.platformlib.entity.AdTypeObject;
import com.leo.platformlib.tools.Debug;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MNativeAd implements CacheObserver {

    private static final String LOG_TAG = "AD_LOG_PL";

    public static final int ERR_OK = 0;

    public static final int ERR_NO_CONFIG = -1;

    public static final int ERR_SLOT_EMPTY = -2;

    /**
     * Set once prepareAdEngines has found sources; getNextEngine uses it only to choose the error
     * text when the queue runs out.
     */
    private boolean IS_AD_SOURCE_LOADED = false;

    private AdTypeObject mRequestType;

    /**
     * Engines still to try for the current load; getNextEngine pops from the front.
     */
    private LinkedList<OptimizedAdEngine> mEngines =
            new LinkedList<OptimizedAdEngine>();

    /**
     * Engine whose ad is currently loading; onEngineFailed ignores failures from any other source.
     */
    private OptimizedAdEngine mCurrentEngine;

    private BaseNativeAd mBaseNativeAd;

    private LeoListener mLeoListener;

    private WeakReference<Context> mActivityContextRef =
            new WeakReference<Context>(null);

    private String mAdPosition;

    /**
     * Created once per instance and passed to every engine, so every ad loaded here reports to the
     * same callbacks.
     */
    private NativeAdEngineListener mEngineListener = createEngineListener();

    private boolean mNeedUseCacheAd = false;

    /**
     * True only while the held ad was served from the cache; reset before each network attempt.
     */
    private boolean mIsFromCache = false;

    /**
     * Counts network attempts started in the current load; reset by load() and read by
     * needTryCacheAd.
     */
    private int mAttemptsTimes = 0;

    private LeoAdProcessListener mLeoAdProcessListener;

    public MNativeAd(String adPosition) {
        mAdPosition = adPosition;
    }

    /**
     * isLoaded is checked here and again inside BaseNativeAd.isValid.
     */
    public boolean isValid() {
        return mBaseNativeAd != null && mBaseNativeAd.isLoaded() && mBaseNativeAd.isValid();
    }

    private void clearEngine() {
        if (!mEngines.isEmpty()) {
            mEngines.clear();
        }
    }

    /**
     * Releases the previous ad before moving on. If the popped engine's source should be skipped
     * for no-fill, one skip is recorded and the next engine is tried recursively; the recursion
     * ends because each call shrinks the queue. When the queue is empty, the listener receives
     * code -9999 and null is returned.
     */
    private OptimizedAdEngine getNextEngine() {
        OptimizedAdEngine nextEngine = null;

        if (!mEngines.isEmpty()) {
            if (mBaseNativeAd != null) {
                mBaseNativeAd.release();
            }
            mCurrentEngine = mEngines.pop();
            if (mCurrentEngine != null) {
                String adSource = mCurrentEngine.getAdSource();
                if (NoFillTracker.shouldSkipEngine(mAdPosition, adSource)) {
                    Debug.d(LOG_TAG, " skip ad once cause by no fill continually, ad position=" +
                            mAdPosition + ", ad source=" + adSource);
                    NoFillTracker.recordSkip(mAdPosition, adSource);

                    if (mLeoAdProcessListener != null) {
                        mLeoAdProcessListener.onLeoAdLoadSkip(mAdPosition, adSource);
                    }
                    return getNextEngine();
                }
            }
            nextEngine = mCurrentEngine;

        } else {
            if (mLeoListener != null) {
                String errorString;
                // Distinguishes an exhausted queue of real sources from a load that never found
                // any source configuration.
                if (IS_AD_SOURCE_LOADED) {
                    errorString = "no ad";
                } else {
                    errorString = "广告源配置请求没有成功, 或者广告源配置被过滤掉了!";
                }
                mLeoListener.onLeoAdLoadFailed(-9999, errorString);
            }
        }

        return nextEngine;
    }

    /**
     * 判断是否要尝试从缓存中取广告
     *
     * @return true 从缓存中取, false则从网络加载
     */
    private boolean needTryCacheAd() {
        // mAttemptsTimes is 1 only after the first network attempt has started and the flow
        // re-enters through onEngineFailed. So the cache is tried at most once per load: on a miss
        // the next engine runs and the count becomes 2.
        return mAttemptsTimes == 1 && mNeedUseCacheAd;
    }

    private void loadNativeAdInner() {

        //If caching is enabled, try the cache once after the first engine attempt
        if (needTryCacheAd()) {
            Debug.d(LOG_TAG, "try load native ad from cache");
            BaseNativeAd cacheAd = AdCacheManager.getInstance().getValidCacheAd();
            if (cacheAd != null) {
                Debug.d(LOG_TAG, "native ad returns from cache");
                mBaseNativeAd = cacheAd;
                // Detached so this ad's engine events do not reach this flow until registerView
                // attaches the listener again.
                mBaseNativeAd.setEngineListener(null);
                if (mLeoListener != null) {
                    // Set only when a listener exists to be told.
                    mIsFromCache = true;
                    mLeoListener.onLeoAdLoadFinished(ERR_OK, mBaseNativeAd.getData(), "ok");
                    AdCacheManager.getInstance().reportCacheAdFilled(mBaseNativeAd.engineKey, mAdPosition);
                }
                //listen for cache changes
                AdCacheManager.getInstance().registerNativeAdCacheObserver(cacheAd, this);
                // The engine queue is left untouched and no network attempt is counted.
                return;
            }
        }

        mIsFromCache = false;
        // On an empty queue getNextEngine has already reported failure, so nothing more is sent
        // here.
        OptimizedAdEngine nextEngine = getNextEngine();
        if (nextEngine != null) {
            Debug.d(LOG_TAG, nextEngine.getAdSource() + " load 正常请求");
            if (mLeoAdProcessListener != null) {
                mLeoAdProcessListener.onLeoAdLoadProcessStart(nextEngine.getAdSource());
            }
            // Counted before loading, so a failure callback delivered during loadAd already sees
            // the new count.
            mAttemptsTimes++;
            // The ad is stored here before its result arrives; the ready and failure callbacks act
            // on this field.
            mBaseNativeAd = nextEngine.loadAd(mActivityContextRef.get(), mAdPosition, mRequestType, mEngineListener);
        } else {
            Debug.d(LOG_TAG, "can not find next ad engine, finished");
        }
    }

    /**
     * True only for an ad delivered from the cache and still held by it. A fresh ad that was
     * cached afterwards reports no cache statistics, because mIsFromCache is false for it.
     */
    private boolean canBeTreatAsCache() {
        return mBaseNativeAd != null && AdCacheManager.getInstance().containsInCache(mBaseNativeAd) && mIsFromCache;
    }

    private NativeAdEngineListener createEngineListener() {
        return new NativeAdEngineListener() {
            @Override
            public void onAdClicked(Campaign campaign, String slot) {
                if (canBeTreatAsCache()) {
                    String engineKey = mBaseNativeAd.engineKey;
                    String adPos = mAdPosition;
                    AdCacheManager.getInstance().reportCacheAdClick(engineKey, adPos);
                }
                if (mLeoListener != null) {
                    mLeoListener.onLeoAdClick(campaign, mAdPosition);
                }

                sendAdEventBroadcastIfNeeded(slot);
            }

            @Override
            public void onAdReady() {
                if (mBaseNativeAd != null) {
                    if (LeoAdPlatform.getDebugMode() && mBaseNativeAd.getData() != null) {
                        Debug.d(LOG_TAG, "[" + (mBaseNativeAd.getData().size() > 0 ? mBaseNativeAd.getData().get(0).getAppName() : "") + "]被申請回來了");
                    }
                    // Detached once the ad is ready, so later events from this load, such as a
                    // late timeout, cannot start the next engine; registerView reattaches the
                    // listener.
                    mBaseNativeAd.setEngineListener(null);

                    if (mLeoListener != null) {
                        mLeoListener.onLeoAdLoadFinished(ERR_OK, mBaseNativeAd.getData(), "ok");
                    }
                    // Caching happens only for positions with caching enabled, and the observer is
                    // registered only when cacheNativeAd reports success.
                    if (mNeedUseCacheAd) {
                        boolean cacheSuccess = AdCacheManager.getInstance().cacheNativeAd(mBaseNativeAd);
                        if (cacheSuccess) {
                            AdCacheManager.getInstance().registerNativeAdCacheObserver(mBaseNativeAd, MNativeAd.this);
                        }
                    }
                }
            }

            @Override
            public void onEngineFailed(String adSource, String error) {
                // Failures from a source other than the current engine are stale and ignored. A
                // matching failure releases the ad, clears state, and continues with the cache or
                // the next engine.
                if (mCurrentEngine != null && mCurrentEngine.getAdSource().equals(adSource)) {
                    if (mLeoAdProcessListener != null) {
                        mLeoAdProcessListener.onLeoAdLoadProcessFailed(adSource, error);
                    }
                    if (mBaseNativeAd != null) {
                        // The listener is removed before release, so the released ad cannot call
                        // back into this flow.
                        mBaseNativeAd.setEngineListener(null);
                        mBaseNativeAd.release();
                    }
                    mBaseNativeAd = null;
                    mCurrentEngine = null;
                    loadNativeAdInner();
                }
            }
        };
    }

    private void sendAdEventBroadcastIfNeeded(String slot) {
        // Sent only when the platform flag is set and an application context exists. The click's
        // slot goes in the adPos extra of an ordered broadcast with no required permission.
        if (LeoAdPlatform.broadcastOnClick) {
            Context context = LeoAdPlatform.getAppContext();
            Intent intent = new Intent();
            intent.setAction("com.leo.platformlib.ad.onclick");
            intent.putExtra("adPos", slot);
            if (context != null) {
                context.sendOrderedBroadcast(intent, null);
            }
        }
    }

    /**
     * Resets the queue and attempt count and rebuilds the engines. The listener and request type
     * must be stored before loadNativeAdInner runs, because an immediate result or failure uses
     * them.
     */
    public void load(AdTypeObject adTypeObject, LeoListener listener) {
        clearEngine();
        mAttemptsTimes = 0;

        prepareAdEngines();

        mLeoListener = listener;
        mRequestType = adTypeObject;

        loadNativeAdInner();
    }

    public void load(AdTypeObject adTypeObject, LeoListener listener, LeoAdProcessListener processListener) {
        mLeoAdProcessListener = processListener;
        load(adTypeObject, listener);
    }

    /**
     * The context is held weakly and passed to each engine's loadAd, where it may already be null.
     */
    public void load(Context context, AdTypeObject adTypeObject, LeoListener listener, LeoAdProcessListener processListener) {
        mActivityContextRef = new WeakReference<Context>(context);
        load(adTypeObject, listener, processListener);
    }

    public void pause() {
        if (mBaseNativeAd != null) {
            mBaseNativeAd.pause();
        }
    }

    public void resume() {
        if (mBaseNativeAd != null) {
            mBaseNativeAd.resume();
        }
    }

    /**
     * Delegates with a null media view; a null container does nothing.
     */
    public void registerView(ViewGroup nativeAdContainer, Campaign campaign) {
        if (nativeAdContainer != null) {
            registerView(null, nativeAdContainer, campaign);
        }
    }

    /**
     * Each registration counts one impression toward the limit in BaseNativeAd.isValid. It also
     * reattaches the engine listener so clicks reach the app. Cache statistics are reported only
     * for ads served from the cache.
     */
    public void registerView(ViewGroup mediaView, ViewGroup nativeAdContainer, Campaign campaign) {
        if (mBaseNativeAd != null && nativeAdContainer != null) {
            mBaseNativeAd.recordAdImplOnce();
            mBaseNativeAd.setEngineListener(mEngineListener);
            mBaseNativeAd.registerView(mediaView, nativeAdContainer, campaign);

            if (canBeTreatAsCache()) {
                String engineKey = mBaseNativeAd.engineKey;
                String adPos = mAdPosition;
                AdCacheManager.getInstance().reportCacheAdImpl(engineKey, adPos);
            }
        }

    }

    public void registerView(ViewGroup mediaView, ViewGroup iconImageContainer, ViewGroup nativeAdContainer, Campaign campaign) {
        // This overload requires the icon container to be non-null, not the ad container.
        if (mBaseNativeAd != null && iconImageContainer != null) {
            mBaseNativeAd.recordAdImplOnce();
            mBaseNativeAd.setEngineListener(mEngineListener);
            mBaseNativeAd.registerView(mediaView, iconImageContainer, nativeAdContainer, campaign);

            if (canBeTreatAsCache()) {
                String engineKey = mBaseNativeAd.engineKey;
                String adPos = mAdPosition;
                AdCacheManager.getInstance().reportCacheAdImpl(engineKey, adPos);
            }
        }
    }

    public void registerView(ViewGroup nativeAdContainer, Map<NativeAdViewComponent, View> viewMap,
            List<NativeAdViewComponent> clickableComponentList) {
        if (mBaseNativeAd != null && nativeAdContainer != null) {
            mBaseNativeAd.recordAdImplOnce();
            mBaseNativeAd.setEngineListener(mEngineListener);
            mBaseNativeAd.registerView(nativeAdContainer, viewMap, clickableComponentList);

            if (canBeTreatAsCache()) {
                String engineKey = mBaseNativeAd.engineKey;
                String adPos = mAdPosition;
                AdCacheManager.getInstance().reportCacheAdImpl(engineKey, adPos);
            }
        }
    }

    /**
     * The listener is detached first, so the ad cannot report a click after its views are
     * unregistered.
     */
    public void unregisterView() {
        if (mBaseNativeAd != null) {
            mBaseNativeAd.setEngineListener(null);
            mBaseNativeAd.unregisterView();
        }
    }

    /**
     * Drops the ad and all listeners, so later engine or cache events reach no app callback.
     */
    private void clearAdStuffReference() {
        mBaseNativeAd = null;
        mEngineListener = null;
        mLeoListener = null;
        mLeoAdProcessListener = null;
    }

    /**
     * An ad found in the cache is not released here. Only the observer link is removed, and the
     * cache entry is cleared if the ad is no longer valid. Ads not in the cache are released.
     */
    public void destroy() {
        if (mBaseNativeAd != null) {
            unregisterView();
            if (AdCacheManager.getInstance().containsInCache(mBaseNativeAd)) {
                AdCacheManager.getInstance().unregisterAdCacheObserver(mBaseNativeAd, this);
                if (!mBaseNativeAd.isValid()) {
                    //缓存中的广告失效了, 如果被申请回来了, 需要将对应的缓存项也清除掉
                    AdCacheManager.getInstance().clearCacheAd(mBaseNativeAd);
                }
            } else {
                mBaseNativeAd.release();
            }
        }

        clearAdStuffReference();
    }

    /**
     * Reads the source list for this position; if it is empty, asks AdSourceUpdater to update and
     * reads the config once more. Zero-proportion sources are kept out of the queue, and the rest
     * are ordered by ProportionComparator. One zero-proportion engine is appended as a backup when
     * the number of sources marked for no-fill skipping equals the queue size.
     */
    private void prepareAdEngines() {
        long startTime = System.currentTimeMillis();

        boolean needContinue = true;
        AdConfig config = LeoAdPlatform.getInstance().adConfig;
        List<AdSourceConfig> sourceConfigs = config.getSourceConfigs(mAdPosition);
        if (sourceConfigs == null || sourceConfigs.size() <= 0) {
            Debug.d(LOG_TAG, "读取之前的广告源");
            AdSourceUpdater.getInstance(LeoAdPlatform.getAppContext()).update();
            config = LeoAdPlatform.getInstance().adConfig;
            sourceConfigs = config.getSourceConfigs(mAdPosition);
        }

        if (sourceConfigs == null || sourceConfigs.isEmpty()) {
            Debug.d(LOG_TAG, "广告位 slot :" + mAdPosition + "广告源为空");
            needContinue = false;
        }

        if (needContinue) {
            mEngines.clear();

            String adType = config.getAdType(mAdPosition);
            mNeedUseCacheAd = config.isCacheEnabled(mAdPosition);
            OptimizedAdEngine zeroProportionEngine = null;

            int noFillSkipEngineCount = 0;
            for (AdSourceConfig sourceConfig : sourceConfigs) {
                // Only counted here; the actual skip happens later in getNextEngine.
                if (NoFillTracker.shouldSkipEngine(mAdPosition, sourceConfig.source)) {
                    Debug.d(LOG_TAG, "ad need skip once cause by no fill continually, ad position=" +
                            mAdPosition + ", ad source=" + sourceConfig.source);
                    noFillSkipEngineCount++;
                }
                BaseEngine engine = EngineFactory.createEngine(sourceConfig.source);
                if (engine != null) {
                    engine.maxWait = sourceConfig.maxWait;
                    engine.placementId = sourceConfig.placementId;
                    // Each zero-proportion source overwrites the previous backup, so at most one
                    // backup survives, the last one listed.
                    if (sourceConfig.proportion == 0) {
                        zeroProportionEngine = new OptimizedAdEngine(engine, adType, sourceConfig.proportion);
                        //0 proportion engine is kept as a backup
                        zeroProportionEngine.setRecordEnabled(false);
                        continue;
                    }
                    OptimizedAdEngine optimizedAdEngine = new OptimizedAdEngine(engine, adType, sourceConfig.proportion);
                    mEngines.add(optimizedAdEngine);
                }
            }

            if (!mEngines.isEmpty()) {
                Collections.sort(mEngines, new ProportionComparator());
                if (LeoAdPlatform.getDebugMode()) {
                    Debug.d("AD_LOG_PL_REQUEST_OPTIMIZE", "ad request optimized result:\n" +
                            Arrays.toString(mEngines.toArray()));
                }
            }

            // The count covers every configured source marked for skipping, while the queue
            // excludes zero-proportion sources. For example, one skipped source with proportion 50
            // plus one with proportion 0 gives 1 == 1, so the backup is added. Only
            // zero-proportion sources and no skipped ones gives 0 == 0, which also adds it.
            if (noFillSkipEngineCount == mEngines.size() && zeroProportionEngine != null) {
                Debug.d(LOG_TAG, "ad empty by no fill source filter, use backup engine for request");
                mEngines.add(zeroProportionEngine);
            }

            IS_AD_SOURCE_LOADED = true;
        }

        long spendTime = System.currentTimeMillis() - startTime;
        Debug.d("AD_LOG_PL_REQUEST_OPTIMIZE", "prepare ad engines cost time:"
                + spendTime + " ms, engines size:" + mEngines.size());
    }

    /**
     * 广告缓存失效了, 需要将current切为null, 这样就算被申请回来, 也不会通知给app. 最终也是被回收.
     */
    @Override
    public void onAdCacheInvalid() {
        clearAdStuffReference();
    }

    /**
     * True while the current ad was served from the cache.
     */
    public boolean isFromCache() {
        return mIsFromCache;
    }

}
