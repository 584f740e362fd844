package com.leo.advertisement;

import com.leo.platformlib.business.request.Campaign;

/**
 * The text and image addresses of one ad, as the renderers show them.
 */
public class AdContent {

    private String title = "";
    private String description = "";
    private String iconUrl = "";
    private String coverUrl = "";
    private String imageUrl = "";
    private String callToAction = "";

    public static AdContent getDefault() {
        return new AdContent();
    }

    public static AdContent fromCampaign(Campaign campaign) {
        AdContent content = new AdContent();
        content.title = campaign.getAppName();
        content.description = campaign.getDescription();
        content.iconUrl = campaign.getIconUrl();
        content.coverUrl = campaign.getImageUrl();
        content.imageUrl = campaign.getImageUrl();
        content.callToAction = campaign.getAdCall();
        return content;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCallToAction() {
        return callToAction;
    }
}
