/*
 * A FrameLayout that holds references to the views where a Flurry native ad's title, description,
 * icon, cover and call-to-action go. The setters only store these references and never add the
 * views to the layout, so the app places them in the hierarchy itself. The app then calls the
 * setters before LeoFlurryNativeAd.registerView, which reads the getters and skips any that return
 * null. The three constructors mirror FrameLayout's, for creation in code or by inflation.
 */
package com.leo.platformlib.business.request.engine.flurry;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class LeoFlurryNativeAdView extends FrameLayout {
    /**
     * Each of these stays null until its setter is called, and null means the matching asset is
     * not rendered.
     */
    private View titleView;
    private View descriptionView;
    private View iconView;
    private View coverView;
    private View actionView;

    public LeoFlurryNativeAdView(Context context) {
        super(context);
    }

    public LeoFlurryNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LeoFlurryNativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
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
