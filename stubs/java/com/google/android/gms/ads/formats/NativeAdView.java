/* Stand-in for Google Mobile Ads (com.google.android.gms.ads, the old native formats API); see adstub.AdStub. */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.LinkedHashMap;
import java.util.Map;

/** Binds the asset views given to it: a click on one opens the ad (the loader's AdListener). */
public class NativeAdView extends FrameLayout {
    private final Map<String, View> assets = new LinkedHashMap<>();
    private NativeAd nativeAd;

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void putAsset(String name, View view) {
        View old = assets.remove(name);
        if (old != null) {
            old.setOnClickListener(null);
        }
        if (view != null) {
            assets.put(name, view);
            bind(view);
        }
    }

    View getAsset(String name) {
        return assets.get(name);
    }

    private void bind(View view) {
        if (nativeAd == null) {
            return;
        }
        final NativeAd ad = nativeAd;
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.click(v);
            }
        });
    }

    public void setNativeAd(NativeAd ad) {
        nativeAd = ad;
        for (View v : assets.values()) {
            bind(v);
        }
        if (ad != null) {
            ad.impression();
        }
    }

    public void destroy() {
        nativeAd = null;
    }
}
