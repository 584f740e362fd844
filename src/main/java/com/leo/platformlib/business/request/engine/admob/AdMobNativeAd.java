/*
 * Wraps one AdMob native ad request. loadAd builds an AdLoader that accepts both app-install and
 * content formats, with muted video and landscape images. The SDK then calls onAppInstallAdLoaded
 * or onContentAdLoaded, which store the ad, convert it into campaignList and fire onAdReady; on
 * failure, AdMobListener reports onEngineFailed instead. registerView binds the loaded ad to a
 * NativeAdView container and keeps a weak reference to that view. unregisterView and release
 * detach media views and destroy the SDK ad, after which isLoaded returns false.
 */
package com.leo.platformlib.business.request.engine.admob;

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
import com.leo.platformlib.business.request.engine.BaseNativeAd;
import com.leo.platformlib.tools.Debug;

import java.lang.ref.WeakReference;

/**
 * This class represents an Ad from AdMob that is opened by LeoAd.
 */
public class AdMobNativeAd extends BaseNativeAd implements NativeAppInstallAd.OnAppInstallAdLoadedListener,
        NativeContentAd.OnContentAdLoadedListener {

    private NativeAppInstallAd mAppInstallAd;
    private NativeContentAd mContentAd;
    /**
     * Holds whichever format loaded last as the common base type; the typed fields above are set
     * by the matching covertCampaign overload.
     */
    private NativeAd mNativeAd;
    private String mPlacementId;

    /**
     * Weak references let the held ad outlive its views without keeping them alive. They start as
     * empty references so get() returns null before any registration, without a null check on the
     * reference itself.
     */
    private WeakReference<NativeAppInstallAdView> mAppInstallAdViewRef = new WeakReference<>(null);
    private WeakReference<NativeContentAdView> mContentAdViewRef = new WeakReference<>(null);

    public AdMobNativeAd(String slotName, String placementId) {
        this.mSlot = slotName;
        engineKey = "admob";
        mPlacementId = placementId;
        Debug.d("AD_LOG_PL", "实际的广告申请 admob placementId 号为:" + mPlacementId);
    }

    /**
     * Load this Native Ad to get ready for showing.
     */
    @Override
    public void loadAd() {
        // The loader is built on the application context from LeoAdPlatform, not on an activity.
        Context context = LeoAdPlatform.getAppContext();
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .setImageOrientation(NativeAdOptions.ORIENTATION_LANDSCAPE)
                .build();
        // This object is registered for both formats, so whichever format the server returns
        // arrives through one of the two loaded callbacks.
        AdLoader.Builder builder = new AdLoader.Builder(context, mPlacementId)
                .forAppInstallAd(this)
                .forContentAd(this)
                .withAdListener(new AdMobListener())
                .withNativeAdOptions(adOptions);
        AdLoader adLoader = builder.build();
        adLoader.loadAd(new AdRequest.Builder()
                .build());
    }

    /**
     * Unload this Native Ad to release any related resources.
     */
    @Override
    public void release() {
        destroyPrevious();
    }

    @Override
    public boolean isLoaded() {
        return mNativeAd != null;
    }

    /**
     * This two-argument overload does nothing; binding only happens in the overload that takes a
     * container.
     */
    @Override
    public void registerView(ViewGroup parent, Campaign campaign) {

    }

    @Override
    public void unregisterView() {
        // The media view is cleared only when the ad has video content, but the view reference is
        // cleared in every case.
        if (mAppInstallAd != null && mAppInstallAd.getVideoController().hasVideoContent()) {
            NativeAppInstallAdView adView = mAppInstallAdViewRef.get();
            if (adView != null) {
                adView.setMediaView(null);
            }
        }
        mAppInstallAdViewRef.clear();


        if (mContentAd != null && mContentAd.getVideoController().hasVideoContent()) {
            NativeContentAdView adView = mContentAdViewRef.get();
            if (adView != null) {
                adView.setMediaView(null);
            }
        }
        mContentAdViewRef.clear();
    }

    @Override
    public void registerView(ViewGroup parent, ViewGroup container, Campaign campaign) {
        if (mNativeAd == null) {
            Debug.d("AD_LOG_PL", "admob native ad register failed, native ad instance is null");
            return;
        }

        // The SDK attaches the ad to the view itself, so the container must be a NativeAdView such
        // as an app-install or content ad view.
        if (container == null || !(container instanceof NativeAdView)) {
            Debug.d("AD_LOG_PL", "admob native ad register failed, container is not instance of com.google.android.gms.ads.formats.NativeAdView");
            return;
        }

        NativeAdView adView = (NativeAdView) container;
        //set ad object to ad view
        adView.setNativeAd(mNativeAd);
        // A view reference is kept only for these two subclasses, which are the ones
        // unregisterView later detaches.
        if (adView instanceof NativeAppInstallAdView) {
            mAppInstallAdViewRef = new WeakReference<>((NativeAppInstallAdView) adView);
        } else if (adView instanceof NativeContentAdView) {
            mContentAdViewRef = new WeakReference<>((NativeContentAdView) adView);
        }
    }


    /**
     * Sets the typed field and fills campaignList before onAdReady fires, so the listener already
     * sees the converted campaigns.
     */
    private void covertCampaign(NativeAppInstallAd nativeAd) {
        mAppInstallAd = nativeAd;
        campaignList = Campaign.fromAdMobSdkForAppInstallAd(nativeAd);
        if (mEngineListener != null) {
            mEngineListener.onAdReady();
        }
    }

    private void covertCampaign(NativeContentAd nativeAd) {
        mContentAd = nativeAd;
        campaignList = Campaign.fromAdMobSdkForContentAd(nativeAd);
        if (mEngineListener != null) {
            mEngineListener.onAdReady();
        }
    }

    /**
     * Detaches the views first, then destroys the ad through its concrete subtype, because
     * mNativeAd is typed as the base NativeAd. Nulling all three fields makes isLoaded return
     * false afterwards.
     */
    private void destroyPrevious() {
        // close ad view
        unregisterView();
        if (mNativeAd != null) {
            Debug.d("AD_LOG_PL", "destroy admob previous native ad");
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

    private void postNativeAdLoadedAction() {
        Debug.d("AD_LOG_PL", "admob native_finish");
        if (mNativeAd == null) {
            return;
        }
    }

    @Override
    public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
        // mNativeAd is set before the conversion, so isLoaded already returns true when onAdReady
        // fires.
        mNativeAd = nativeAppInstallAd;
        covertCampaign(nativeAppInstallAd);
        postNativeAdLoadedAction();
    }

    @Override
    public void onContentAdLoaded(NativeContentAd nativeContentAd) {
        mNativeAd = nativeContentAd;
        covertCampaign(nativeContentAd);
        postNativeAdLoadedAction();
    }

    private class AdMobListener extends AdListener {
        @Override
        public void onAdFailedToLoad(int errorCode) {
            Debug.d("AD_LOG_PL", "admob onAdFailedToLoad, error code=" + errorCode);
            // Any ad this object held earlier is destroyed before the failure is reported, so
            // isLoaded is false when the listener hears of it.
            destroyPrevious();
            if (mEngineListener != null) {
                mEngineListener.onEngineFailed("admob", "errorCode=" + errorCode);
            }
        }

        @Override
        public void onAdOpened() {
            // The SDK's ad-opened event is reported upward as a click through notifyAdClicked.
            notifyAdClicked();
        }
    }
}
