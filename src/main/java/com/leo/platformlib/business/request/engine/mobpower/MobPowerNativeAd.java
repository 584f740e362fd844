/*
 * Loads a single MobPower native ad per slot and turns it into a platform campaign. loadAd builds
 * a fresh NativeAds with the app context and registers this object as its listener. onAdLoaded
 * keeps the first returned ad, and parseCampaignData either maps it into campaignList and signals
 * ready, or rejects it when its app package is already installed. mNativeAds and mNativeAd
 * together decide isLoaded and registerView, and release clears both.
 */
package com.leo.platformlib.business.request.engine.mobpower;

import android.content.Context;
import android.view.ViewGroup;

import com.leo.platformlib.LeoAdPlatform;
import com.leo.platformlib.business.request.Campaign;
import com.leo.platformlib.business.request.engine.BaseNativeAd;
import com.leo.platformlib.business.request.engine.CampaignData;
import com.leo.platformlib.tools.Debug;
import com.leo.platformlib.tools.PackageUtil;
import com.mobpower.api.Ad;
import com.mobpower.api.AdError;
import com.mobpower.api.AdListener;
import com.mobpower.nativeads.api.NativeAds;

import java.util.List;

public class MobPowerNativeAd extends BaseNativeAd implements AdListener {
    private NativeAds mNativeAds;
    private Ad mNativeAd;
    private String mPlacementId = "";

    public MobPowerNativeAd(String slot, String placementId) {
        engineKey = "mobpower";
        mSlot = slot;
        mPlacementId = placementId;
    }

    @Override
    public void loadAd() {
        Context context = LeoAdPlatform.getAppContext();
        mNativeAds = new NativeAds(context, mPlacementId, 1);
        // The listener is set before loadAd so that the SDK's callbacks reach this object.
        mNativeAds.setListener(this);
        mNativeAds.loadAd();
        Debug.d("AD_LOG_PL", "load mobpower ad, slot name=" + mSlot + ", placementId="
                + mPlacementId);
    }

    @Override
    public void release() {
        // Unregistering runs first because it needs mNativeAds, which is cleared just after.
        unregisterView();

        if (mNativeAds != null) {
            mNativeAds.release();
            mNativeAds = null;
        }

        mNativeAd = null;
        Debug.d("AD_LOG_PL", "release mobpower ad");
    }

    @Override
    public void unregisterView() {
        try {
            if (mNativeAds != null) {
                mNativeAds.unRegisterView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Debug.d("AD_LOG_PL", "unregister mobpower ad");
    }

    @Override
    public void registerView(ViewGroup containerView, ViewGroup clickableView, Campaign unuseCampaign) {
        try {
            if (mNativeAds == null || mNativeAd == null) {
                return;
            }
            // The stored ad is registered, not the campaign argument, and only the container view
            // is passed; the clickable view is not used.
            mNativeAds.registerView(mNativeAd, containerView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isLoaded() {
        // True only between a non-empty onAdLoaded and the next release, including the release
        // done when an installed package is rejected.
        if (mNativeAds == null || mNativeAd == null) {
            return false;
        }

        return true;
    }

    private void parseCampaignData(Ad ad) {
        String pkgName = ad.getPackageName();
        Debug.d("AD_LOG_PL", "mobpower ad app package:" + pkgName);
        // An ad for an app already on the device is dropped: release clears the loaded state and
        // the failure is reported as a duplicate.
        if (PackageUtil.isPackageInstalled(LeoAdPlatform.getAppContext(), pkgName)) {
            release();
            if (mEngineListener != null) {
                notifyAdFillFailed("duplicated ad");
            }
        } else {
            CampaignData campaignData = new CampaignData();
            campaignData.title = ad.getTitle();
            campaignData.buttonText = ad.getCta();
            campaignData.description = ad.getBody();
            campaignData.imageUrl = ad.getIconUrl();
            campaignData.wideImageUrl = ad.getImageUrl();
            campaignList = Campaign.fromMobpower(campaignData);

            if (mEngineListener != null) {
                mEngineListener.onAdReady();
            }
        }
    }

    private void notifyAdFillFailed(String errMsg) {
        if (mEngineListener != null) {
            // Failures are reported under engine key "mobpower" with the given message.
            mEngineListener.onEngineFailed(engineKey, errMsg);
        }
    }

    @Override
    public void onLoadError(AdError adError) {
        Debug.d("AD_LOG_PL", "mobpower ad error:" + adError.getMessage());
        notifyAdFillFailed(adError.getMessage());
    }

    @Override
    public void onAdLoaded(List<Ad> ads) {
        // A null or empty list counts as a fill failure; otherwise only the first ad is used and
        // any others are ignored.
        if (ads == null || ads.isEmpty()) {
            notifyAdFillFailed("Ad returns empty");
        } else {
            Debug.d("AD_LOG_PL", "mobpower ad loaded");
            mNativeAd = ads.get(0);
            parseCampaignData(mNativeAd);
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        notifyAdClicked();
    }

    @Override
    public void onAdClickStart(Ad ad) {

    }

    @Override
    public void onAdClickEnd(Ad ad) {

    }
}
