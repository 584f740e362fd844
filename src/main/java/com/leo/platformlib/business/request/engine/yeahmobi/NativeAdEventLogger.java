/*
 * Logs each callback of the CloudTech native ad event listener through Debug under one tag and
 * does nothing else. Callers subclass it and override only the events they act on, so the rest
 * keep logging; YeahmobiNativeAd does this for load success, load failure and click.
 */
package com.leo.platformlib.business.request.engine.yeahmobi;

import com.cloudtech.ads.core.CTAdEventListener;
import com.cloudtech.ads.core.CTNative;
import com.cloudtech.ads.vo.AdsNativeVO;
import com.leo.platformlib.tools.Debug;

/**
 * 日志记录用
 */

public class NativeAdEventLogger implements CTAdEventListener {

    @Override
    public void onAdviewGotAdSucceed(CTNative view) {
        logEvent("onAdviewGotAdSucceed");
    }

    @Override
    public void onAdsVoGotAdSucceed(AdsNativeVO vo) {
        logEvent("CTAdEonAdsVoGotAdSucceedventListener");
    }

    @Override
    public void onInterstitialLoadSucceed(CTNative view) {
        logEvent("onInterstitialLoadSucceed");
    }

    @Override
    public void onAdviewGotAdFail(CTNative view) {
        // The failure event logs the SDK's error text from the view instead of the event name.
        logEvent("errorMsg:" + view.getErrorsMsg());
    }

    @Override
    public void onAdviewIntoLandpage(CTNative view) {
        logEvent("onAdviewIntoLandpage");
    }

    @Override
    public void onStartLandingPageFail(CTNative view) {
        logEvent("onStartLandingPageFail");
    }

    @Override
    public void onAdviewDismissedLandpage(CTNative view) {
        logEvent("onAdviewDismissedLandpage");
    }

    @Override
    public void onAdviewClicked(CTNative view) {
        logEvent("onAdviewClicked");
    }

    @Override
    public void onAdviewClosed(CTNative view) {
        logEvent("onAdviewClosed");
    }

    @Override
    public void onAdviewDestroyed(CTNative view) {
        logEvent("onAdviewDestroyed");
    }

    /**
     * Every callback goes through here, so the log tag is set in one place.
     */
    private void logEvent(String message) {
        Debug.d("CTAdEventListener", message);
    }

}
