/* Stand-in for the CloudTech / Yeahmobi SDK (com.cloudtech.ads); see adstub.AdStub. */
package com.cloudtech.ads.vo;

public class AdsNativeVO {
    public String title;
    public String desc;
    public String iconUrl;
    public String imageUrl;
}
