/* Stand-in for Google Mobile Ads (com.google.android.gms.ads, the old native formats API); see adstub.AdStub. */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NativeAppInstallAdView extends NativeAdView {
    public NativeAppInstallAdView(Context context) {
        super(context);
    }

    public NativeAppInstallAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
        putAsset("Headline", view);
    }

    public View getHeadlineView() {
        return (View) getAsset("Headline");
    }

    public void setBodyView(View view) {
        putAsset("Body", view);
    }

    public View getBodyView() {
        return (View) getAsset("Body");
    }

    public void setCallToActionView(View view) {
        putAsset("CallToAction", view);
    }

    public View getCallToActionView() {
        return (View) getAsset("CallToAction");
    }

    public void setImageView(View view) {
        putAsset("Image", view);
    }

    public View getImageView() {
        return (View) getAsset("Image");
    }

    public void setIconView(View view) {
        putAsset("Icon", view);
    }

    public View getIconView() {
        return (View) getAsset("Icon");
    }

    public void setPriceView(View view) {
        putAsset("Price", view);
    }

    public View getPriceView() {
        return (View) getAsset("Price");
    }

    public void setStoreView(View view) {
        putAsset("Store", view);
    }

    public View getStoreView() {
        return (View) getAsset("Store");
    }

    public void setStarRatingView(View view) {
        putAsset("StarRating", view);
    }

    public View getStarRatingView() {
        return (View) getAsset("StarRating");
    }

    public void setMediaView(MediaView view) {
        putAsset("Media", view);
    }

    public MediaView getMediaView() {
        return (MediaView) getAsset("Media");
    }
}
