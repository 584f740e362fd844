/*
 * Wraps one PubNative mediation request for the engine layer. loadAd starts a
 * PubnativeNetworkRequest with this object as listener. A loaded model replaces any previous one,
 * its fields go into campaignList and onAdReady is sent, while a null model or a failure reports
 * onEngineFailed. registerView starts impression and click tracking on the app's layout, and
 * unregisterView stops it and clears view and context references held inside the model. mNativeAd
 * is the shared state: non-null means loaded, and destroyPrevious resets it.
 */
package com.leo.platformlib.business.request.engine.pubnative;

import android.content.Context;
import android.view.ViewGroup;

import com.leo.platformlib.LeoAdPlatform;
import com.leo.platformlib.business.request.Campaign;
import com.leo.platformlib.business.request.engine.BaseNativeAd;
import com.leo.platformlib.business.request.engine.CampaignData;
import com.leo.platformlib.config.Constants;
import com.leo.platformlib.entity.AdTypeObject;
import com.leo.platformlib.tools.BidRequestBuilder;
import com.leo.platformlib.tools.Debug;
import com.leo.platformlib.tools.ReflectUtil;

import net.pubnative.mediation.request.PubnativeNetworkRequest;
import net.pubnative.mediation.request.model.PubnativeAdModel;

import org.json.JSONObject;

public class PubNativeAd extends BaseNativeAd implements PubnativeNetworkRequest.Listener, PubnativeAdModel.Listener {
    private String mPlacementId;
    private String mAppToken;
    private PubnativeAdModel mNativeAd;

    public PubNativeAd(String appToken, String placementId, AdTypeObject ato) {
        // The token sent to PubNative is the platform's configured SDK key, not the appToken
        // argument, which is kept as the slot.
        mAppToken = LeoAdPlatform.getInstance().getSdkKey(Constants.AdNetworkType.PUBNATIVE);;
        mSlot = appToken;
        mPlacementId = placementId;
        engineKey = "pubnative";
    }

    @Override
    public void loadAd() {
        // The bid request is built only to take its id as this request's id.
        JSONObject bidRequest = BidRequestBuilder.createBidRequest(LeoAdPlatform.getAppContext());
        setReqId(bidRequest.optString("id"));
        Context context = LeoAdPlatform.getAppContext();
        PubnativeNetworkRequest pubnativeNetworkRequest = new PubnativeNetworkRequest();
        // Results arrive through onPubnativeNetworkRequestLoaded or
        // onPubnativeNetworkRequestFailed.
        pubnativeNetworkRequest.start(context, mAppToken, mPlacementId, this);
        Debug.d("AD_LOG_PL", "load pubnative ad with context package=" + context.getPackageName());
        Debug.d("AD_LOG_PL", "load pubnative ad with token=" + mAppToken
                + ", slotName=" + mSlot + ", placementId=" + mPlacementId);
    }

    @Override
    public void release() {
        destroyPrevious();
    }

    @Override
    public boolean isLoaded() {
        return mNativeAd != null;
    }

    /**
     * The overload without a layout does nothing; tracking needs adLayout.
     */
    @Override
    public void registerView(ViewGroup parentView, Campaign dataSource) {

    }

    @Override
    public void registerView(ViewGroup parentView, ViewGroup adLayout, Campaign dataSource) {
        if(adLayout != null) {
            removeUnlessView(adLayout);
            if(mNativeAd != null) {
                // The listener is set before tracking starts so impression and click callbacks
                // reach this object.
                mNativeAd.setListener(this);
                mNativeAd.startTracking(LeoAdPlatform.getAppContext(), adLayout);
            }
        }
    }

    @Override
    public void unregisterView() {
        if(mNativeAd != null) {
            mNativeAd.stopTracking();
            mNativeAd.setListener(null);

            // After tracking stops, reflection clears the context and the nested view references
            // inside the model and resets its impression flag; these names must match the
            // library's private fields.
            ReflectUtil.clearField(mNativeAd, "mContext");
            ReflectUtil.clearNestedField(mNativeAd, new String[] {"mAdModel", "mAdView"});
            ReflectUtil.clearNestedField(mNativeAd, new String[] {"mAdModel", "mClickableView"});
            ReflectUtil.resetNestedBoolean(mNativeAd, "mAdModel", "mIsImpressionConfirmed");
        }
    }

    /**
     * Called only after mNativeAd has been set; fills campaignList before sending onAdReady so the
     * listener can read it, and the star rating becomes score.
     */
    private void parseData() {
        CampaignData campaignData = new CampaignData();
        campaignData.title = mNativeAd.getTitle();
        campaignData.description = mNativeAd.getDescription();
        campaignData.imageUrl = mNativeAd.getIconUrl();
        campaignData.wideImageUrl = mNativeAd.getBannerUrl();
        campaignData.buttonText = mNativeAd.getCallToAction();
        campaignData.score = mNativeAd.getStarRating();
        campaignList = Campaign.fromPubNativeSdk(campaignData);
        if(mEngineListener != null) {
            mEngineListener.onAdReady();
        }
    }

    public void destroyPrevious() {
        if(mNativeAd != null) {
            // Unregisters before dropping the model so its tracking is stopped and its references
            // are cleared.
            unregisterView();
            Debug.d("AD_LOG_PL", "pubnative ad, destroy old one");
            mNativeAd = null;
        }
    }

    @Override
    public void onPubnativeNetworkRequestLoaded(PubnativeNetworkRequest request, PubnativeAdModel ad) {
        Debug.d("AD_LOG_PL", "pubnative load finish");
        if (ad == null) {
            notifyLoadedFailed("Return empty ad");
        } else {
            // An earlier model is unregistered and dropped before the new one is stored.
            destroyPrevious();
            mNativeAd = ad;
            parseData();
        }
    }

    @Override
    public void onPubnativeNetworkRequestFailed(PubnativeNetworkRequest request, Exception exception) {
        // A null exception reports "unknown"; a non-null one may still carry a null message.
        String errMsg = "unknown";
        if(exception != null) {
            errMsg = exception.getMessage();
        }
        Debug.d("AD_LOG_PL", "pubnative load failed:" + errMsg);
        // A failure also drops any earlier model, so isLoaded returns false afterwards.
        destroyPrevious();
        notifyLoadedFailed(errMsg);
    }

    private void notifyLoadedFailed(String errorMsg) {
        if(mEngineListener != null) {
            mEngineListener.onEngineFailed("pubnative", errorMsg);
        }
    }

    @Override
    public void onAdImpressionConfirmed(PubnativeAdModel pubnativeAdModel) {
        String title = pubnativeAdModel.getTitle();
        Debug.d("AD_LOG_PL", "pubnative onAdImpressionConfirmed, title:" + title);
    }

    @Override
    public void onAdClick(PubnativeAdModel pubnativeAdModel) {
        notifyAdClicked();
    }
}
