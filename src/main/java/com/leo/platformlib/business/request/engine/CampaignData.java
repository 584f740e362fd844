/*
 * Holds the text, image URLs and size fields of one ad. Engine code fills the public fields
 * directly; for example, AppNextNativeAd.parseCampaignData sets the title, button text,
 * description and both image URLs before passing the object to Campaign.fromAppnext. The getters
 * only read the fields back.
 */
package com.leo.platformlib.business.request.engine;

/**
 * This class represents an Ad Campaign with all possible data a campaign can contains.
 * 该类用于定义广告数据对象
 */
public class CampaignData extends BaseNativeAdData{

    public String title;
    public String buttonText;
    public String description;

    public String imageUrl;
    public String wideImageUrl;
    /**
     * This field is protected, unlike its neighbours, so outside this package only subclasses can
     * write it; getIconUrl is the public way to read it.
     */
    protected String iconUrl;
    public String packageName;
    public int rating;
    public float score;
    public int width;
    public int height;

    public String getTitle() {
        return title;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getWideImageUrl() {
        return wideImageUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getRating() {
        return rating;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
