/*
 * Wraps a Facebook Audience Network NativeAd as a cache engine. loadAd creates a new ad bound to
 * this object as listener. onAdLoaded copies the ad's texts and image URLs into a CampaignData,
 * turns that into campaignList and signals onAdReady. Two registerView overloads attach the loaded
 * ad to a container, either by scanning its direct children or from a component map, adding an
 * AdChoicesView and a list of clickable views. Click and error callbacks are forwarded to
 * mEngineListener. release detaches the listener and drops mEngineListener, so later callbacks
 * reach no engine listener.
 */
package com.leo.platformlib.business.request.cache.impl.facebook;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.leo.platformlib.LeoAdPlatform;
import com.leo.platformlib.business.request.Campaign;
import com.leo.platformlib.business.request.cache.CacheNativeAd;
import com.leo.platformlib.business.request.engine.CampaignData;
import com.leo.platformlib.business.request.engine.NativeAdFlagLayout;
import com.leo.platformlib.business.request.engine.NativeAdViewComponent;
import com.leo.platformlib.tools.Debug;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FacebookCacheNativeAd  extends CacheNativeAd implements AdListener {

    private String          mPlacementId;
    private NativeAd mNativeAd;

    public FacebookCacheNativeAd(String moduleId, String placementId) {
        mSlot = moduleId;
        mPlacementId = placementId;
        engineKey = "facebook";
    }

    @Override
    public void loadAd() {
        try {
            Context context = LeoAdPlatform.getAppContext();
            // Every call builds a fresh instance and overwrites mNativeAd, so callbacks still
            // arriving for an earlier instance fail the identity check in onAdLoaded.
            mNativeAd = new NativeAd(context, mPlacementId);
            mNativeAd.setAdListener(this);
            mNativeAd.b();
            Debug.d( "AD_LOG_PL","facebook cache load with slotName=" + mSlot + ", placement=" + mPlacementId);
        } catch (Exception e) {
            // A thrown exception is only logged; mEngineListener gets no onEngineFailed for it.
            Debug.e("AD_LOG_PL","error when facebook cache load:" + e.getMessage() );
        }
    }

    @Override
    public void release() {
        if (mNativeAd != null) {
            // Removing the listener first keeps the ad from calling back into this object while it
            // is being torn down.
            mNativeAd.setAdListener((AdListener)null);
            mNativeAd.v();
            mNativeAd.c();
        }
        // Nulling the engine listener also silences any callback that still arrives, because every
        // forwarding path checks it for null.
        mEngineListener = null;
        Debug.d( "AD_LOG_PL", "fb cache ad clear listener");
    }

    @Override
    public void unregisterView() {
        if (mNativeAd != null) {
            mNativeAd.v();
        }
    }

    @Override
    public void registerView(ViewGroup container, ViewGroup adViewContainer, Campaign campaign) {
        super.registerView(container, adViewContainer, campaign);
        if ( adViewContainer != null) {
            NativeAdFlagLayout adFlagLayout = null;
            // Collects the clickable children. If several direct children are flag layouts, each
            // is emptied, but only the last one receives the ad choices view.
            List<View>          childViewList = new ArrayList<>();
            int count = adViewContainer.getChildCount();
            // The flag layout receives the ad choices view; every other child becomes clickable
            for (int index = 0; index < count; index++) {
                View child = adViewContainer.getChildAt(index);
                if (child != null && child instanceof NativeAdFlagLayout) {
                    adFlagLayout=  (NativeAdFlagLayout) child;
                    if( adFlagLayout.getChildCount() > 0 ) {
                        adFlagLayout.removeAllViews();
                    }
                } else {
                    childViewList.add(child);
                }
            }
            if (mNativeAd != null) {
                // The listener is attached again here because release removes it from the ad.
                mNativeAd.setAdListener(this);
                AdChoicesView choicesView = new AdChoicesView(adViewContainer.getContext(), mNativeAd, true);
                // Without a flag layout among the children, the ad choices view is created but
                // never added to the hierarchy.
                if (adFlagLayout != null) {
                    adFlagLayout.addView(choicesView);
                }
                mNativeAd.registerViewForInteraction( adViewContainer, childViewList);
                Debug.d("AD_LOG_PL", "fb cache ad register view and set ad listener again");
            }
        }
    }

    @Override
    public void registerView(ViewGroup parent, Map<NativeAdViewComponent, View> components, List<NativeAdViewComponent> mClickableViews) {
        super.registerView(parent, components, mClickableViews);
        if (parent != null && components != null) {
            List<View> clickList = new ArrayList<>();
            View coverImage = components.get(NativeAdViewComponent.COVER_VIEW);
            // Only a MediaView cover receives the ad; any other view type under COVER_VIEW is left
            // untouched.
            if (coverImage != null && (coverImage instanceof MediaView)) {
                MediaView view = (MediaView) coverImage;
                view.setNativeAd(mNativeAd);
            }
            View adIconView = components.get(NativeAdViewComponent.AD_CHOICE_CONTAINER);
            if (adIconView != null && (adIconView instanceof ViewGroup)) {
                ViewGroup groupView = (ViewGroup) adIconView;
                AdChoicesView choicesView = new AdChoicesView(groupView.getContext(), mNativeAd, true);
                // The choices view is appended without clearing the group first.
                groupView.addView(choicesView);
            }
            Set<NativeAdViewComponent> componentSet = components.keySet();
            // Keeps the components whose key appears in mClickableViews. With components
            // {COVER_VIEW, AD_CHOICE_CONTAINER} and mClickableViews [COVER_VIEW], clickList is
            // just the cover view.
            for (NativeAdViewComponent component : componentSet) {
                if (mClickableViews.contains(component)) {
                    clickList.add(components.get(component));
                }
            }
            if (clickList.isEmpty()) {
                // If no component was marked clickable, the whole parent becomes the click target
                // so the ad stays clickable.
                clickList.add(parent);
            }
            if (mNativeAd != null) {
                mNativeAd.registerViewForInteraction(parent, clickList);
                Debug.d("AD_LOG_PL", "fb cache ad register view and set ad listener again");
            }
        }
    }

    @Override
    public void onError(com.facebook.ads.Ad ad, AdError error) {
        String errorMsg = error.b();
        Debug.d( "AD_LOG_PL", "facebook cache onError, error message=" + errorMsg);
        if (mEngineListener != null) {
            mEngineListener.onEngineFailed(engineKey, errorMsg);
        }
    }

    @Override
    public void onAdLoaded(com.facebook.ads.Ad ad) {
        // Reference equality ties the callback to the current instance; an ad from an older loadAd
        // call is reported as a failure instead of replacing campaignList.
        if (mNativeAd == ad) {
            mNativeAd = (NativeAd) ad;
            CampaignData campaignData = new CampaignData();

            campaignData.title = mNativeAd.g();
            campaignData.buttonText = mNativeAd.j();
            campaignData.description = mNativeAd.h();
            campaignData.imageUrl = mNativeAd.e().a();
            campaignData.wideImageUrl = mNativeAd.f().a();

            // campaignList is rebuilt from this one ad, and its entries are then tagged for the
            // cache before listeners are told the ad is ready.
            campaignList = Campaign.fromFbSDK(campaignData);
            updateCampaignSymbolForCache(campaignList);

            if (mEngineListener != null) {
                mEngineListener.onAdReady();
            }
        } else if (mEngineListener != null) {
            mEngineListener.onEngineFailed(engineKey, "Invalid returns");
        }
    }

    @Override
    public void onAdClicked(com.facebook.ads.Ad ad) {
        // The click is recorded before notifying, so getCurrentCampaign already reflects it when
        // forwarded with mSlot.
        recordAdHasBeenClicked();
        Debug.d( "AD_LOG_PL", "fb cache ad click");
        if (mEngineListener != null) {
            mEngineListener.onAdClicked(getCurrentCampaign(), mSlot);
        }
    }

    @Override
    public void onLoggingImpression(com.facebook.ads.Ad ad) {
        Debug.d( "AD_LOG_PL", "fb cache ad onLoggingImpression");
    }

    @Override
    public boolean isLoaded() {
        // A freshly constructed but unloaded instance is not enough; the instance's own d() check
        // must also return true.
        return mNativeAd != null && mNativeAd.d();
    }
}
