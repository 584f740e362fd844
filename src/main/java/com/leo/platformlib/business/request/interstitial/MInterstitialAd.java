/*
 * Runs a waterfall of interstitial ad sources for one ad position. load reads the position's
 * sources from AdConfig, queues them in ProportionComparator order and starts the head. Each load
 * error from the current source releases it and starts the next, and an empty queue reports
 * onInterstitialAdLoadFailed. Sources flagged by NoFillTracker are skipped when reached, and a
 * zero-proportion source is kept aside as a backup.
 */
package com.leo.platformlib.business.request.interstitial;

import com.leo.platformlib.LeoAdPlatform;
import com.leo.platformlib.business.manager.AdSourceUpdater;
import com.leo.platformlib.business.request.engine.NoFillTracker;
import com.leo.platformlib.business.request.optimize.ProportionComparator;
import com.leo.platformlib.entity.AdConfig;
import com.leo.platformlib.entity.AdSourceConfig;
import com.leo.platformlib.tools.Debug;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MInterstitialAd {

    private LinkedList<PrioritizedInterstitialAd> mInterstitialAds = new LinkedList<>();

    /**
     * The queue entry now in use and the ad its startLoad returned; error callbacks are matched
     * against the first, and the other calls go to the second.
     */
    private PrioritizedInterstitialAd mCurrentOptimizedInterstitialAd = null;
    private BaseInterstitialAd mCurrentInterstitialAd = null;

    private InterstitialAdListener mInterstitialAdListener;
    private InterstitialAdEventListener m2EngineListener = createInterstitialAd2EngineListener();


    private String mAdPosition;

    public MInterstitialAd(String adPosition) {
        mAdPosition = adPosition;
    }

    private InterstitialAdEventListener createInterstitialAd2EngineListener() {
        return new InterstitialAdEventListener() {
            @Override
            public void onAdLoadSuccess() {
                // Success is relayed only while an ad is current; after release it is dropped.
                if (mCurrentInterstitialAd != null) {
                    if (mInterstitialAdListener != null) {
                        mInterstitialAdListener.onInterstitialAdLoadSuccess(mCurrentInterstitialAd.getSourceName());
                    }
                }
            }

            @Override
            public void onAdLoadError(String message, String source) {
                // An error is acted on only if it names the current entry's source, so a late
                // error from an earlier source cannot advance the queue twice.
                if (mCurrentOptimizedInterstitialAd == null ||
                        !mCurrentOptimizedInterstitialAd.getAdSource().equals(source)) {
                    // 不是当前的广告回调
                    return;
                }
                if (mInterstitialAdListener != null) {
                    mInterstitialAdListener.onInterstitialAdLoadError(source, message);
                }
                if (mCurrentInterstitialAd != null) {
                    // Clearing the listener before release stops the failed ad from sending
                    // further callbacks into this waterfall.
                    mCurrentInterstitialAd.setListener(null);
                    mCurrentInterstitialAd.release();
                }
                mCurrentInterstitialAd = null;

                loadInner();
            }

            @Override
            public void onAdImpression(String adPosition, String source) {
                if (mInterstitialAdListener != null) {
                    mInterstitialAdListener.onInterstitialAdImpression(source);
                }
            }

            @Override
            public void onAdClick(String adPosition, String source) {
                if (mInterstitialAdListener != null) {
                    mInterstitialAdListener.onInterstitialAdClick(source);
                }
            }
        };
    }

    private void prepareInterstitialAdSource() {
        AdConfig adConfig = LeoAdPlatform.getInstance().adConfig;
        List<AdSourceConfig> list = adConfig.getAdSources(mAdPosition);
        // With no sources for the position, the updater runs and the config is read again; if
        // there are still none, the method returns and the queue keeps its previous contents.
        if (list == null || list.size() <= 0) {
            Debug.d("AD_LOG_PL", "读取之前的广告源");
            AdSourceUpdater.getInstance(LeoAdPlatform.getAppContext()).update();
            adConfig = LeoAdPlatform.getInstance().adConfig;
            list = adConfig.getAdSources(mAdPosition);
        }
        if (list == null || list.isEmpty()) {
            Debug.d("AD_LOG_PL", "广告位 slot :" + mAdPosition + "广告源为空");
            return;
        }
        mInterstitialAds.clear();
        String adGroupName = adConfig.getAdGroup(mAdPosition);
        PrioritizedInterstitialAd defaultAd = null;
        int skipSize = 0;
        for (AdSourceConfig item : list) {
            // Flagged sources are only counted here and are still queued; getNextEngine skips them
            // when it reaches them. The count includes sources the factory cannot build.
            if (NoFillTracker.shouldSkipEngine(mAdPosition, item.adSource)) {
                Debug.d("AD_LOG_PL", "ad need skip once cause by no fill continually, ad position=" + mAdPosition + ", ad source=" + item.adSource);
                skipSize++;
            }
            BaseInterstitialAd engine = InterstitialAdFactory.create(mAdPosition, item.adSource, item.placementId);
            if (engine == null) {
                continue;
            }
            // A source with proportion 0 becomes the backup instead of being queued, with
            // recording turned off; if several have 0, the last one wins.
            if (item.proportion == 0f) {
                defaultAd = new PrioritizedInterstitialAd(engine, adGroupName, item.proportion);
                defaultAd.setRecordEnabled(false);
            } else {
                PrioritizedInterstitialAd priority = new PrioritizedInterstitialAd(engine, adGroupName, item.proportion);
                mInterstitialAds.add(priority);
            }
        }
        if (!mInterstitialAds.isEmpty()) {
            Collections.sort(mInterstitialAds, new ProportionComparator());
            if (LeoAdPlatform.getDebugMode()) {
                Debug.d("AD_LOG_PL_REQUEST_OPTIMIZE", "ad request optimized result:\n" + Arrays.toString(mInterstitialAds.toArray()));
            }
        }
        // Example: sources A and B with proportions above 0 are both flagged by NoFillTracker, and
        // C has proportion 0. skipSize 2 equals queue size 2, so C is appended last and is what
        // remains after A and B are skipped.
        if (skipSize == mInterstitialAds.size() && defaultAd != null) {
            Debug.d("AD_LOG_PL", "ad empty by no fill source filter, use backup engine for request");
            mInterstitialAds.add(defaultAd);
        }
    }

    private PrioritizedInterstitialAd getNextEngine() {
        if (mInterstitialAds.isEmpty()) {
            if (mInterstitialAdListener != null) {
                mInterstitialAdListener.onInterstitialAdLoadFailed();
            }
            return null;
        }

        // The ad from the previous attempt is released before the next entry is popped.
        if (mCurrentInterstitialAd != null) {
            mCurrentInterstitialAd.release();
        }

        mCurrentOptimizedInterstitialAd = mInterstitialAds.pop();
        if (mCurrentOptimizedInterstitialAd != null) {
            String targetSource = mCurrentOptimizedInterstitialAd.getAdSource();
            // A flagged source is recorded as skipped, reported to the caller and passed over by
            // recursing to the next entry, which can end in onInterstitialAdLoadFailed.
            if (NoFillTracker.shouldSkipEngine(mAdPosition, targetSource)) {
                Debug.d("AD_LOG_PL", " skip ad once cause by no fill continually, ad position=" + mAdPosition + ", ad source=" + targetSource);
                NoFillTracker.recordSkip(mAdPosition, targetSource);
                if (mInterstitialAdListener != null) {
                    mInterstitialAdListener.onInterstitialAdLoadSkip(mAdPosition, targetSource);
                }
                return getNextEngine();
            }
        }
        return mCurrentOptimizedInterstitialAd;
    }

    private void loadInner() {
        PrioritizedInterstitialAd next = getNextEngine();
        if (next != null) {
            // startLoad attaches the shared listener and begins loading; the start is reported
            // with the ad's source name.
            mCurrentInterstitialAd = next.startLoad(m2EngineListener);
            if (mCurrentInterstitialAd != null) {
                if (mInterstitialAdListener != null) {
                    mInterstitialAdListener.onInterstitialAdLoadStart(mCurrentInterstitialAd.getSourceName());
                }
            }
        } else {
            Debug.d("AD_LOG_PL", "can not find next ad engine, finished");
        }
    }

    public void load(InterstitialAdListener outListener) {
        mInterstitialAdListener = outListener;
        // Each load rebuilds the queue from config, so a repeated load restarts the waterfall from
        // the first configured source.
        prepareInterstitialAdSource();

        loadInner();
    }

    public boolean isLoaded() {
        return mCurrentInterstitialAd != null && mCurrentInterstitialAd.isLoaded();
    }

    public boolean isLoading() {
        return mCurrentInterstitialAd != null && mCurrentInterstitialAd.isLoading();
    }

    public void show() {
        if (mCurrentInterstitialAd != null && mCurrentInterstitialAd.isLoaded()) {
            mCurrentInterstitialAd.show();
        }
    }

    /**
     * Both current references are cleared, so later success or error callbacks and show calls find
     * no current ad.
     */
    public void release() {
        if (mCurrentInterstitialAd != null) {
            mCurrentInterstitialAd.release();
        }
        mCurrentInterstitialAd = null;
        mCurrentOptimizedInterstitialAd = null;
    }
}
