/*
 * Base for one interstitial ad from a single source. Subclasses implement load, show, isLoaded,
 * isLoading and release, and call the protected notify methods, which log and then forward to the
 * one listener set through setListener. PrioritizedInterstitialAd sets that listener before
 * loading, and MInterstitialAd clears it before releasing a failed ad.
 */
package com.leo.platformlib.business.request.interstitial;

import com.leo.platformlib.tools.Debug;

public abstract class BaseInterstitialAd {

    /**
     * These default to empty strings, but the constructor overwrites all three with whatever it is
     * given, null included.
     */
    protected String adPosition = "";
    protected String sourceName = "";
    protected String placementId = "";

    protected InterstitialAdEventListener mListener;

    protected BaseInterstitialAd(String adPosition, String sourceName, String placementId) {
        this.adPosition = adPosition;
        this.sourceName = sourceName;
        this.placementId = placementId;
    }

    public void setListener(InterstitialAdEventListener listener) {
        mListener = listener;
    }

    public String getSourceName() {
        return sourceName;
    }

    /**
     * 开始加载广告
     */
    public abstract void load();

    /**
     * 显示加载完成的广告
     */
    public abstract void show();

    public abstract boolean isLoaded();

    public abstract boolean isLoading();

    /**
     * 释放广告
     */
    public abstract void release();

    protected void onAdLoadSuccess() {
        Debug.d("AD_LOG_PL", sourceName + " interstitial ad load success");
        if (mListener != null) {
            mListener.onAdLoadSuccess();
        }
    }

    /**
     * Passes sourceName as the source, which MInterstitialAd compares with its current source to
     * ignore errors from ads it has moved past.
     */
    protected void notifyError(String message) {
        Debug.d("AD_LOG_PL", sourceName + " interstitial ad error message:" + message);
        if (mListener != null) {
            mListener.onAdLoadError(message, sourceName);
        }
    }

    protected void notifyImpression() {
        Debug.d("AD_LOG_PL", sourceName + " interstitial ad impression");
        if (mListener != null) {
            mListener.onAdImpression(adPosition, sourceName);
        }
    }

    protected void notifyClick() {
        Debug.d("AD_LOG_PL", sourceName + " interstitial ad click");
        if (mListener != null) {
            mListener.onAdClick(adPosition, sourceName);
        }
    }
}
