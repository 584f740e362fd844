/* Stand-in for the MobPower SDK (com.mobpower); see adstub.AdStub. */
package com.mobpower.nativeads.api;

import android.content.Context;
import android.view.View;

import com.mobpower.api.Ad;
import com.mobpower.api.AdError;
import com.mobpower.api.AdListener;

import java.util.ArrayList;
import java.util.List;

import adstub.AdStub;

public class NativeAds {
    private final String unit;
    private final int count;
    private AdListener listener;
    private View registered;

    public NativeAds(Context context, String unitId, int count) {
        this.unit = unitId;
        this.count = count;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdStub.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (AdStub.fails(unit)) {
                    listener.onLoadError(new AdError("no fill"));
                    return;
                }
                List<Ad> ads = new ArrayList<>();
                for (int i = 0; i < Math.max(1, count); i++) {
                    ads.add(new Ad(unit));
                }
                listener.onAdLoaded(ads);
            }
        });
    }

    public void registerView(final Ad ad, View view) {
        unRegisterView();
        registered = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClickStart(ad);
                    listener.onAdClicked(ad);
                    listener.onAdClickEnd(ad);
                }
            }
        });
    }

    public void unRegisterView() {
        if (registered != null) {
            registered.setOnClickListener(null);
            registered = null;
        }
    }

    public void release() {
        unRegisterView();
        listener = null;
    }
}
