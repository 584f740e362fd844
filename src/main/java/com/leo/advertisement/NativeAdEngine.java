package com.leo.advertisement;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.leo.platformlib.business.request.Campaign;
import com.leo.platformlib.business.request.engine.LeoListener;
import com.leo.platformlib.business.request.engine.MNativeAd;
import com.leo.platformlib.business.request.engine.NativeAdViewComponent;
import com.leo.platformlib.entity.NativeAdType;

import java.util.List;
import java.util.Map;

/**
 * Native ads of the ad platform: a slot's position names its placement; the platform's campaign
 * comes back as an AdResult (code 0, adType 1, with its AdContent), a failure as an AdResult with
 * the platform's error code. A click is passed on through onAdError, which the loaders take as the
 * click callback.
 */
public class NativeAdEngine extends SdkAdEngine {

    @Override
    public void loadAd(Context context, final AdSlot adSlot, final AdEngineListener adListener) {
        final String placement = eventNames.get(adSlot.position);
        reportRequest(adSlot, getEngineName());
        if (placement == null) {
            reportFillFailed(adSlot);
            adListener.onAdSuccess(adSlot, new AdResult.AdResultBuilder().withCode(-1)
                    .withMessage("no placement for position " + adSlot.position).withAdType(1).build());
            return;
        }

        adSlot.nativeAd = new MNativeAd(placement);
        LeoListener listener = new LeoListener() {
            private AdContent content;

            @Override
            public void onLeoAdLoadFinished(int code, List<Campaign> campaigns, String msg) {
                if (campaigns == null || campaigns.isEmpty()) {
                    onLeoAdLoadFailed(code == 0 ? -1 : code, msg);
                    return;
                }
                Campaign campaign = campaigns.get(0);
                content = AdContent.fromCampaign(campaign);
                reportFill(adSlot, getEngineName());
                adListener.onAdSuccess(adSlot, new AdResult.AdResultBuilder().withCode(0).withMessage(msg)
                        .withAdType(1).withCampaign(campaign).withExtra(content).build());
            }

            @Override
            public void onLeoAdLoadFailed(int code, String msg) {
                reportFillFailed(adSlot);
                adListener.onAdSuccess(adSlot, new AdResult.AdResultBuilder().withCode(code == 0 ? -1 : code)
                        .withMessage(msg).withAdType(1).build());
            }

            @Override
            public void onLeoAdClick(Campaign campaign, String slot) {
                reportClick(adSlot, placement);
                adListener.onAdError(content, "click " + slot);
            }
        };
        if (context != null) {
            adSlot.nativeAd.load(context, new NativeAdType(), listener, null);
        } else {
            adSlot.nativeAd.load(new NativeAdType(), listener);
        }
    }

    @Override
    public void bindAd(View clickableView, AdSlot adSlot, AdResult adResult) {
        if (adSlot.nativeAd != null && clickableView instanceof ViewGroup) {
            adSlot.nativeAd.registerView((ViewGroup) clickableView, adResult.campaign);
            reportImpression(adSlot, getEngineName());
        }
    }

    @Override
    public void renderAd(View rootView, ViewGroup viewGroup, AdSlot adSlot, AdResult adResult) {
        if (adSlot.nativeAd != null && rootView instanceof ViewGroup) {
            adSlot.nativeAd.registerView(viewGroup, (ViewGroup) rootView, adResult.campaign);
            reportImpression(adSlot, getEngineName());
        }
    }

    @Override
    public void renderAdComponents(View rootView, Map<NativeAdViewComponent, View> adViewComponentMap, List<NativeAdViewComponent> ignoreComponents, AdSlot adSlot, AdResult adResult) {
        if (adSlot.nativeAd != null && rootView instanceof ViewGroup) {
            adSlot.nativeAd.registerView((ViewGroup) rootView, adViewComponentMap, ignoreComponents);
            reportImpression(adSlot, getEngineName());
        }
    }

    @Override
    public void onAdFailed(AdSlot adSlot, AdResult adResult) {
        if (adSlot.nativeAd != null) {
            adSlot.nativeAd.destroy();
        }
    }

    @Override
    protected String getEngineName() {
        return "leo";
    }
}
