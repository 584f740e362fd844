/*
 * Wraps one already-loaded Facebook NativeAd so it can be served through BaseNativeAd under the
 * engine key "facebook". setNativeAd must come first: it stores the ad and slot and passes this
 * object to the ad's a method, and every other method checks mNativeAd or depends on it.
 * registerView with an inner container attaches the ad to a host layout, and onAdClicked forwards
 * clicks to the engine listener with the current campaign and slot. release tears down only once
 * getAdImplTimes reaches 10. loadAd and the two-argument registerView do nothing.
 */
package com.leo.platformlib.business.request.prelaod.impl.facebook;

import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.leo.platformlib.business.request.Campaign;
import com.leo.platformlib.business.request.engine.BaseNativeAd;
import com.leo.platformlib.business.request.engine.NativeAdFlagLayout;
import com.leo.platformlib.tools.Debug;

import java.util.ArrayList;
import java.util.List;

public class FBPreloadNativeAd extends BaseNativeAd implements AdListener {
  /**
   * nativeAd must be non-null, because it is dereferenced right away. The slot stored here is the
   * one later passed to onAdClicked listeners.
   */
  public void setNativeAd(NativeAd nativeAd, String slot) {
    this.mNativeAd = nativeAd;
    this.mSlot = slot;
    this.mNativeAd.a(this);
    engineKey = "facebook";
  }

  private NativeAd mNativeAd;
  List<Campaign> campaignList;

  @Override public void loadAd() {

  }

  @Override public void release() {
    // Below 10, release changes nothing, so the ad, its listener hookup and mEngineListener stay
    // in place.
    if (getAdImplTimes() >= 10) {
      if (mNativeAd != null) {
        mNativeAd.a((AdListener) null);
        mNativeAd.v();
        mNativeAd.c();
      }
      // With the listener cleared, onAdClicked still logs but forwards nothing.
      mEngineListener = null;
      Debug.d("AD_LOG_PL","fb preload ad clear listener");
    }
  }

  /**
   * The only check is that an ad was set: FacebookPreloader wraps ads only after its onAdsLoaded
   * callback.
   */
  @Override public boolean isLoaded() {
    return isNativeOkay();
  }

  @Override public void registerView(ViewGroup wrapperLayoutContainer, Campaign campaign) {

  }

  /**
   * Only the direct children of innerContainer are scanned. If several NativeAdFlagLayout children
   * exist, only the last one found receives the AdChoicesView. Example: children [title, flag,
   * button] give needViews [title, button] and flagLayout = flag.
   */
  @Override public void registerView(ViewGroup wrapperLayoutContainer, ViewGroup innerContainer, Campaign campaign) {
    if (innerContainer != null) {
      NativeAdFlagLayout flagLayout = null;
      List<View> needViews = new ArrayList<>();
      int count = innerContainer.getChildCount();
      for (int i = 0; i < count; i++) {
        View view = innerContainer.getChildAt(i);

        if (view != null && view instanceof NativeAdFlagLayout) {
          flagLayout = (NativeAdFlagLayout) view;
          //先删除所有的view
          if (flagLayout != null) {
            if (flagLayout.getChildCount() > 0) {
              flagLayout.removeAllViews();
            }
          }
        }else {
          // every other child is registered for interaction
          needViews.add(view);
        }
      }
      if (mNativeAd != null) {
        // A new AdChoicesView is built on every call. The loop already emptied the flag layout, so
        // repeated registration leaves only one.
        AdChoicesView flagView = new AdChoicesView(innerContainer.getContext(), mNativeAd, true);
        if (flagLayout != null) {
          flagLayout.addView(flagView);
        }
        mNativeAd.a(innerContainer,needViews);
        // After registration, this object is passed to a again, which matches the log line about
        // setting the listener again.
        mNativeAd.a(this);
        Debug.d("AD_LOG_PL","fb preload ad register view and set ad listener again");
      }
    }
  }

  @Override public void onError(Ad ad, AdError adError) {

  }

  @Override public void onAdLoaded(Ad ad) {
  }

  @Override public void onAdClicked(Ad ad) {
    Debug.d("AD_LOG_PL","fb preload ad click");
    if (mEngineListener != null) {
      mEngineListener.onAdClicked(getCurrentCampaign(), mSlot);
    }
  }

  public boolean isNativeOkay() {
    return mNativeAd != null;
  }

  @Override public void onLoggingImpression(Ad ad) {
    Debug.d("AD_LOG_PL","fb preload ad onLoggingImpression");
  }

}
