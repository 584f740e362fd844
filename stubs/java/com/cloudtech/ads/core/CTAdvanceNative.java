/* Stand-in for the CloudTech / Yeahmobi SDK (com.cloudtech.ads); see adstub.AdStub. */
package com.cloudtech.ads.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import adstub.AdStub;

public class CTAdvanceNative extends CTNative {
    final String slotId;
    boolean loaded;
    private ViewGroup d;
    private ViewGroup q;

    public CTAdvanceNative(Context context, String slotId, CTAdEventListener listener) {
        super(context, listener);
        this.slotId = slotId;
    }

    public String getTitle() {
        return AdStub.title("yeahmobi", slotId);
    }

    public String getDesc() {
        return AdStub.body("yeahmobi", slotId);
    }

    public String getButtonStr() {
        return AdStub.cta();
    }

    public String getIconUrl() {
        return AdStub.image("yeahmobi", slotId, "icon");
    }

    public String getImageUrl() {
        return AdStub.image("yeahmobi", slotId, "cover");
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Puts the given ad layout inside this native view. */
    public void addADLayoutToADContainer(ViewGroup layout) {
        d = layout;
        if (layout.getParent() instanceof ViewGroup) {
            ((ViewGroup) layout.getParent()).removeView(layout);
        }
        removeAllViews();
        addView(layout);
    }

    public void registeADClickArea(ViewGroup area) {
        q = area;
        area.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdviewClicked(CTAdvanceNative.this);
                    listener.onAdviewIntoLandpage(CTAdvanceNative.this);
                }
            }
        });
    }
}
