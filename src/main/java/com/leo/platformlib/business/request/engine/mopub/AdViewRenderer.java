/*
 * Contract for a layout that supplies the view a MoPub static native ad is built into and rendered
 * on.
 */
package com.leo.platformlib.business.request.engine.mopub;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.mopub.nativeads.StaticNativeAd;

public interface AdViewRenderer {
    View createAdView(Context context, ViewGroup parent);
    void renderAdView(View view, StaticNativeAd staticNativeAd);
}
