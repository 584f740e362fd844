/*
 * Loads one native ad through the Google Mobile Ads AdLoader, which accepts either the app-install
 * or the content format. Whichever format arrives is stored both in mNativeAd and in its typed
 * field, turned into campaignList, and announced through mEngineListener.onAdReady. registerView
 * binds that ad to a NativeAdView and keeps only a weak reference to the view. unregisterView
 * detaches the media view of a video ad. release calls unregisterView and then destroys the ad.
 * loadAd must have delivered an ad before registerView does anything.
 */
package com.leo.platformlib.business.request.cache.impl.admob;

import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.leo.platformlib.LeoAdPlatform;
import com.leo.platformlib.business.request.Campaign;
import com.leo.platformlib.business.request.cache.CacheNativeAd;
import com.leo.platformlib.tools.Debug;

import java.lang.ref.WeakReference;

public class AdMobCacheNativeAd extends CacheNativeAd implements
        NativeAppInstallAd.OnAppInstallAdLoadedListener,
        NativeContentAd.OnContentAdLoadedListener {
    private String                            mPlacementId;
    /**
     * Starting with an empty reference rather than null lets unregisterView call get() and clear()
     * before any view has been registered.
     */
    private WeakReference<NativeAppInstallAdView> mAppInstallAdViewRef = new WeakReference<>(null);
    private WeakReference<NativeContentAdView> mContentAdViewRef = new WeakReference<>(null);
    private NativeAppInstallAd mAppInstallAd;
    private NativeContentAd mContentAd;
    /**
     * Holds whichever format arrived last and is the single source for isLoaded, registerView and
     * release; at most one of mAppInstallAd and mContentAd is non-null after one load.
     */
    private NativeAd mNativeAd;

    public AdMobCacheNativeAd(String moduleId, String placementId) {
        mSlot = moduleId;
        mPlacementId = placementId;
        engineKey = "admob";
        Debug.d( "AD_LOG_PL", "实际的广告申请 admob cache placementId 号为： " + mPlacementId);

    }

    @Override
    public void loadAd() {
        Context context = LeoAdPlatform.getAppContext();
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();

        // 2 requests landscape images
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .setImageOrientation(2)
                .build();

        // Registering both format callbacks on one loader means a single request can be filled by
        // either format, and only the matching onXxxLoaded method runs.
        AdLoader adLoader = new AdLoader.Builder(context, mPlacementId)
                .forAppInstallAd(this)
                .forContentAd(this)
                .withAdListener(new AdMobAdListener())
                .withNativeAdOptions(adOptions)
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void release() {
        // Must run before the typed fields are nulled below, because unregisterView reads
        // mAppInstallAd and mContentAd to decide whether a media view needs detaching.
        unregisterView();
        if (mNativeAd != null) {
            Debug.d( "AD_LOG_PL","release admob cache native ad");
            if (mNativeAd instanceof NativeAppInstallAd) {
                ((NativeAppInstallAd) mNativeAd).destroy();
            } else if (mNativeAd instanceof NativeContentAd) {
                ((NativeContentAd) mNativeAd).destroy();
            }
            mAppInstallAd = null;
            mContentAd = null;
            mNativeAd = null;
        }
    }

    @Override
    public boolean isLoaded() {
        // Stays false after a failed load, since onAdFailedToLoad never sets mNativeAd, and
        // becomes false again after release.
        return mNativeAd != null;
    }

    private class AdMobAdListener extends AdListener {

        @Override
        public void onAdFailedToLoad(int errorCode) {
            Debug.d( "AD_LOG_PL","admob cache onAdFailedToLoad, error code=" + errorCode);
            if (mEngineListener != null) {
                mEngineListener.onEngineFailed("admob", "errorCode=" + errorCode);
            }
        }

        /**
         * An opened ad is counted as a click: the click is recorded first, so getCurrentCampaign
         * reflects it when the engine listener is notified.
         */
        @Override
        public void onAdOpened() {
            Debug.d( "AD_LOG_PL","admob cache onAdOpened");
            recordAdHasBeenClicked();
            if (mEngineListener != null) {
                mEngineListener.onAdClicked( getCurrentCampaign(), mSlot);
            }
        }
    }

    @Override
    public void unregisterView() {
        // Only ads with video content had a media view that must be detached; otherwise only the
        // weak reference is cleared.
        if (mAppInstallAd != null && mAppInstallAd.getVideoController().hasVideoContent()) {
            NativeAppInstallAdView appInstallAdView = mAppInstallAdViewRef.get();
            if (appInstallAdView != null) {
                appInstallAdView.setMediaView(null);
            }
        }
        mAppInstallAdViewRef.clear();
        if (mContentAd != null && mContentAd.getVideoController().hasVideoContent()) {
            NativeContentAdView contentAdView = mContentAdViewRef.get();
            if (contentAdView != null) {
                contentAdView.setMediaView(null);
            }
        }
        mContentAdViewRef.clear();
    }

    @Override
    public void registerView(ViewGroup container, ViewGroup adViewContainer,
            Campaign campaign) {
        // Returning before super.registerView means the base class never registers a view for an
        // ad that has not loaded.
        if (mNativeAd == null) {
            Debug.d("AD_LOG_PL","admob cache native ad register failed, native ad instance is null");
            return;
        }
        super.registerView(container, adViewContainer, campaign);
        // When the container has the wrong type, the base registration above has already happened,
        // but no ad is bound to the view.
        if (adViewContainer == null || !(adViewContainer instanceof NativeAdView)) {
            Debug.d("AD_LOG_PL","admob cache native ad register failed, container is not instance of com.google.android.gms.ads.formats.NativeAdView");
        } else {
            NativeAdView adView = (NativeAdView) adViewContainer;
            adView.setNativeAd(mNativeAd);
            if (adView instanceof NativeAppInstallAdView) {
                // Only the reference matching the view's format is replaced; the other keeps
                // whatever it held before.
                mAppInstallAdViewRef = new WeakReference<>((NativeAppInstallAdView) adView);
            } else if (adView instanceof NativeContentAdView) {
                mContentAdViewRef = new WeakReference<>((NativeContentAdView) adView);
            }
        }
    }

    private void covertCampaign(NativeAppInstallAd appInstallAd) {
        mAppInstallAd = appInstallAd;
        // Each load replaces campaignList outright, so campaigns from an earlier load are not
        // kept.
        campaignList = Campaign.fromAdMobSdkForAppInstallAd(appInstallAd);
        updateCampaignSymbolForCache(campaignList);
        if (mEngineListener != null) {
            mEngineListener.onAdReady();
        }
    }

    private void covertCampaign(NativeContentAd contentAd) {
        mContentAd = contentAd;
        campaignList = Campaign.fromAdMobSdkForContentAd(contentAd);
        updateCampaignSymbolForCache(campaignList);
        if (mEngineListener != null) {
            mEngineListener.onAdReady();
        }
    }

    @Override
    public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
        mNativeAd = appInstallAd;
        covertCampaign(appInstallAd);
    }

    @Override
    public void onContentAdLoaded(NativeContentAd contentAd) {
        mNativeAd = contentAd;
        covertCampaign(contentAd);
    }
}
