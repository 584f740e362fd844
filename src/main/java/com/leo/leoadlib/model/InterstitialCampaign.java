package com.leo.leoadlib.model;

public class InterstitialCampaign extends Campaign {
    String adUrl;
    int adWidth;
    int adHeight;
    int adTime;

    public String getAdUrl() {
        return adUrl;
    }

    public int getAdWidth() {
        return adWidth;
    }

    public int getAdHeight() {
        return adHeight;
    }

    /** Seconds before the ad may be closed. */
    public int getAdTime() {
        return adTime;
    }
}
