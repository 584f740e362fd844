/*
 * FrameLayout that serves as its own MoPub ad view: LeoMPNativeAd registers it as the adapter's
 * target, and createAdView hands back this instance so MoPub works on the app's existing layout
 * instead of inflating one.
 */
package com.leo.platformlib.business.request.engine.mopub;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.StaticNativeAd;

public class LeoMoPubNativeAdView extends FrameLayout implements AdViewRenderer {

    /**
     * References to sub-views set by the app; in this class they are only stored and returned.
     */
    private View titleView;
    private View descriptionView;
    private View iconView;
    private View coverView;
    private View actionView;

    public LeoMoPubNativeAdView(Context context) {
        super(context);
    }

    public LeoMoPubNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LeoMoPubNativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public View createAdView(Context context, ViewGroup parent) {
        // Ignores the context and parent and returns this view, so the view MoPub works with is
        // the same layout passed to registerView.
        return this;
    }

    /**
     * Does nothing, so the layout keeps whatever content the app already placed in it.
     */
    @Override
    public void renderAdView(View view, StaticNativeAd staticNativeAd) {

    }

    /**
     * Not part of AdViewRenderer; accepts any ad type.
     */
    public boolean supports(BaseNativeAd baseNativeAd) {
        return true;
    }

    public View getTitleView() {
        return titleView;
    }

    public void setTitleView(View titleView) {
        this.titleView = titleView;
    }

    public View getDescriptionView() {
        return descriptionView;
    }

    public void setDescriptionView(View descriptionView) {
        this.descriptionView = descriptionView;
    }

    public View getIconView() {
        return iconView;
    }

    public void setIconView(View iconView) {
        this.iconView = iconView;
    }

    public View getCoverView() {
        return coverView;
    }

    public void setCoverView(View coverView) {
        this.coverView = coverView;
    }

    public View getActionView() {
        return actionView;
    }

    public void setActionView(View actionView) {
        this.actionView = actionView;
    }
}
