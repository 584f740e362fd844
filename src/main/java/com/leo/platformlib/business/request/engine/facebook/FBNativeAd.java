/*
 * Adapts one Facebook NativeAd, created in the constructor for a placement id, to the BaseNativeAd
 * contract for a slot. loadAd clears mAlreadyNotifyUser and then calls into the SDK. Whichever of
 * onAdLoaded and onError runs first claims that flag under the instance lock, so each load reaches
 * mEngineListener at most once. Success fills campaignList from the ad's fields and resets
 * NoFillTracker, while a "no fill" error records one. The two registerView overloads attach an
 * AdChoicesView and the clickable views, and unregisterView, destroyPrevious and release take that
 * work down again.
 */
package com.leo.platformlib.business.request.engine.facebook;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.d;
import com.leo.platformlib.LeoAdPlatform;
import com.leo.platformlib.business.request.Campaign;
import com.leo.platformlib.business.request.engine.BaseNativeAd;
import com.leo.platformlib.business.request.engine.CampaignData;
import com.leo.platformlib.business.request.engine.NativeAdFlagLayout;
import com.leo.platformlib.business.request.engine.NativeAdViewComponent;
import com.leo.platformlib.business.request.engine.NoFillTracker;
import com.leo.platformlib.tools.Debug;
import com.leo.platformlib.tools.ReflectUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FBNativeAd extends BaseNativeAd implements d {


    private static final String TAG = "FACEBOOK_AD_DEBUG";

    /**
     * One-shot guard for each load: loadAd sets it to false, and the first callback sets it to
     * true. It is read and written only inside synchronized(this).
     */
    private boolean mAlreadyNotifyUser;

    private final Context mContext;
    private MediaView mMediaView;
    private NativeAd mNativeAd;

    /**
     * Uses the application context from LeoAdPlatform, not a caller's context. engineKey together
     * with mSlot is the key that NoFillTracker calls use.
     */
    public FBNativeAd(String slot, String placementId) {

        this.mContext = LeoAdPlatform.getAppContext();
        this.mSlot = slot;
        this.engineKey = "facebook";

        Debug.d("AD_LOG_PL", "实际的广告申请 facebook placementId 号为： " + placementId);
        this.mNativeAd = new NativeAd(mContext, placementId);
    }


    @Override
    public void loadAd() {
        if (null != mNativeAd) {
            Debug.d(TAG, "FBNativeAd: loadAd() called");
            // Resets the flag under the same lock the callbacks use, so a new load can report
            // again after an earlier one has already notified.
            synchronized (this) {
                mAlreadyNotifyUser = false;
            }
            // Exceptions from the SDK calls are printed and swallowed, so a failure here raises
            // neither onAdReady nor onEngineFailed from this method.
            try {
                mNativeAd.a(FBNativeAd.this);
                mNativeAd.b();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes down the current ad and nulls it. After that, isLoaded returns false and the mNativeAd
     * != null guards skip SDK registration.
     */
    public void destroyPrevious() {
        if (mNativeAd != null) {
            Debug.v(TAG, "FBNativeAd: new Ad arrived, destroy old one");
            mNativeAd.v();
            mNativeAd.a((d) null);
            mNativeAd.c();
            // Nulling the field makes a repeated call a no-op.
            mNativeAd = null;
        }
    }

    /**
     * Clears the MediaView first and then the ad, but keeps mNativeAd. Only destroyPrevious drops
     * it.
     */
    @Override
    public void unregisterView() {
        if (mMediaView != null) {
            mMediaView.a();
            mMediaView = null;
        }
        if (mNativeAd != null) {
            // clear an internal SDK field via reflection before unregistering
            ReflectUtil.clearField(mNativeAd, "x");
            mNativeAd.v();
        }
    }

    @Override
    public void release() {
        Debug.d("AD_LOG_PL", "facebook engine abandon");
        if (mNativeAd != null) {
            destroyPrevious();
        }
    }


    @Override
    public void onError(Ad ad, AdError error) {

        // The check and the set run as one step under the lock, so a second callback that races
        // this one returns here.
        synchronized (this) {
            if (mAlreadyNotifyUser) {
                return;
            }
            mAlreadyNotifyUser = true;
        }

        // Matches case-insensitively on a substring, so "No Fill" counts for this slot and
        // "facebook". Other errors leave the no-fill record as it is.
        if (error != null && error.b() != null && error.b().toLowerCase().contains("no fill")) {
            NoFillTracker.recordNoFill(mSlot, engineKey);
        }

        NativeAd ad1 = (NativeAd) ad;
        // The failure reaches the listener only when the callback passes a non-null ad. The flag
        // is already set, so a null ad ends this load with no report.
        if (ad1 != null) {
            ad1.a((d) null);
            ad1.c();
            if (mEngineListener != null) {
                // A null error is reported with an empty message.
                String message = error != null ? error.b() : "";
                mEngineListener.onEngineFailed("facebook", message);
            }
        }
    }


    @Override
    public void onAdLoaded(Ad ad) {

        synchronized (this) {
            if (mAlreadyNotifyUser) {
                return;
            }
            mAlreadyNotifyUser = true;
        }

        // A successful load clears this slot's no-fill record for "facebook".
        NoFillTracker.resetNoFill(mSlot, engineKey);

        NativeAd nativeAd = (NativeAd) ad;
        Debug.d(TAG, "FBNativeAd[" + nativeAd.l() + "]: onAdLoaded() called");
        // Only an older ad is destroyed: the ad that just loaded is the one loadAd() started,
        // already held in mNativeAd.
        if (mNativeAd != nativeAd) {
            destroyPrevious();
        }
        // From here on, mNativeAd is the ad that has just loaded.
        mNativeAd = nativeAd;
        mNativeAd.a(this);

        //campaign初始化
        CampaignData campaignData = new CampaignData();
        campaignData.title = nativeAd.g();//title
        campaignData.buttonText = nativeAd.j();//cta
        campaignData.description = nativeAd.h();//desc
        campaignData.imageUrl = nativeAd.e().a();//icon
        campaignData.wideImageUrl = nativeAd.f().a();//cover
        // Replaces campaignList before onAdReady fires, so a listener reading it there sees this
        // ad's data and not an earlier load's.
        this.campaignList = Campaign.fromFbSDK(campaignData);

        if (mEngineListener != null) {
            mEngineListener.onAdReady();
        }
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        Debug.d("AD_LOG_PL", "fb ad onLoggingImpression");
    }

    /**
     * Forwards the click to BaseNativeAd's notifyAdClicked.
     */
    @Override
    public void onAdClicked(Ad ad) {
        notifyAdClicked();
    }

    /**
     * False after destroyPrevious or release, because mNativeAd is then null.
     */
    @Override
    public boolean isLoaded() {
        return mNativeAd != null && mNativeAd.d();
    }

    /**
     * Does nothing when bubbleReserveView is null. Only direct children are scanned. For example,
     * children [title, flag, button] give clickable [title, button], and the AdChoicesView goes
     * into flag. If there are several NativeAdFlagLayout children, the last one wins.
     */
    @Override
    public void registerView(ViewGroup v, ViewGroup bubbleReserveView, Campaign campaign) {

        if (bubbleReserveView != null) {
            //清除自有标签，facebook延迟添加标签
            int childCount = bubbleReserveView.getChildCount();
            List<View> clickableViews = new ArrayList();
            NativeAdFlagLayout lifeAppAdFlagLayout = null;
            for (int i = 0; i < childCount; i++) {
                View child = bubbleReserveView.getChildAt(i);
                if (child != null && child instanceof NativeAdFlagLayout) {
                    lifeAppAdFlagLayout = (NativeAdFlagLayout) child;
                    if (lifeAppAdFlagLayout.getChildCount() > 0) {
                        lifeAppAdFlagLayout.removeAllViews();
                    }
                } else {
                    clickableViews.add(child);
                }
            }


            // The AdChoicesView is built even with no flag layout, but it is attached only when
            // one was found.
            if (mNativeAd != null) {
                AdChoicesView adChoicesView = new AdChoicesView(bubbleReserveView.getContext(), mNativeAd, true);
                if (null != lifeAppAdFlagLayout) {
                    lifeAppAdFlagLayout.addView(adChoicesView);
                }

                mNativeAd.a(bubbleReserveView, clickableViews);
            }
        }
    }


    /**
     * Needs all three arguments to be non-null. A MediaView cover is kept in mMediaView so that
     * unregisterView can clear it. For example, clickableAdItems [COVER_VIEW] with a map holding
     * COVER_VIEW and AD_CHOICE_CONTAINER makes only the cover clickable.
     */
    @Override
    public void registerView(ViewGroup customView, Map<NativeAdViewComponent, View> adViewMap, List<NativeAdViewComponent> clickableAdItems) {

        if (customView != null) {
            if (adViewMap != null) {
                if (clickableAdItems != null) {

                    List<View> clickableViews = new ArrayList();

                    View coverView = adViewMap.get(NativeAdViewComponent.COVER_VIEW);
                    if (coverView != null && coverView instanceof MediaView) {
                        mMediaView = ((MediaView) coverView);
                        mMediaView.setNativeAd(mNativeAd);
                    }

                    View adChoiceContainer = adViewMap.get(NativeAdViewComponent.AD_CHOICE_CONTAINER);
                    if (adChoiceContainer != null && adChoiceContainer instanceof ViewGroup) {
                        AdChoicesView adChoicesView = new AdChoicesView(adChoiceContainer.getContext(), mNativeAd, true);
                        ((ViewGroup) adChoiceContainer).addView(adChoicesView);
                    }

                    // Iterates over the map's keys, so an item listed in clickableAdItems but
                    // missing from adViewMap adds nothing.
                    for (NativeAdViewComponent vc : adViewMap.keySet()) {
                        if (clickableAdItems.contains(vc)) {
                            clickableViews.add(adViewMap.get(vc));
                        }
                    }

                    // When no listed component is present, the whole customView becomes the
                    // clickable area.
                    if (clickableViews.isEmpty()) {
                        clickableViews.add(customView);
                    }

                    if (mNativeAd != null) {
                        mNativeAd.a(customView, clickableViews);
                    }
                }
            }
        }
    }

}
