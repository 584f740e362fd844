package com.leo.platformlib.business.request.interstitial;

public interface InterstitialAdEventListener {
    /**
     * 加载成功回调
     */
    void onAdLoadSuccess();

    /**
     * 加载失败回调
     *
     * @param message 错误信息
     * @param source  广告源
     */
    void onAdLoadError(String message, String source);

    /**
     * 广告曝光回调
     *
     * @param adPosition 广告位
     * @param source     广告源（Admob，Facebook）
     */
    void onAdImpression(String adPosition, String source);

    /**
     * 广告点击回调
     *
     * @param adPosition 广告位
     * @param source     广告源（Admob，Facebook）
     */
    void onAdClick(String adPosition, String source);

}
