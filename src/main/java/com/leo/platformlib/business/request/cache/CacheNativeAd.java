/*
 * Abstract base for a cached native ad. It stays valid while it is loaded, has not been clicked
 * and is younger than its lifetime. It also counts fills and impressions. Its limits default to
 * one hour and three fills, and the platform's cache policy replaces them when one exists. It
 * keeps its own observer list, guarded by the object's monitor, which is notified and then
 * emptied.
 */
package com.leo.platformlib.business.request.cache;

import android.view.View;
import android.view.ViewGroup;

import com.leo.platformlib.LeoAdPlatform;
import com.leo.platformlib.business.request.Campaign;
import com.leo.platformlib.business.request.engine.BaseNativeAd;
import com.leo.platformlib.business.request.engine.NativeAdViewComponent;
import com.leo.platformlib.entity.AdCachePolicy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 缓存的广告抽象， 默认保存1小时， 并且默认最多填充3次
 */
@Deprecated
public abstract class CacheNativeAd extends BaseNativeAd {
    /**
     * One hour in milliseconds: 1*60*60*1000 = 3,600,000.
     */
    private long mCacheValidTime = 1 * 60 * 60 * 1000L;
    private int mCacheValidFillTimes = 3;
    private boolean mHasBeenClicked;
    private List<CacheObserver> mObservers = new ArrayList<>();

    /**
     * The ad's age is measured from construction.
     */
    private long mBirthTime = System.currentTimeMillis();
    private int mImplTimes = 0;
    private int mFillTimes = 0;

    protected CacheNativeAd() {
        AdCachePolicy policy = LeoAdPlatform.getInstance().adConfig.getCachePolicy();
        if (policy != null) {
            // For example, a policy of 30 minutes gives 30*60*1000 = 1,800,000 ms.
            mCacheValidTime = policy.getValidMinutes() * 60 * 1000;
            mCacheValidFillTimes = policy.getValidFillTimes();
        }
    }

    @Override
    public boolean isValid() {
        // The comparison is strict, so an ad whose age equals its lifetime is already invalid.
        boolean isValidTime = System.currentTimeMillis() - mBirthTime < mCacheValidTime;
        return isLoaded() && isValidTime && !mHasBeenClicked;
    }

    /**
     * With the default of 3, the third increaseAdFillTime call makes this true.
     */
    public boolean isFillTimesAccomplished() {
        return mFillTimes >= mCacheValidFillTimes;
    }

    /**
     * Marks each campaign as coming from the global cache; a null list is ignored.
     */
    protected void updateCampaignSymbolForCache(List<Campaign> nativeAds) {
        if (nativeAds != null) {
            for (Campaign ad : nativeAds) {
                ad.setIsFromGlobalCache(true);
            }
        }
    }

    protected void recordAdHasBeenClicked() {
        mHasBeenClicked = true;
    }

    public void increaseAdFillTime() {
        mFillTimes++;
    }

    /**
     * All three registerView overloads do nothing but add one to the impression count.
     */
    @Override
    public void registerView(ViewGroup parent, Campaign campaign) {
        mImplTimes++;
    }

    @Override
    public void registerView(ViewGroup parent, ViewGroup adContainer, Campaign mData) {
        mImplTimes++;
    }

    @Override
    public void registerView(ViewGroup root, Map<NativeAdViewComponent, View> mainViews, List<NativeAdViewComponent> clickableComponents) {
        mImplTimes++;
    }

    /**
     * Observers are cleared after the loop, so each registered observer is told once.
     */
    public synchronized void notifyAdCacheInvalid() {
        for (CacheObserver observer : mObservers) {
            observer.onAdCacheInvalid();
        }
        mObservers.clear();
    }

    /**
     * Duplicates are rejected, matched by equals.
     */
    public synchronized void addAdCacheObserver(CacheObserver observer) {
        if (!mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public synchronized void removeAdCacheObserver(CacheObserver observer) {
        mObservers.remove(observer);
    }

}
