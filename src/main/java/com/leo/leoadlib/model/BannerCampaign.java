package com.leo.leoadlib.model;

public class BannerCampaign extends Campaign {
    String adUrl;
    int adWidth;
    int adHeight;

    public String getAdUrl() {
        return adUrl;
    }

    public int getAdWidth() {
        return adWidth;
    }

    public int getAdHeight() {
        return adHeight;
    }
}
