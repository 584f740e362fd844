/*
 * Wraps one MoPub native ad request for the platform's engine layer. loadAd builds a MoPubNative
 * for the placement with a renderer adapter. onNativeLoad keeps the returned NativeAd, copies a
 * static ad's text and image URLs into campaignList and reports onAdReady, while onNativeFail
 * reports onEngineFailed. registerView points the adapter at a LeoMoPubNativeAdView and has MoPub
 * create, render and prepare that layout, and unregisterView and release undo this. The adapter,
 * the loaded NativeAd and the registered layout are shared state, so registerView has effect only
 * after a successful load.
 */
package com.leo.platformlib.business.request.engine.mopub;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.leo.platformlib.LeoAdPlatform;
import com.leo.platformlib.business.request.Campaign;
import com.leo.platformlib.business.request.engine.BaseNativeAd;
import com.leo.platformlib.business.request.engine.CampaignData;
import com.leo.platformlib.tools.Debug;
import com.mopub.nativeads.MoPubAdRenderer;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.StaticNativeAd;

import java.lang.ref.WeakReference;
import java.util.EnumSet;

public class LeoMPNativeAd extends BaseNativeAd implements MoPubNative.MoPubNativeNetworkListener, NativeAd.MoPubNativeEventListener{
    private NativeAd mNativeAd;
    private MoPubRendererAdapter mMoPubRenderer;
    private String mPlacementName;
    /**
     * Layout last handed to MoPub in registerView; unregisterView needs it to clear MoPub's hold
     * on that view.
     */
    private View mAdLayout;

    public LeoMPNativeAd(String appToken, String placement) {
        engineKey = "mopub";
        // The app token is kept as the slot, which loadAd only logs; the placement name is what
        // MoPub is asked for.
        mSlot = appToken;
        mPlacementName = placement;
    }

    @Override
    public void loadAd() {
        // Asks MoPub for exactly the five assets that parseMoPubNativeAd later reads.
        EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(
                RequestParameters.NativeAdAsset.TITLE,
                RequestParameters.NativeAdAsset.TEXT,
                RequestParameters.NativeAdAsset.ICON_IMAGE,
                RequestParameters.NativeAdAsset.MAIN_IMAGE,
                RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT);

        RequestParameters requestParameters = new RequestParameters.Builder()
            .desiredAssets(desiredAssets)
            .build();
        // A fresh adapter per load, with no target yet; registerView supplies the target once a
        // layout exists.
        mMoPubRenderer = new MoPubRendererAdapter();
        Debug.d("AD_LOG_PL", "fetch mopub ad, slot name=" + mSlot + ", placement name=" + mPlacementName);
        Context context = LeoAdPlatform.getAppContext();
        // The application context is used rather than an Activity, and this object receives both
        // the load and the fail callback.
        MoPubNative moPubNative = new MoPubNative(context, mPlacementName, this);
        moPubNative.registerAdRenderer(mMoPubRenderer);
        moPubNative.makeRequest(requestParameters);
    }

    @Override
    public void release() {
        // Detaches the layout first, because unregisterView needs mNativeAd still set in order to
        // clear it.
        unregisterView();
        if(mNativeAd != null) {
            // The listener is removed before destroy so no click or impression callback reaches
            // this released object.
            mMoPubRenderer = null;
            mNativeAd.setMoPubNativeEventListener(null);
            mNativeAd.destroy();
            mNativeAd = null;
        }
    }

    @Override
    public boolean isLoaded() {
        return mNativeAd != null;
    }

    @Override
    public void unregisterView() {
        // Dropping the target makes later adapter calls return no view and render nothing.
        if(mMoPubRenderer != null) {
            mMoPubRenderer.setTarget(null);
        }
        if(mNativeAd != null && mAdLayout != null) {
            mNativeAd.clear(mAdLayout);
            mNativeAd.setMoPubNativeEventListener(null);
            mAdLayout = null;
        }
    }

