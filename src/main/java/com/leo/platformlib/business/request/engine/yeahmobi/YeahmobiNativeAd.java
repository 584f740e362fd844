/*
 * Wraps one CloudTech advance native ad behind BaseNativeAd. On success, loadAd's listener copies
 * the ad's texts and image URLs into campaignList and reports onAdReady; on failure it drops any
 * held ad and reports onEngineFailed. registerView and unregisterView move the SDK's ad view
 * between containers, and destroyPrevious, run before each new result and on release, detaches and
 * forgets the held ad.
 */
package com.leo.platformlib.business.request.engine.yeahmobi;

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
import com.leo.platformlib.tools.BidRequestBuilder;
import com.leo.platformlib.tools.Debug;
import com.leo.platformlib.tools.ReflectUtil;

/**
 * Yeahmobi 原生广告
 */

public class YeahmobiNativeAd extends BaseNativeAd {

    private final Context mContext;

    private String mPlacementId;
    /**
     * The loaded SDK ad: null until a success callback and again after destroyPrevious, and
     * isLoaded and both view methods check it.
     */
    private CTAdvanceNative mNativeAd;

    public YeahmobiNativeAd(String slot, String placementId) {
        mContext = LeoAdPlatform.getAppContext();

        mSlot = slot;
        mPlacementId = placementId;
        Debug.d("AD_LOG_PL", "实际的广告申请 yeahmobi placementId 号为： " + placementId);
        engineKey = "yeahmobi";
    }

    @Override
    public void loadAd() {
        // The request id comes from a freshly built bid request and is set before the SDK call, so
        // it is in place whatever the outcome.
        setReqId(BidRequestBuilder.createBidRequest(LeoAdPlatform.getAppContext()).optString("id"));
        // Asks for a 19:10 image; the listener extends NativeAdEventLogger, so events not
        // overridden here are still logged.
        CTService.getAdvanceNative(mPlacementId, mContext, CTImageRatioType.RATIO_19_TO_10, new NativeAdEventLogger() {
            @Override
            public void onAdviewGotAdSucceed(CTNative ctNative) {
                onLoadSuccess(ctNative);
            }


            @Override
            public void onAdviewGotAdFail(CTNative ctNative) {
                if (ctNative != null) {
                    Debug.d("AD_LOG_PL", "yeahmobi onAdError:" + ctNative.getErrorsMsg());
                }
                // A failure drops any earlier ad, so isLoaded becomes false; the listener gets an
                // empty message when the SDK passes a null ad.
                destroyPrevious();
                if (mEngineListener != null) {
                    String errorMsg = "";
                    if (ctNative != null) {
                        errorMsg = ctNative.getErrorsMsg();
                    }
                    mEngineListener.onEngineFailed("yeahmobi", errorMsg);
                }
            }

            @Override
            public void onAdviewClicked(CTNative ctNative) {
                super.onAdviewClicked(ctNative);
                notifyAdClicked();
            }
        });
    }

    private void onLoadSuccess (CTNative ctNative) {
        Debug.d("AD_LOG_PL", "yeahmobi native_finish");
        // A null ad is ignored entirely: nothing is cleared and the listener is not told.
        if (ctNative != null) {
            // The earlier ad is detached before it is replaced, so its view does not stay in a
            // container.
            destroyPrevious();
            mNativeAd = (CTAdvanceNative) ctNative;
            CampaignData yeahmobiCampaign = new CampaignData();
            yeahmobiCampaign.title = mNativeAd.getTitle();
            yeahmobiCampaign.buttonText = mNativeAd.getButtonStr();
            yeahmobiCampaign.description = mNativeAd.getDesc();
            yeahmobiCampaign.imageUrl = mNativeAd.getIconUrl();
            yeahmobiCampaign.wideImageUrl = mNativeAd.getImageUrl();
            campaignList = Campaign.fromYeahmobiSdk(yeahmobiCampaign);
            if (mEngineListener != null) {
                mEngineListener.onAdReady();
            }
        }
    }

    @Override
    public void release() {
        destroyPrevious();
    }

    @Override
    public boolean isLoaded() {
        return mNativeAd != null && mNativeAd.isLoaded();
    }

    @Override
    public void unregisterView() {
        if (mNativeAd != null) {
            Debug.d("AD_LOG_PL", "yeahmobi native ad already has container, remove first");
            ViewGroup parentView = (ViewGroup) mNativeAd.getParent();
            if (parentView != null) {
                parentView.removeAllViews();
            }

            // 通过反射清除 SDK 内部字段 d 和 q
            ReflectUtil.clearField(mNativeAd, "d");
            ReflectUtil.clearField(mNativeAd, "q");
        }
    }

    @Override
    public void registerView(ViewGroup parent, ViewGroup view, Campaign nativeAd) {
        if (parent == null || view == null) {
            return;
        }
        // Without a held ad only the removeUnlessView step runs, and both containers are left as
        // they are.
        removeUnlessView(view);
        if (mNativeAd != null) {
            Debug.d("AD_LOG_PL", "yeahmobi native ad already has container, remove first");
            ViewGroup parentView = (ViewGroup) mNativeAd.getParent();
            if (parentView != null) {
                parentView.removeAllViews();
            }
            // The SDK calls hand view to the ad for its layout and click area; the ad view is then
            // sized to wrap its content and becomes the only child of parent.
            mNativeAd.addADLayoutToADContainer(view);
            mNativeAd.registeADClickArea(view);
            ViewGroup.LayoutParams params = mNativeAd.getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mNativeAd.setLayoutParams(params);

            parent.removeAllViews();
            parent.addView(mNativeAd);
        }
    }

    private void destroyPrevious() {
        // Detaching comes first because unregisterView does its work only while mNativeAd is still
        // set.
        unregisterView();
        if (mNativeAd != null) {
            mNativeAd = null;
        }
    }
}
