package com.leo.leoadlib.model;

public class NativeCampaign extends Campaign {
    String title;
    String description;
    String cta;
    String iconUrl;
    String previewUrl;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCta() {
        return cta;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }
}
