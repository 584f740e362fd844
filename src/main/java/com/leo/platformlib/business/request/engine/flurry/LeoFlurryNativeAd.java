/*
 * Wraps a FlurryAdNative for one slot. loadAd starts a timeout task, creates the native ad for
 * mPlacement, sets this object as its listener and fetches. onFetched and onError both clear the
 * timeout task first and do nothing once isAdLoadTimeout() is true. On success, the assets are
 * parsed into campaignList and then onAdReady fires. Only FETCH errors become onEngineFailed. On
 * timeout, handleAdLoadTimeout releases the ad. The registerView overloads render assets into a
 * LeoFlurryNativeAdView and set the tracking view.
 */
package com.leo.platformlib.business.request.engine.flurry;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdNative;
import com.flurry.android.ads.FlurryAdNativeAsset;
import com.flurry.android.ads.FlurryAdNativeListener;
import com.leo.platformlib.LeoAdPlatform;
import com.leo.platformlib.business.request.Campaign;
import com.leo.platformlib.business.request.engine.BaseNativeAd;
import com.leo.platformlib.business.request.engine.CampaignData;
import com.leo.platformlib.tools.Debug;

public class LeoFlurryNativeAd extends BaseNativeAd implements FlurryAdNativeListener {
    private FlurryAdNative mNativeAd;
    /**
     * Empty until the constructor assigns placeName.
     */
    private String mPlacement = "";
    /**
     * Stays 0 unless setTimeoutMillis runs before loadAd.
     */
    private long mTimeoutMillis = 0;

    public LeoFlurryNativeAd(String lineupName, String placeName) {
        mSlot = lineupName;
        mPlacement = placeName;
        engineKey = "flurry";
    }

    public void setTimeoutMillis(long timeoutMillis) {
        mTimeoutMillis = timeoutMillis;
    }

    @Override
    public void loadAd() {
        // The timeout starts before the ad is created, so creating and fetching both count against
        // it. Each call creates a new FlurryAdNative and overwrites mNativeAd.
        startAdLoadTimeoutTask(mTimeoutMillis);
        Context ctx = LeoAdPlatform.getAppContext();
        mNativeAd = new FlurryAdNative(ctx, mPlacement);
        mNativeAd.setListener(this);
        mNativeAd.fetchAd();
        Debug.d("AD_LOG_PL", "fetch flurry ad with slot name=" + mSlot + ", placement=" + mPlacement + ", timeout=" + mTimeoutMillis);
    }

    /**
     * Removes the tracking view only and keeps mNativeAd, so isLoaded still reflects the SDK's
     * isReady.
     */
    @Override
    public void unregisterView() {
        if (mNativeAd != null) {
            mNativeAd.removeTrackingView();
        }
    }

    /**
     * Clears the listener, removes tracking and destroys the ad, in that order. Nulling the field
     * turns a second call, and later registerView calls, into no-ops.
     */
    @Override
    public void release() {
        if (mNativeAd != null) {
            mNativeAd.setListener(null);
            mNativeAd.removeTrackingView();
            mNativeAd.destroy();
            mNativeAd = null;
        }
    }

    @Override
    public boolean isLoaded() {
        return mNativeAd != null && mNativeAd.isReady();
    }


    /**
     * Sets only the tracking view and renders no assets.
     */
    @Override
    public void registerView(ViewGroup bubbleView, Campaign campaign) {

        if (mNativeAd != null && bubbleView != null) {
            mNativeAd.setTrackingView(bubbleView);
        }
    }

    /**
     * Acts only when bubbleReserveView is a LeoFlurryNativeAdView. Any other ViewGroup gets
     * neither rendering nor tracking.
     */
    @Override
    public void registerView(ViewGroup customView, ViewGroup bubbleReserveView, Campaign campaign) {

        if (mNativeAd != null && bubbleReserveView != null && bubbleReserveView instanceof LeoFlurryNativeAdView) {
            renderFlurryNativeAdView((LeoFlurryNativeAdView) bubbleReserveView, mNativeAd);
            mNativeAd.setTrackingView(bubbleReserveView);
        }
    }

    /**
     * An asset is loaded only when it exists and its target view has been set. The icon falls back
     * from secThumbnailImage to secHqBrandingLogo, the same order parseFlurryAdNative uses, and a
     * missing asset leaves its view untouched.
     */
    private void renderFlurryNativeAdView(LeoFlurryNativeAdView leoFlurryNativeAdView, FlurryAdNative flurryAdNative) {

        if (flurryAdNative.getAsset("headline") != null) {
            if (leoFlurryNativeAdView.getTitleView() != null) {
                flurryAdNative.getAsset("headline").loadAssetIntoView(leoFlurryNativeAdView.getTitleView());
            }
        }

        if (flurryAdNative.getAsset("summary") != null) {
            if (leoFlurryNativeAdView.getDescriptionView() != null) {
                flurryAdNative.getAsset("summary").loadAssetIntoView(leoFlurryNativeAdView.getDescriptionView());
            }
        }

        //add icon
        if (flurryAdNative.getAsset("secThumbnailImage") != null) {
            if (leoFlurryNativeAdView.getIconView() != null) {
                flurryAdNative.getAsset("secThumbnailImage").loadAssetIntoView(leoFlurryNativeAdView.getIconView());
            }
        } else if (flurryAdNative.getAsset("secHqBrandingLogo") != null) {
            if (leoFlurryNativeAdView.getIconView() != null) {
                flurryAdNative.getAsset("secHqBrandingLogo").loadAssetIntoView(leoFlurryNativeAdView.getIconView());
            }
        }

        //add cover
        if (flurryAdNative.getAsset("secHqImage") != null) {
            if (leoFlurryNativeAdView.getCoverView() != null) {
                flurryAdNative.getAsset("secHqImage").loadAssetIntoView(leoFlurryNativeAdView.getCoverView());
            }
        }

        //actionView
        if (flurryAdNative.getAsset("callToAction") != null) {
            if (leoFlurryNativeAdView.getActionView() != null) {
                flurryAdNative.getAsset("callToAction").loadAssetIntoView(leoFlurryNativeAdView.getActionView());
            }
        }
    }

