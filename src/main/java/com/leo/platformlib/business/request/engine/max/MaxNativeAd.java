/*
 * Wraps one ad controller from the leoadlib factory and turns its callbacks into platform
 * campaigns and listener events. The constructor picks the context and ad type and sizes the
 * controller. loadAd clears the error-once flag and asks the controller to load on the main
 * thread, passing itself as the AdListener. onAdLoaded copies the returned native, banner or
 * interstitial campaign into CampaignData and campaignList, and onAdLoadError reports failure.
 * release hides a showing interstitial and drops the controller, after which isLoaded returns
 * false and registerView does nothing.
 */
package com.leo.platformlib.business.request.engine.max;

import android.content.Context;
import android.view.ViewGroup;

import com.leo.leoadlib.AdListener;
import com.leo.leoadlib.ad.LeoAd;
import com.leo.leoadlib.ad.LeoAdFactory;
import com.leo.leoadlib.model.BannerCampaign;
import com.leo.leoadlib.model.InterstitialCampaign;
import com.leo.leoadlib.model.NativeCampaign;
import com.leo.platformlib.LeoAdPlatform;
import com.leo.platformlib.business.manager.AdConfigStore;
import com.leo.platformlib.business.request.Campaign;
import com.leo.platformlib.business.request.engine.BaseNativeAd;
import com.leo.platformlib.business.request.engine.CampaignData;
import com.leo.platformlib.entity.AdTypeObject;
import com.leo.platformlib.entity.InterstitialAdType;
import com.leo.platformlib.tools.Debug;
import com.leo.platformlib.tools.ThreadHelper;

public class MaxNativeAd extends BaseNativeAd implements AdListener {
    private static final String TAG = "STONE_AD_DEBUG";
    private LeoAd mNativeAd;
    private Context mContext;
    private static final int MSG_NATIVE_AD_LOAD_OK = 1;
    private static final int MSG_NATIVE_AD_LOAD_FAIL = 2;
    private static final int MSG_NATIVE_AD_CLICK = 3;
    /**
     * Set by the first onAdLoadError after a loadAd, so later errors for the same request are
     * ignored; it is read and written under this object's lock.
     */
    private boolean mAlreadyNotifyUser;

    public MaxNativeAd(String slot, String placementId, AdTypeObject mAdTypeObject){
        mContext = LeoAdPlatform.getAppContext();
        mSlot = slot;
        // Besides choosing the context below, this type code is passed to the factory unchanged.
        int requestAdType = mAdTypeObject.getRequestAdType(mAdTypeObject);

        // interstitial requests use the caller's context
        if (requestAdType == 2) {
            // A type code of 2 must come with an InterstitialAdType object, otherwise this cast
            // throws ClassCastException.
            mContext = ((InterstitialAdType) mAdTypeObject).getContext();
        }

        mNativeAd = LeoAdFactory.newAdController(mContext, MaxEngine.maxAdUnitId ,placementId, requestAdType);

        // A size of 0 means none was given, so the setter is skipped and the controller keeps its
        // own value for that dimension.
        if (mAdTypeObject.getWidthSize() != 0) {
            mNativeAd.setAdLayoutWidthSize(mAdTypeObject.getWidthSize());
        }

        if (mAdTypeObject.getHeightSize() != 0) {
            mNativeAd.setAdLayoutHeightSize(mAdTypeObject.getHeightSize());
        }
        mNativeAd.setChannelCode(AdConfigStore.getChannelCode());
        engineKey = "max";
        Debug.d("AD_LOG_PL", "实际的广告申请 max slot 号为： "+ placementId);
    }

    @Override
    public void loadAd() {
        Debug.d(TAG, "MaxNativeAd: loadAd() called");
        synchronized (this) {
            // reset the flag every request
            mAlreadyNotifyUser = false;
        }
        ThreadHelper.postToMainThread(new Runnable() {
            @Override
            public void run() {
                // release may run before this posted task does, so the controller is checked again
                // at run time.
                if (null!=mNativeAd) {
                    mNativeAd.loadAd(false, MaxNativeAd.this);
                }
            }
        });
    }

    @Override
    public void release() {
        Debug.d("AD_LOG_PL", "MaxEngine abandon");
        // 重置 插页的材料
        if (campaignList!=null && campaignList.size()>0 && campaignList.get(0).getInterstitialView()!=null && campaignList.get(0).getInterstitialView().isShown()) {
            campaignList.get(0).getInterstitialView().hide();
        }
        // After this, isLoaded returns false, registerView does nothing and a still-pending load
        // task skips the load.
        mNativeAd = null;
    }

    // 不开放
    @Override
    public void registerView(ViewGroup container, Campaign campaign) {

    }