    @Override
    public void registerView(ViewGroup parentView, ViewGroup adLayout, Campaign dataSource) {
        // Does nothing until a load has succeeded, or after release has dropped the ad and the
        // adapter.
        if(mNativeAd != null && mMoPubRenderer != null && adLayout != null) {
            // Set for any non-null layout, even one that is not a LeoMoPubNativeAdView, in which
            // case nothing else happens.
            mNativeAd.setMoPubNativeEventListener(this);
            if(adLayout instanceof LeoMoPubNativeAdView) {
                LeoMoPubNativeAdView nativeAdView = (LeoMoPubNativeAdView)adLayout;
                mMoPubRenderer.setTarget(nativeAdView);
                // Through the registered adapter this asks the LeoMoPubNativeAdView target, which
                // returns itself, so the returned view is not needed: it is adLayout.
                mNativeAd.createAdView(adLayout.getContext(), parentView);
                mNativeAd.renderAdView(adLayout);
                // prepare hooks MoPub's impression and click tracking onto the layout, which later
                // reaches onImpression and onClick.
                mNativeAd.prepare(adLayout);
                mAdLayout = adLayout;
            }
        }
    }

    /**
     * Bridges MoPub's renderer interface to whichever AdViewRenderer is currently set, holding it
     * weakly so the adapter does not keep a layout alive.
     */
    private static class MoPubRendererAdapter implements MoPubAdRenderer {
        private WeakReference<AdViewRenderer> targetRef = new WeakReference<>(null);

        @Override
        public View createAdView(Context context, ViewGroup parent) {
            View adView = null;
            AdViewRenderer target = targetRef.get();
            if(target != null) {
                adView = target.createAdView(context, parent);
            }
            return adView;
        }

        @Override
        public void renderAdView(View view, com.mopub.nativeads.BaseNativeAd baseNativeAd) {
            // The cast relies on MoPub choosing this renderer only for ads where supports returned
            // true, that is StaticNativeAd instances.
            renderTarget(view, (StaticNativeAd)baseNativeAd);
        }

        @Override
        public boolean supports(com.mopub.nativeads.BaseNativeAd baseNativeAd) {
            return baseNativeAd instanceof StaticNativeAd;
        }

        /**
         * Passing null clears the current target; passing a layout replaces it with a new weak
         * reference.
         */
        public void setTarget(AdViewRenderer target) {
            if(targetRef.get() != null) {
                targetRef.clear();
            }
            if(target != null) {
                targetRef = new WeakReference<AdViewRenderer>(target);
            }
        }

        public void renderTarget(View view, StaticNativeAd ad) {
            AdViewRenderer target = targetRef.get();
            if(target != null) {
                target.renderAdView(view, ad);
            }
        }
    }

    private void parseMoPubNativeAd(StaticNativeAd nativeAd) {
        String title = nativeAd.getTitle();
        String text = nativeAd.getText();
        String icon = nativeAd.getIconImageUrl();
        String mainImage = nativeAd.getMainImageUrl();
        String callToAction = nativeAd.getCallToAction();

        // Body text becomes description, the icon URL becomes imageUrl and the main image URL
        // becomes wideImageUrl.
        CampaignData campaignData = new CampaignData();
        campaignData.title = title;
        campaignData.description = text;
        campaignData.imageUrl = icon;
        campaignData.wideImageUrl = mainImage;
        campaignData.buttonText = callToAction;
        campaignList = Campaign.fromMoPubSDK(campaignData);
    }

    @Override
    public void onNativeLoad(NativeAd nativeAd) {
        if(nativeAd != null) {
            // The ad is stored even when it is not static, so isLoaded turns true either way.
            mNativeAd = nativeAd;
            com.mopub.nativeads.BaseNativeAd retNativeAd = nativeAd.getBaseNativeAd();
            if (retNativeAd instanceof StaticNativeAd) {
                StaticNativeAd staticNativeAd = (StaticNativeAd) retNativeAd;
                Debug.d("AD_LOG_PL", "mopub ad fetched, try parse static native ad");
                parseMoPubNativeAd(staticNativeAd);
            }
            // onAdReady fires even when the ad was not a StaticNativeAd, in which case this call
            // leaves campaignList unchanged.
            if (mEngineListener != null) {
                mEngineListener.onAdReady();
            }
        }
    }

    @Override
    public void onNativeFail(NativeErrorCode errorCode) {
        String errorMsg = "mopub ad unknown error";
        // A null code falls back to the generic message so the listener always gets text.
        if(errorCode != null) {
            errorMsg = errorCode.toString();
        }
        Debug.d("AD_LOG_PL", "fetch mopub failed: " + errorMsg);
        if(mEngineListener != null) {
            mEngineListener.onEngineFailed(engineKey, errorMsg);
        }
    }

    @Override
    public void onImpression(View view) {
        Debug.d("AD_LOG_PL", "mopub onImpression");
    }

    @Override
    public void onClick(View view) {
        Debug.d("AD_LOG_PL", "mopub onClick");
        notifyAdClicked();
    }
}
