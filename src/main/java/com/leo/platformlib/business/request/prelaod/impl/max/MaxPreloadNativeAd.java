/*
 * Loads one native ad through the leoadlib LeoAdNative controller and exposes it as a BaseNativeAd
 * under the engine key "max". The constructor builds the controller from MaxEngine.maxAdUnitId,
 * the placement id and the request type derived from the AdTypeObject, then applies non-zero size
 * overrides and the channel code. loadAd posts the request to the main thread. The controller then
 * calls onAdLoaded, which fills campaignList, sets mLoaded and notifies the engine listener, or
 * onAdLoadError, which clears the flag and reports the failure. isLoaded needs both a successful
 * load and a controller that has not been released.
 */
package com.leo.platformlib.business.request.prelaod.impl.max;

import android.content.Context;
import android.view.ViewGroup;

import com.leo.leoadlib.AdListener;
import com.leo.leoadlib.ad.LeoAdFactory;
import com.leo.leoadlib.ad.LeoAdNative;
import com.leo.leoadlib.model.Campaign;
import com.leo.leoadlib.model.NativeCampaign;
import com.leo.platformlib.LeoAdPlatform;
import com.leo.platformlib.business.manager.AdConfigStore;
import com.leo.platformlib.business.request.engine.BaseNativeAd;
import com.leo.platformlib.business.request.engine.CampaignData;
import com.leo.platformlib.business.request.engine.max.MaxEngine;
import com.leo.platformlib.entity.AdTypeObject;
import com.leo.platformlib.tools.Debug;
import com.leo.platformlib.tools.ThreadHelper;

public class MaxPreloadNativeAd extends BaseNativeAd implements AdListener {

  private final Context mContext;
  private LeoAdNative mNativeAd;
  private String mPlacementId;
  /**
   * Written from the controller callbacks and read by isLoaded; volatile makes the latest write
   * visible to whichever thread calls isLoaded.
   */
  private volatile boolean mLoaded;

  public MaxPreloadNativeAd(String slot, String placementId, AdTypeObject adType) {
    this.mContext = LeoAdPlatform.getAppContext();
    mSlot = slot;
    mPlacementId = placementId;

    int adType1 = adType.getRequestAdType(adType);
    mNativeAd = (LeoAdNative) LeoAdFactory.newAdController(mContext, MaxEngine.maxAdUnitId, mPlacementId, adType1);

    // A size of 0 means no override, so the controller keeps its own width or height.
    if (adType.getWidthSize() != 0) mNativeAd.setAdLayoutWidthSize(adType.getWidthSize());
    if (adType.getHeightSize() != 0) mNativeAd.setAdLayoutHeightSize(adType.getHeightSize());

    mNativeAd.setChannelCode(AdConfigStore.getChannelCode());
    Debug.d("AD_LOG_PL1", "预加载实际的广告申请 max 号为：" + mPlacementId + " thread name :" + Thread.currentThread().getName());
    engineKey = "max";
  }

  @Override public void onAdLoaded(Campaign ad) {
    Debug.d("AD_LOG_PL1", "MaxPreloadNativeAd [" + mSlot + "] : onAdLoaded called");

    CampaignData campaignData = new CampaignData();

    // A result that is not a NativeCampaign leaves the CampaignData fields at their defaults, yet
    // still yields a campaignList and marks the ad loaded.
    if (ad instanceof NativeCampaign) {
      NativeCampaign mageAd = (NativeCampaign) ad;

      campaignData.title = mageAd.getTitle();
      campaignData.description = mageAd.getDescription();
      campaignData.buttonText = mageAd.getCta();
      campaignData.imageUrl = mageAd.getIconUrl();
      campaignData.wideImageUrl = mageAd.getPreviewUrl();
    }

    // The try only shields logging: an exception from getTitle here cannot stop the campaign list
    // from being built.
    try {
      Debug.i("AD_LOG_PL1", "onAdLoaded [" + mSlot + "] title: " + campaignData.getTitle());
    } catch (Exception e) {
    }

    campaignList = com.leo.platformlib.business.request.Campaign.fromMaxSDK(campaignData);
    // The flag is set before onAdReady, so a listener checking isLoaded during that callback sees
    // true, unless the controller was already released.
    mLoaded = true;

    if (mEngineListener != null) {
      mEngineListener.onAdReady();
    }
  }

  @Override public void onAdLoadError(int adErrorCode, String adErrorMessage) {
    Debug.d("AD_LOG_PL1", "max preload error error Code " + adErrorCode + " ErrorMsg " + adErrorMessage);
    mLoaded = false;
    if (mEngineListener != null) {
      mEngineListener.onEngineFailed(engineKey, adErrorMessage);
    }
  }

  @Override public void onAdClick(Campaign ad) {
    if (mEngineListener != null) {
      mEngineListener.onAdClicked(getCurrentCampaign(), mSlot);
    }
  }

  /**
   * Callers may be on any thread. If release cleared the controller before the posted Runnable
   * runs, the null check skips the request.
   */
  @Override public void loadAd() {
    ThreadHelper.postToMainThread(new Runnable() {
      @Override public void run() {
        if (mNativeAd != null) {
          mNativeAd.loadAd(false, MaxPreloadNativeAd.this);
        }
      }
    });

  }

  @Override public void release() {
    // Same threshold of 10 as the other wrappers. Clearing mNativeAd makes isLoaded false and
    // registerView a no-op, even though mLoaded stays true.
    if (getAdImplTimes() >= 10) {
      Debug.d("AD_LOG_PL1", "MaxPreloadNativeAd release");
      mNativeAd = null;
      mEngineListener = null;
    }
  }

  @Override public boolean isLoaded() {
    return mLoaded && isNativeOkay();
  }

  @Override public void registerView(ViewGroup root, com.leo.platformlib.business.request.Campaign campaign) {
  }

  /**
   * Runs the base class's removeUnlessView on the container before handing it to the controller.
   * Both steps are skipped once the ad is released.
   */
  @Override public void registerView(ViewGroup root, ViewGroup adContainer, com.leo.platformlib.business.request.Campaign campaign) {
    if (adContainer != null) {
      if (mNativeAd != null) {
        removeUnlessView(adContainer);
        mNativeAd.registerView(adContainer);
      }
    }
  }

  public boolean isNativeOkay() {
    return mNativeAd != null ? true : false;
  }
}