    @Override
    public void registerView(ViewGroup container, ViewGroup clickableView, Campaign campaign) {
        if (clickableView != null && mNativeAd != null) {
            removeUnlessView(clickableView);
            // Only the clickable view is registered with the controller; the container and
            // campaign arguments are not used here.
            mNativeAd.registerView(clickableView);
        }
    }

    @Override
    public boolean isLoaded() {
        // True whenever the controller exists, from construction until release, whatever the
        // outcome of the load.
        boolean isLoaded = false;
        if(mNativeAd != null) {
            isLoaded = true;
        }
        return isLoaded;
    }

    @Override
    public void onAdLoadError(int errorCode, String errMsg) {
        synchronized (this) {
            if (mAlreadyNotifyUser) {
                return;
            }
            mAlreadyNotifyUser = true;
        }
        Debug.e("AD_LOG_PL", "MaxNativeAd errorCode: " + errorCode + " errMsg: " + errMsg);
        // Reports under engine key "max" with the SDK message; the numeric error code is only
        // logged.
        if (mEngineListener != null) {
            mEngineListener.onEngineFailed("max", errMsg);
        }
    }

    @Override
    public void onAdLoaded(com.leo.leoadlib.model.Campaign campaign) {
        Debug.d("AD_LOG_PL", "MaxNativeAd ["+ mSlot + "] : onAdLoaded called");
        // A null campaign produces no listener call at all.
        if (campaign != null) {
            CampaignData campaignData = new CampaignData();
            if(campaign instanceof NativeCampaign) {
                NativeCampaign nativeCampaign = (NativeCampaign) campaign;
                campaignData.title = nativeCampaign.getTitle();
                campaignData.description = nativeCampaign.getDescription();
                campaignData.buttonText = nativeCampaign.getCta();
                campaignData.imageUrl = nativeCampaign.getIconUrl();
                campaignData.wideImageUrl = nativeCampaign.getPreviewUrl();

                // The logging is wrapped so that a failing getter cannot stop campaignList from
                // being built.
                try{
                    Debug.i("AD_LOG_PL", "onAdLoaded ["+mSlot+"] title: " + campaignData.getTitle());
                    Debug.i("AD_LOG_PL", "onAdLoaded ["+mSlot+"] CTA: " + campaignData.getButtonText());
                    Debug.i("AD_LOG_PL", "onAdLoaded ["+mSlot+"] description: " + campaignData.getDescription());
                    Debug.i("AD_LOG_PL", "onAdLoaded ["+mSlot+"] imageURL: " + campaignData.getWideImageUrl());
                    Debug.i("AD_LOG_PL", "onAdLoaded ["+mSlot+"] iconURL: " + campaignData.getImageUrl());
                } catch (Exception e){
                }
                campaignList = Campaign.fromMaxSDK(campaignData);
            } else if (campaign instanceof BannerCampaign){
                BannerCampaign bannerCampaign = (BannerCampaign) campaign;
                campaignData.wideImageUrl = bannerCampaign.getAdUrl();
                campaignData.width = bannerCampaign.getAdWidth();
                campaignData.height = bannerCampaign.getAdHeight();

                try{
                    Debug.i("AD_LOG_PL", "onAdLoaded ["+mSlot+"] banner's imageURL: " + campaignData.getWideImageUrl());
                } catch (Exception e){
                }
                campaignList = Campaign.fromMaxBanner(campaignData);
            } else if (campaign instanceof InterstitialCampaign){
                InterstitialCampaign interstitialCampaign = (InterstitialCampaign) campaign;
                campaignData.wideImageUrl = interstitialCampaign.getAdUrl();
                campaignData.width = interstitialCampaign.getAdWidth();
                campaignData.height = interstitialCampaign.getAdHeight();
                // The interstitial's ad time is stored in the rating field of CampaignData.
                campaignData.rating = interstitialCampaign.getAdTime();

                try{
                    Debug.i("AD_LOG_PL", "onAdLoaded ["+mSlot+"] interstitial's imageURL: " + campaignData.getWideImageUrl());
                } catch (Exception e){
                }
                // The listener goes to fromMaxInterstital instead, and the early return skips
                // onAdReady for interstitials.
                campaignList = Campaign.fromMaxInterstital(mContext, campaignData, mEngineListener);
                return;
            }if (mEngineListener != null) {
                mEngineListener.onAdReady();
            }
        }
    }

    @Override
    public void onAdClick(com.leo.leoadlib.model.Campaign campaign) {
        // The click goes through the base class helper; the campaign argument is not used.
        notifyAdClicked();
    }

    // 点击 banner 广告
    public void beClicked() {
        // Acts only when the first campaign has type 5; with any other type or no campaigns
        // nothing happens.
        if (campaignList!=null && campaignList.size()>0 && campaignList.get(0).getType()==5) {
            campaignList.get(0).getBannerView().beClicked();
        }
    }
}
