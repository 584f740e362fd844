/* Stand-in for the CloudTech / Yeahmobi SDK (com.cloudtech.ads); see adstub.AdStub. */
package com.cloudtech.ads.core;

import com.cloudtech.ads.vo.AdsNativeVO;

public interface CTAdEventListener {
    void onAdviewGotAdSucceed(CTNative ad);

    void onAdsVoGotAdSucceed(AdsNativeVO vo);

    void onInterstitialLoadSucceed(CTNative ad);

    void onAdviewGotAdFail(CTNative ad);

    void onAdviewIntoLandpage(CTNative ad);

    void onStartLandingPageFail(CTNative ad);

    void onAdviewDismissedLandpage(CTNative ad);

    void onAdviewClicked(CTNative ad);

    void onAdviewClosed(CTNative ad);

    void onAdviewDestroyed(CTNative ad);
}
