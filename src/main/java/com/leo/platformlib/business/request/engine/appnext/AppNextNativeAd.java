/*
 * Wraps one Appnext native ad request. loadAd creates an AppnextAPI on the application context,
 * registers this object as its listener and asks for one ad. onAdsLoaded keeps the first ad,
 * copies its text and image URLs into a CampaignData, converts that into campaignList and fires
 * onAdReady; empty results, SDK errors and setup exceptions all go to onEngineFailed. registerView
 * makes the root view clickable, adds a privacy icon and records an impression. unregisterView
 * removes those listeners, and release also finishes and destroys the API.
 */
package com.leo.platformlib.business.request.engine.appnext;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.appnextsdk.API.AppnextAd;
import com.appnext.appnextsdk.API.AppnextAdRequest;
import com.leo.platformlib.LeoAdPlatform;
import com.leo.platformlib.R;
import com.leo.platformlib.business.request.Campaign;
import com.leo.platformlib.business.request.engine.BaseNativeAd;
import com.leo.platformlib.business.request.engine.CampaignData;
import com.leo.platformlib.business.request.engine.NativeAdViewComponent;
import com.leo.platformlib.tools.Debug;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class represents an Ad from Appnext that is opened by LeoAd.
 */
public class AppNextNativeAd extends BaseNativeAd implements AppnextAPI.AppnextAdListener {
    private String mPlacementId = "";
    private AppnextAPI mApi;
    private AppnextAd mNativeAd;
    /**
     * These are the views that carry mAdClickListener. release sets the list to null;
     * unregisterView then skips it, and registerView returns early before touching it because mApi
     * is null too.
     */
    private List<View> mClickViews = new ArrayList<>();
    private ImageView mPolicyIv;

    public AppNextNativeAd(String slotName, String placementId) {
        this.engineKey = "appnext";
        this.mSlot = slotName;
        this.mPlacementId = placementId;
    }

    @Override
    public void loadAd() {
        try {
            Context context = LeoAdPlatform.getAppContext();
            mApi = new AppnextAPI(context, mPlacementId);
            mApi.setAdListener(this);
            AppnextAdRequest request = new AppnextAdRequest();
            // Asks for a single ad; onAdsLoaded uses only the first element anyway.
            request.setCount(1);
            mApi.loadAds(request);
            Debug.d("AD_LOG_PL", "load appnext ad, slot name=" + mSlot + ", placementId=" + mPlacementId);
        } catch (Exception ex) {
            notifyAdFillFailed("exception caught");
        }
    }

    @Override
    public void release() {
        // unregisterView runs while mClickViews still exists, so its listeners are removed before
        // the list is dropped.
        unregisterView();
        if (mApi != null) {
            mApi.finish();
            mApi.destroy();
            mClickViews = null;
            mApi = null;
        }
        Debug.d("AD_LOG_PL", "release appnext ad");
    }

    @Override
    public void unregisterView() {
        //remove click listeners from the views
        if (mClickViews != null) {
            for (View view : mClickViews) {
                view.setOnClickListener(null);
            }
            mClickViews.clear();
        }

        // The icon is detached from its parent and dropped, so the next registerView creates a
        // fresh one.
        if (mPolicyIv != null) {
            mPolicyIv.setOnClickListener(null);
            //remove from parent
            if (mPolicyIv.getParent() != null) {
                ((ViewGroup) mPolicyIv.getParent()).removeView(mPolicyIv);
            }

            mPolicyIv = null;
        }
        Debug.d("AD_LOG_PL", "unregister appnext ad");
    }

    private void setClickListener(List<View> views) {
        for (View view : views) {
            view.setOnClickListener(mAdClickListener);
        }

        if (mPolicyIv != null) {
            mPolicyIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mApi != null && mNativeAd != null) {
                        mApi.privacyClicked(mNativeAd);
                    }
                }
            });
        }
    }

    @Override
    public void registerView(ViewGroup rootView, Map<NativeAdViewComponent, View> components, List<NativeAdViewComponent> registerViewsList) {
        // All four must be present; before onAdsLoaded or after release, nothing is registered.
        if (mApi == null || mNativeAd == null || rootView == null || components == null) {
            return;
        }
        // Empties the list from an earlier registration; the listeners on those views are not
        // removed here.
        mClickViews.clear();
        //add privacy policy views
        View adChoiceContainer = components.get(NativeAdViewComponent.AD_CHOICE_CONTAINER);
        // The privacy icon is added only when the ad-choice slot exists and is a ViewGroup;
        // otherwise no icon is shown.
        if (adChoiceContainer != null && adChoiceContainer instanceof ViewGroup) {
            mPolicyIv = new ImageView(adChoiceContainer.getContext());
            mPolicyIv.setImageResource(R.drawable.ic_privacy_policy);
            ((ViewGroup) adChoiceContainer).addView(mPolicyIv);
        }
        //fall back to the root view as the clickable view
        if (mClickViews.isEmpty()) {
            mClickViews.add(rootView);
        }
        //add listener to call appnext and to our listener.
        setClickListener(mClickViews);
        //adImpression.
        mApi.adImpression(mNativeAd);
        Debug.d("AD_LOG_PL", "register appnext ad");
    }


    @Override
    public boolean isLoaded() {
        return mApi != null && mNativeAd != null;
    }

    /**
     * Title, description and image URLs are read from mNativeAd, while button text and package
     * name come from the parameter; onAdsLoaded passes mNativeAd itself, so both are the same ad.
     */
    private void parseCampaignData(AppnextAd ad) {
        CampaignData data = new CampaignData();
        data.title = mNativeAd.getAdTitle();
        data.buttonText = ad.getButtonText();
        data.description = mNativeAd.getAdDescription();
        data.imageUrl = mNativeAd.getImageURL();
        data.wideImageUrl = mNativeAd.getWideImageURL();
        Debug.d("AD_LOG_PL", "appnext ad app package:" + ad.getAdPackage());
        campaignList = Campaign.fromAppnext(data);
        if (mEngineListener != null) {
            mEngineListener.onAdReady();
        }
    }

    private void notifyAdFillFailed(String error) {
        if (mEngineListener != null) {
            mEngineListener.onEngineFailed(engineKey, error);
        }
    }

    @Override
    public void onAdsLoaded(ArrayList<AppnextAd> arrayList) {
        // A null or empty list is treated as no fill.
        if (arrayList == null || arrayList.isEmpty()) {
            notifyAdFillFailed("Ad returns empty");
            return;
        }
        Debug.d("AD_LOG_PL", "appnext ad loaded");
        mNativeAd = arrayList.get(0);
        parseCampaignData(mNativeAd);
    }

    @Override
    public void onError(String errorMessage) {
        Debug.d("AD_LOG_PL", "appnext ad error:" + errorMessage);
        notifyAdFillFailed(errorMessage);
    }

    /**
     * A click is reported to Appnext first and then to the platform listeners; after release, mApi
     * is null and clicks are ignored.
     */
    private View.OnClickListener mAdClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mApi != null && mNativeAd != null) {
                mApi.adClicked(mNativeAd);
                notifyAdClicked();
                Debug.d("AD_LOG_PL", "appnext ad click");
            }
        }
    };
}
