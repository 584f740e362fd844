/*
 * Wraps a native ad controller from the leoadlib factory as one cached ad for a slot. The
 * constructor creates and sizes the controller. loadAd posts the load to the main thread and
 * registers this object as the controller's listener. onAdLoaded copies the native fields into a
 * CampaignData, turns it into campaignList and reports readiness through mEngineListener; errors
 * and clicks are forwarded the same way. release drops both the controller and the listener, so
 * later callbacks reach no one.
 */
package com.leo.platformlib.business.request.cache.impl.max;

import android.content.Context;
import android.view.ViewGroup;

import com.leo.leoadlib.AdListener;
import com.leo.leoadlib.ad.LeoAdFactory;
import com.leo.leoadlib.ad.LeoAdNative;
import com.leo.leoadlib.model.Campaign;
import com.leo.leoadlib.model.NativeCampaign;
import com.leo.platformlib.LeoAdPlatform;
import com.leo.platformlib.business.manager.AdConfigStore;
import com.leo.platformlib.business.request.cache.CacheNativeAd;
import com.leo.platformlib.business.request.engine.CampaignData;
import com.leo.platformlib.business.request.engine.max.MaxEngine;
import com.leo.platformlib.entity.AdTypeObject;
import com.leo.platformlib.tools.Debug;
import com.leo.platformlib.tools.ThreadHelper;

public class MaxCacheNativeAd extends CacheNativeAd implements AdListener {

    private LeoAdNative mNativeAd;

    private final Context mContext = LeoAdPlatform.getAppContext();
    private String mPlacementId;

    public MaxCacheNativeAd(String slot, String placementId, AdTypeObject requestType) {
        this.mSlot = slot;
        this.mPlacementId = placementId;

        // The request type computes the ad type from itself; that int selects which controller the
        // factory builds.
        int adType = requestType.getRequestAdType(requestType);

        // The unit id is the static MaxEngine.maxAdUnitId shared by every instance, while the
        // placement differs per cache entry; the cast throws ClassCastException if the factory
        // returns a non-native controller.
        this.mNativeAd = (LeoAdNative) LeoAdFactory.newAdController(mContext, MaxEngine.maxAdUnitId, mPlacementId, adType);

        // A size of 0 means the caller set none, so the controller keeps its own default for that
        // dimension.
        if (requestType.getWidthSize() != 0) {
            mNativeAd.setAdLayoutWidthSize(requestType.getWidthSize());
        }

        if (requestType.getHeightSize() != 0) {
            mNativeAd.setAdLayoutHeightSize(requestType.getHeightSize());
        }

        mNativeAd.setChannelCode(AdConfigStore.getChannelCode());

        Debug.d("AD_LOG_PL1", "预加载实际的广告申请 max" + " 号为：" + mPlacementId + " thread name :" + Thread.currentThread().getName());
        // This key is passed back in onEngineFailed; Ad acts on a failure only when it equals the
        // key of the engine it is currently waiting on.
        this.engineKey = "max";

    }

    @Override
    public void onAdLoaded(Campaign campaign) {

        Debug.d("AD_LOG_PL1", "MaxPreloadNativeAd [" + mSlot + "] : onAdLoaded called");

        CampaignData maxCampaignData = new CampaignData();

        // A campaign that is not a NativeCampaign leaves every field null, yet a campaign list is
        // still built and readiness is still reported.
        if (campaign instanceof NativeCampaign) {
            NativeCampaign nativeCampaign = (NativeCampaign) campaign;
            maxCampaignData.title = nativeCampaign.getTitle();
            maxCampaignData.description = nativeCampaign.getDescription();
            maxCampaignData.buttonText = nativeCampaign.getCta();
            maxCampaignData.imageUrl = nativeCampaign.getIconUrl();
            maxCampaignData.wideImageUrl = nativeCampaign.getPreviewUrl();

        }

        // The try block only guards the log line, so a failing getter cannot stop the ad from
        // being delivered.
        try {
            Debug.i("AD_LOG_PL1", "onAdLoaded [" + mSlot + "] title: " + maxCampaignData.getTitle());
        } catch (Exception ignored) {
        }

        campaignList = com.leo.platformlib.business.request.Campaign.fromMaxSDK(maxCampaignData);

        // This runs before onAdReady so the list is already updated when a listener reads it.
        updateCampaignSymbolForCache(campaignList);
        // The listener is null before one is attached or after release; the loaded data is kept
        // either way, so isLoaded can still report true.
        if (mEngineListener != null) {
            mEngineListener.onAdReady();
        }

    }

    @Override
    public void onAdLoadError(int errorCode, String errorMsg) {
        Debug.d("AD_LOG_PL1", "max preload"
                + " error"
                + " error Code " + errorCode
                + " ErrorMsg " + errorMsg);

        if (mEngineListener != null) {
            mEngineListener.onEngineFailed(engineKey, errorMsg);
        }

    }

    @Override
    public void onAdClick(Campaign campaign) {
        recordAdHasBeenClicked();
        if (mEngineListener != null) {
            // The listener receives getCurrentCampaign() from the base class, not the SDK campaign
            // passed to this callback.
            mEngineListener.onAdClicked(getCurrentCampaign(), mSlot);
        }
    }

    @Override
    public void loadAd() {
        // The load runs later on the main thread; if release() runs first, the null check turns it
        // into a no-op.
        ThreadHelper.postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (mNativeAd != null) {
                    mNativeAd.loadAd(false, MaxCacheNativeAd.this);
                }
            }
        });
    }

    @Override
    public boolean isLoaded() {
        // This is true only once an ad has arrived (onAdLoaded sets campaignList) and the
        // controller still exists. release() makes it false.
        return mNativeAd != null && campaignList != null;
    }

    @Override
    public void release() {
        Debug.d("AD_LOG_PL1", "MaxPreloadNativeAd release");
        // campaignList is kept, but isLoaded also checks the controller, so it returns false from
        // now on.
        mNativeAd = null;
        this.mEngineListener = null;
    }

    @Override
    public void registerView(ViewGroup id, ViewGroup adContainer, com.leo.platformlib.business.request.Campaign campaign) {

        super.registerView(id, adContainer, campaign);
        // The base registration always runs; the SDK view is bound only when both the container
        // and the controller still exist.
        if (adContainer != null && mNativeAd != null) {

            removeUnlessView(adContainer);
            mNativeAd.registerView(adContainer);

        }

    }


}
