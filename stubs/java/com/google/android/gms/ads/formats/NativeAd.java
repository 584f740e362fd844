/* Stand-in for Google Mobile Ads (com.google.android.gms.ads, the old native formats API); see adstub.AdStub. */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.VideoController;

import adstub.AdStub;

public abstract class NativeAd {
    public static class Image {
        private final Drawable drawable;
        private final String url;

        public Image(Drawable drawable, String url) {
            this.drawable = drawable;
            this.url = url;
        }

        public Drawable getDrawable() {
            return drawable;
        }

        public Uri getUri() {
            return Uri.parse(url);
        }

        public double getScale() {
            return 1;
        }
    }

    final String unitId;
    final AdListener listener;
    private final VideoController videoController = new VideoController();

    NativeAd(String unitId, AdListener listener) {
        this.unitId = unitId;
        this.listener = listener;
    }

    public VideoController getVideoController() {
        return videoController;
    }

    public void destroy() {
    }

    /** A click on a bound asset view: the SDK opens the ad and leaves the app. */
    void click(View v) {
        if (listener != null) {
            listener.onAdClicked();
            listener.onAdOpened();
            listener.onAdLeftApplication();
        }
    }

    void impression() {
        if (listener != null) {
            listener.onAdImpression();
        }
    }

}