    /**
     * Returns "" when the asset is absent, so CampaignData gets empty strings rather than nulls
     * for missing assets.
     */
    private String getFlurryNativeAssetValue(FlurryAdNative flurryAdNative, String assetName) {
        String result = "";
        FlurryAdNativeAsset flurryAdNativeAsset = flurryAdNative.getAsset(assetName);
        if (flurryAdNativeAsset != null) {
            result = flurryAdNativeAsset.getValue();
        }
        return result;
    }

    private void parseFlurryAdNative(FlurryAdNative flurryAdNative) {
        String assetName = getFlurryNativeAssetValue(flurryAdNative, "headline");
        String assetDes = getFlurryNativeAssetValue(flurryAdNative, "summary");
        String assetThumbImg = getFlurryNativeAssetValue(flurryAdNative, "secThumbnailImage");
        // TextUtils.isEmpty treats "" and null alike. For example, with no thumbnail and a logo
        // value "L", imageUrl becomes "L".
        if (TextUtils.isEmpty(assetThumbImg)) {
            assetThumbImg = getFlurryNativeAssetValue(flurryAdNative, "secHqBrandingLogo");
        }
        String assetHqImg = getFlurryNativeAssetValue(flurryAdNative, "secHqImage");
        String assetCallToAction = getFlurryNativeAssetValue(flurryAdNative, "callToAction");

        CampaignData campaignData = new CampaignData();
        campaignData.title = assetName;//title
        campaignData.buttonText = assetCallToAction;//cta
        campaignData.description = assetDes;//desc
        campaignData.imageUrl = assetThumbImg;//icon
        campaignData.wideImageUrl = assetHqImg;//cover
        this.campaignList = Campaign.fromFlurrySDK(campaignData);
    }

    /**
     * The timeout task is cleared first so it cannot fire during parsing. A result that arrives
     * after a timeout, or a null ad, raises no onAdReady.
     */
    @Override
    public void onFetched(FlurryAdNative flurryAdNative) {
        clearAdLoadTimeoutTask();
        if (!isAdLoadTimeout()) {
            Debug.d("AD_LOG_PL", "flurry ad native success");
            if (flurryAdNative != null) {
                // Adopts the instance from the callback, which replaces the one loadAd created.
                mNativeAd = flurryAdNative;
                parseFlurryAdNative(mNativeAd);
                if (mEngineListener != null) {
                    mEngineListener.onAdReady();
                }
            }
        }
    }

    @Override
    public void onShowFullscreen(FlurryAdNative flurryAdNative) {
    }

    @Override
    public void onCloseFullscreen(FlurryAdNative flurryAdNative) {
    }

    @Override
    public void onAppExit(FlurryAdNative flurryAdNative) {
    }

    /**
     * Forwards the click to BaseNativeAd's notifyAdClicked.
     */
    @Override
    public void onClicked(FlurryAdNative flurryAdNative) {
        notifyAdClicked();
    }

    @Override
    public void onImpressionLogged(FlurryAdNative flurryAdNative) {
    }

    @Override
    public void onExpanded(FlurryAdNative flurryAdNative) {
    }

    @Override
    public void onCollapsed(FlurryAdNative flurryAdNative) {
    }

    /**
     * Follows the same clear-then-check order as onFetched.
     */
    @Override
    public void onError(FlurryAdNative flurryAdNative, FlurryAdErrorType adErrorType, int errorCode) {
        clearAdLoadTimeoutTask();
        if (!isAdLoadTimeout()) {
            Debug.d("AD_LOG_PL", "flurry ad native error:" + adErrorType + ", code:" + errorCode);
            // Error types other than FETCH are only logged, and the listener is not told.
            if (adErrorType == FlurryAdErrorType.FETCH) {
                if (mEngineListener != null) {
                    mEngineListener.onEngineFailed(engineKey, "error code:" + errorCode);
                }
            }
        }
    }

    @Override
    protected void handleAdLoadTimeout() {
        Debug.d("AD_LOG_PL", "flurry ad fetch timeout");
        super.handleAdLoadTimeout();
        // Runs after the base handling. It nulls mNativeAd, so isLoaded returns false and
        // registerView does nothing.
        release();
    }
}
