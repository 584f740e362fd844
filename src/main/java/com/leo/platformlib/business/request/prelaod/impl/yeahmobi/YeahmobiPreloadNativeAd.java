/*
 * Requests one native ad from CTService.getAdvanceNative at a 19:10 image ratio and exposes it as
 * a BaseNativeAd under the engine key "yeahmobi". The constructor only stores the slot, placement
 * id and type. The native object arrives later in onLoadSuccess, which stores it, copies its texts
 * and image URLs into campaignList, and then calls onAdReady. Failure and click callbacks are
 * forwarded to the engine listener. registerView moves the native view into the wrapper layout,
 * and release drops it once getAdImplTimes reaches 10.
 */
package com.leo.platformlib.business.request.prelaod.impl.yeahmobi;

import android.content.Context;
import android.view.ViewGroup;

import com.cloudtech.ads.core.CTAdvanceNative;
import com.cloudtech.ads.core.CTImageRatioType;
import com.cloudtech.ads.core.CTNative;
import com.cloudtech.ads.core.CTService;
import com.leo.platformlib.LeoAdPlatform;
import com.leo.platformlib.business.request.Campaign;
import com.leo.platformlib.business.request.engine.BaseNativeAd;
import com.leo.platformlib.business.request.engine.CampaignData;
import com.leo.platformlib.business.request.engine.yeahmobi.NativeAdEventLogger;
import com.leo.platformlib.entity.AdTypeObject;
import com.leo.platformlib.tools.Debug;

public class YeahmobiPreloadNativeAd extends BaseNativeAd {
	private CTAdvanceNative mNativeAd;
	private final Context mContext;
	private String mPlacementId;
	private AdTypeObject adTypeObject;

	public YeahmobiPreloadNativeAd(String slot, String placementId, AdTypeObject adType) {
		this.mContext = LeoAdPlatform.getAppContext();
		mSlot = slot;
		mPlacementId = placementId;
		adTypeObject = adType;
		engineKey = "yeahmobi";
		Debug.d("AD_LOG_PL", "实际的广告申请 yeahmobi placementId 号为： " + mPlacementId);
	}

	@Override public void loadAd() {
		// The anonymous NativeAdEventLogger routes three callbacks. Only success touches this
		// object's state, through onLoadSuccess.
		CTService.getAdvanceNative(mPlacementId, mContext, CTImageRatioType.RATIO_19_TO_10, new NativeAdEventLogger() {
			@Override public void onAdviewGotAdSucceed(CTNative ad) {
				YeahmobiPreloadNativeAd.this.onLoadSuccess(ad);
			}

			@Override public void onAdviewGotAdFail(CTNative ad) {
				Debug.d("AD_LOG_PL1", "yeahmobi preload error, ErrorMsg " + ad.getErrorsMsg());
				if (mEngineListener != null) {
					mEngineListener.onEngineFailed(engineKey, ad.getErrorsMsg());
				}
			}

			@Override public void onAdviewClicked(CTNative ad) {
				if (mEngineListener != null) {
					mEngineListener.onAdClicked(getCurrentCampaign(), mSlot);
				}
			}
		});
	}

	@Override public void release() {
		// Both conditions must hold, so an ad that never loaded keeps its listener even after 10.
		if (getAdImplTimes() >= 10 && mNativeAd != null) {
			mNativeAd = null;
			mEngineListener = null;
		}
	}

	/**
	 * True only after a success callback has stored a non-null ad, and false again after release.
	 */
	@Override public boolean isLoaded() {
		return isNativeOkay();
	}

	@Override public void registerView(ViewGroup topChoiceListItemContainer, Campaign campaign) {
	}

	@Override public void registerView(
			ViewGroup wrapperLayoutContainer,
			ViewGroup adContainer,
			Campaign campaign) {
		// Needs the wrapper, the ad container and a loaded ad. An Android view that still has a
		// parent cannot be added elsewhere, so the native view's current parent is emptied first.
		// Note that this also removes that parent's other children. Then the ad layout goes into
		// adContainer, its click area is registered, and the native view becomes the wrapper's
		// only child.
		if (wrapperLayoutContainer != null) {
			if (adContainer != null) {
				removeUnlessView(adContainer);
				if (mNativeAd != null) {
					Debug.d("AD_LOG_PL", "yeahmobi preload native ad already has container, remove first");
					ViewGroup parent = (ViewGroup) mNativeAd.getParent();
					if (parent != null) {
						parent.removeAllViews();
					}
					mNativeAd.addADLayoutToADContainer(adContainer);
					mNativeAd.registeADClickArea(adContainer);
					wrapperLayoutContainer.removeAllViews();
					wrapperLayoutContainer.addView(mNativeAd);
				}
			}
		}
	}

	private void onLoadSuccess(CTNative ad) {
		Debug.d("AD_LOG_PL", "yeahmobi preload success");
		// A null ad changes nothing and no onAdReady fires, so whoever waits on this ad gets no
		// callback.
		if (ad != null) {
			mNativeAd = (CTAdvanceNative) ad;
			CampaignData campaignData = new CampaignData();
			campaignData.title = mNativeAd.getTitle();
			campaignData.buttonText = mNativeAd.getButtonStr();
			campaignData.description = mNativeAd.getDesc();
			campaignData.imageUrl = mNativeAd.getIconUrl();
			campaignData.wideImageUrl = mNativeAd.getImageUrl();
			campaignList = Campaign.fromYeahmobiSdk(campaignData);
			if (mEngineListener != null) {
				mEngineListener.onAdReady();
			}
		}
	}

	public boolean isNativeOkay() {
		return mNativeAd != null ? true : false;
	}
}
