/*
 * Wraps a CloudTech advance native ad as one cached ad for a slot. loadAd asks CTService for an ad
 * with a 19:10 image ratio. On success the returned CTAdvanceNative is kept, and its title, button
 * text, description and URLs are mapped into campaignList before mEngineListener is told it is
 * ready. Failures and clicks are forwarded with the "yeahmobi" key. registerView moves the ad view
 * itself into the id container and binds clicks to adContainer; unregisterView detaches it again.
 */
package com.leo.platformlib.business.request.cache.impl.yeahmobi;

import android.content.Context;
import android.view.ViewGroup;

import com.cloudtech.ads.core.CTAdvanceNative;
import com.cloudtech.ads.core.CTImageRatioType;
import com.cloudtech.ads.core.CTNative;
import com.cloudtech.ads.core.CTService;
import com.leo.platformlib.LeoAdPlatform;
import com.leo.platformlib.business.request.Campaign;
import com.leo.platformlib.business.request.cache.CacheNativeAd;
import com.leo.platformlib.business.request.engine.CampaignData;
import com.leo.platformlib.business.request.engine.yeahmobi.NativeAdEventLogger;
import com.leo.platformlib.tools.Debug;
import com.leo.platformlib.tools.ReflectUtil;

public class YeahmobiCacheNativeAd extends CacheNativeAd {

    private final Context mContext = LeoAdPlatform.getAppContext();
    private CTAdvanceNative mNativeAd;
    private String mPlacementId;

    public YeahmobiCacheNativeAd(String slot, String placementId) {
        this.mSlot = slot;
        this.mPlacementId = placementId;
        this.engineKey = "yeahmobi";
        Debug.d("AD_LOG_PL", "实际的广告申请 yeahmobi placementId 号为： " + mPlacementId);

    }

    @Override
    public boolean isLoaded() {
        // mNativeAd is set only in onLoadSuccess with a non-null result, so true means at least
        // one load succeeded and release has not run since.
        return mNativeAd != null;
    }

    @Override
    public void loadAd() {
        // Each call starts a new request; a later success replaces any ad held from an earlier
        // one.
        CTService.getAdvanceNative(mPlacementId, mContext, CTImageRatioType.RATIO_19_TO_10, new NativeAdEventLogger() {

            @Override
            public void onAdviewGotAdSucceed(CTNative ctNative) {
                onLoadSuccess(ctNative);

            }

            @Override
            public void onAdviewGotAdFail(CTNative ctNative) {

                Debug.d("AD_LOG_PL1", "yeahmobi preload"
                        + " error"
                        + " ErrorMsg " + ctNative.getErrorsMsg());

                if (mEngineListener != null) {
                    // Failure is reported with this object's engine key so the owner can match it
                    // against the engine it is waiting on.
                    mEngineListener.onEngineFailed(engineKey, ctNative.getErrorsMsg());
                }

            }

            @Override
            public void onAdviewClicked(CTNative ctNative) {
                recordAdHasBeenClicked();
                if (mEngineListener != null) {
                    mEngineListener.onAdClicked(getCurrentCampaign(), mSlot);
                }
            }
        });

    }

    @Override
    public void release() {
        // Both fields are cleared only when an ad is held; before any success this call changes
        // nothing.
        if (mNativeAd != null) {
            mNativeAd = null;
            mEngineListener = null;
        }
    }

    @Override
    public void unregisterView() {
        if (mNativeAd != null) {
            // The ad is itself a View. The whole parent is emptied, not just this child, so any
            // other views in that parent go too.
            ViewGroup parent = (ViewGroup) mNativeAd.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }

            // Clears the fields named "d" and "q" on the ad object by reflection after it has been
            // detached.
            ReflectUtil.clearField(mNativeAd, "d");
            ReflectUtil.clearField(mNativeAd, "q");
        }
    }

    @Override
    public void registerView(ViewGroup id, ViewGroup adContainer, Campaign campaign) {
        super.registerView(id, adContainer, campaign);
        // Both containers are required: id receives the ad view and adContainer receives the
        // layout and click area.
        if (id != null && adContainer != null) {

            removeUnlessView(adContainer);

            if (mNativeAd != null) {



                Debug.d("AD_LOG_PL", "yeahmobi cache native ad already has container, remove first");
                // A View can have only one parent, so addView below would throw
                // IllegalStateException if the ad were still attached elsewhere.
                ViewGroup parent = (ViewGroup) mNativeAd.getParent();
                if (parent != null) {
                    parent.removeAllViews();
                }

                // The SDK layout and click area are bound to adContainer before the ad view itself
                // is moved into id.
                mNativeAd.addADLayoutToADContainer(adContainer);
                mNativeAd.registeADClickArea(adContainer);

                // The layout params are reused but forced to WRAP_CONTENT so the ad takes its own
                // size in the new container.
                ViewGroup.LayoutParams lp = mNativeAd.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                mNativeAd.setLayoutParams(lp);

                // id is emptied first so the ad ends up as its only child.
                id.removeAllViews();
                id.addView(mNativeAd);
            }
        }
    }

    private void onLoadSuccess(CTNative ctNativeVal) {

        Debug.d("AD_LOG_PL", "yeahmobi cache load success");

        // A null result is dropped silently: neither onAdReady nor onEngineFailed is sent.
        if (ctNativeVal != null) {
            // The cast assumes the service always returns an advance native ad for this request.
            mNativeAd = (CTAdvanceNative) ctNativeVal;
            CampaignData yeahmobiCampaignData = new CampaignData();
            yeahmobiCampaignData.title = mNativeAd.getTitle();
            yeahmobiCampaignData.buttonText = mNativeAd.getButtonStr();
            yeahmobiCampaignData.description = mNativeAd.getDesc();
            yeahmobiCampaignData.imageUrl = mNativeAd.getIconUrl();
            yeahmobiCampaignData.wideImageUrl = mNativeAd.getImageUrl();
            campaignList = Campaign.fromYeahmobiSdk(yeahmobiCampaignData);

            updateCampaignSymbolForCache(campaignList);
            if (mEngineListener != null) {
                mEngineListener.onAdReady();
            }
        }
    }
}
