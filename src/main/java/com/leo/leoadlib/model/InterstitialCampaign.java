package com.leo.leoadlib.model;

public class InterstitialCampaign extends BannerCampaign {
    int adTime;

    /** Seconds before the ad may be closed. */
    public int getAdTime() {
        return adTime;
    }
}
