package com.leo.platformlib.business.request.interstitial;

/**
 * Callbacks to the caller of MInterstitialAd. Per-source events report the source name, while
 * onInterstitialAdLoadFailed fires once, when no source is left to try.
 */
public interface InterstitialAdListener {

    /**
     * 开始请求
     *
     * @param adSource 广告源
     */
    void onInterstitialAdLoadStart(String adSource);

    /**
     * 加载成功
     *
     * @param adSource 广告源
     */
    void onInterstitialAdLoadSuccess(String adSource);

    /**
     * 请求失败
     *
     * @param adSource 广告源
     * @param errorMsg 错误信息
     */
    void onInterstitialAdLoadError(String adSource, String errorMsg);

    /**
     * 全部加载失败
     */
    void onInterstitialAdLoadFailed();

    /**
     * 跳过某个广告源
     *
     * @param adPosition 广告位
     * @param source     广告源
     */
    void onInterstitialAdLoadSkip(String adPosition, String source);

    /**
     * 广告曝光
     *
     * @param source 广告源
     */
    void onInterstitialAdImpression(String source);

    /**
     * 广告点击
     *
     * @param source 广告源
     */
    void onInterstitialAdClick(String source);

}
