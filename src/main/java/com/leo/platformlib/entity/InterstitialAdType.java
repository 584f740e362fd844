package com.leo.platformlib.entity;

import android.content.Context;

/** An interstitial request: the ad's dialog is shown in this (activity) context. */
public class InterstitialAdType extends AdTypeObject {
    private final Context context;

    public InterstitialAdType(Context context) {
        super(2);
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
