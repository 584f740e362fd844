/*
 * Adapts a Facebook NativeAd to AdItem. The constructor installs its own AdListener on the native
 * ad, which passes errors and clicks to callback when one is set and reports each click through
 * EventStats. registerView hands the view to the native ad and reports a show. isValid accepts the
 * ad for 12 hours after loadTime. equals and hashCode both use the native ad's id, so two wrappers
 * around ads with the same id compare equal.
 */
package com.duapps.ad.preload.channel;

import android.content.Context;
import android.view.View;

import com.duapps.ad.AdCallback;
import com.duapps.ad.AdError;
import com.duapps.ad.AdItemListener;
import com.duapps.ad.entity.common.AdItem;
import com.duapps.ad.stats.EventStats;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

/**
 * Facebook原生广告
 */
public class FacebookAd implements AdItem {

    private Context context;
    private NativeAd nativeAd;
    /**
     * A System.currentTimeMillis value, compared in isValid against the current time.
     */
    private long loadTime;
    private AdCallback callback;
    private String placementId;
    private int adSlot;

    public FacebookAd(NativeAd ad, Context context, int adSlot, long loadTime) {
        this.loadTime = loadTime;
        this.nativeAd = ad;
        this.context = context;
        this.adSlot = adSlot;
        // Field initializers run before the constructor body, so adListener is already set here
        // although it is declared further down.
        nativeAd.setAdListener(adListener);

    }

    @Override
    public void registerView(View view) {
        // Any exception from registration or reporting is swallowed; if registration throws, no
        // show is reported.
        try {
            // 注册View到facebook
            nativeAd.registerViewForInteraction(view);
            // 展示上报
            EventStats.reportShow(context, adSlot, placementId);
        } catch (Exception e) {
        }
    }

    /**
     * Listeners set here are ignored; clicks reach only callback and EventStats.
     */
    @Override
    public void setItemListener(AdItemListener l) {
        // 不可用
    }

    @Override
    public void unregisterView() {
        // 取消注册
        nativeAd.c();

    }

    @Override
    public String getIconUrl() {
        // Returns null when nativeAd or its f() result is null, instead of throwing.
        return nativeAd != null && nativeAd.f() != null ? nativeAd.f().a() : null;
    }



    @Override
    public String getImageUrl() {
        return nativeAd != null && nativeAd.e() != null ? nativeAd.e().a() : null;
    }

    @Override
    public String getPrimaryText() {
        return nativeAd.j();
    }

    @Override
    public String getSecondaryText() {
        return nativeAd.i();
    }

    /**
     * 广告id，用于区分广告
     */

    @Override
    public String getId() {
        return nativeAd.g();
    }

    /**
     * Example: loaded 2 hours ago gives 7,200,000 ms, below the 43,200,000 ms limit, so it is
     * valid. A loadTime equal to or later than now gives 0 or less and is invalid.
     */
    @Override
    public boolean isValid() {
        long current = System.currentTimeMillis() - loadTime;
        return current < 1000 * 60 * 60 * 12 && current > 0;
    }

    @Override
    public int getAdType() {
        return 2;
    }

    @Override
    public Object getAdObject() {
        return nativeAd;
    }

    /**
     * facebook广告类型
     */
    @Override
    public String getSourceType() {
        return "fb";
    }

    /**
     * Returns the same NativeAd object as getAdObject.
     */
    @Override
    public Object getRawData() {
        return nativeAd;
    }

    private AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded(com.facebook.ads.Ad ad) {
        }

        @Override
        public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {
            // 当广告加载失败时，返回未知错误
            if (error == null) {
                if (callback != null) {
                    callback.onError(AdError.UNKNOWN_ERROR);
                }
            } else {
                if (callback != null) {
                    callback.onError(new AdError(error.a(), error.b()));
                }
            }
        }

        @Override
        public void onAdClicked(com.facebook.ads.Ad ad) {
            // 点击广告后
            if (callback != null) {
                callback.onClick();
            }
            // The click is reported even when no callback is set.
            EventStats.reportClick(context, adSlot, placementId);
        }

    };

    /**
     * Matches on ids alone, consistent with hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o != null && o instanceof FacebookAd) {
            FacebookAd ad = (FacebookAd) o;
            if (nativeAd.g().equals(ad.getId())) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Example: a null id gives 31 * 1 + 0 = 31; otherwise 31 plus the id's hash.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((nativeAd.g() == null) ? 0 : nativeAd.g().hashCode());
        return result;
    }
}
