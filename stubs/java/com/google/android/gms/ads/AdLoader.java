/* Stand-in for Google Mobile Ads (com.google.android.gms.ads, the old native formats API); see adstub.AdStub. */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import adstub.AdStub;

/**
 * Answers a unit whose id contains "content" with a content ad when a content listener is set,
 * else with an app-install ad; images are fetched from the stub server first, as the SDK does.
 */
public class AdLoader {
    private final Context context;
    private final String unitId;
    private NativeAppInstallAd.OnAppInstallAdLoadedListener installListener;
    private NativeContentAd.OnContentAdLoadedListener contentListener;
    private AdListener adListener;
    private boolean loading;

    private AdLoader(Context context, String unitId) {
        this.context = context;
        this.unitId = unitId;
    }

    public boolean isLoading() {
        return loading;
    }

    public void loadAd(AdRequest request) {
        loading = true;
        if (AdStub.fails(unitId)) {
            AdStub.post(new Runnable() {
                @Override
                public void run() {
                    loading = false;
                    if (adListener != null) {
                        adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                    }
                }
            });
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final NativeAd.Image icon = image("icon");
                final NativeAd.Image cover = image("cover");
                AdStub.post(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        boolean content = contentListener != null
                                && (installListener == null || unitId.toLowerCase().contains("content"));
                        if (content) {
                            contentListener.onContentAdLoaded(new NativeContentAd(unitId, icon, cover, adListener));
                        } else if (installListener != null) {
                            installListener.onAppInstallAdLoaded(new NativeAppInstallAd(unitId, icon, cover, adListener));
                        }
                        if (adListener != null) {
                            adListener.onAdLoaded();
                        }
                    }
                });
            }
        }, "admob-stand-in").start();
    }

    private NativeAd.Image image(String kind) {
        final String url = AdStub.image("admob", unitId, kind);
        Drawable drawable = null;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(3000);
            c.setReadTimeout(3000);
            try (InputStream in = c.getInputStream()) {
                Bitmap bmp = BitmapFactory.decodeStream(in);
                if (bmp != null) {
                    drawable = new BitmapDrawable(context.getResources(), bmp);
                }
            }
        } catch (Exception e) {
            drawable = null;
        }
        return new NativeAd.Image(drawable, url);
    }

    public static class Builder {
        private final AdLoader loader;

        public Builder(Context context, String adUnitId) {
            loader = new AdLoader(context, adUnitId);
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            loader.installListener = listener;
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            loader.contentListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            loader.adListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return loader;
        }
    }
}
