/* Stand-in for Google Mobile Ads (com.google.android.gms.ads, the old native formats API); see adstub.AdStub. */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NativeContentAdView extends NativeAdView {
    public NativeContentAdView(Context context) {
        super(context);
    }

    public NativeContentAdView(Context context, AttributeSet attrs) {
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

    public void setLogoView(View view) {
        putAsset("Logo", view);
    }

    public View getLogoView() {
        return (View) getAsset("Logo");
    }

    public void setAdvertiserView(View view) {
        putAsset("Advertiser", view);
    }

    public View getAdvertiserView() {
        return (View) getAsset("Advertiser");
    }

    public void setMediaView(MediaView view) {
        putAsset("Media", view);
    }

    public MediaView getMediaView() {
        return (MediaView) getAsset("Media");
    }
}
