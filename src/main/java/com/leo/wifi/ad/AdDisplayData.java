/*
 * Fields a fallback ad is drawn from: text, image resources and store targets.
 */
package com.leo.wifi.ad;

public class AdDisplayData {
    public String title;
    public String description;
    public int iconRes;
    public int coverRes;
    public String packageName;
    public String storeUrl;
    public String buttonText;
}
