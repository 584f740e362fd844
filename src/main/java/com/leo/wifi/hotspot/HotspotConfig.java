package com.leo.wifi.hotspot;

/**
 * The personal hotspot as shown to the user: name, password, security and avatar.
 */
public class HotspotConfig {
    public String ssid;
    public String password;
    /** 1 open, 3 WPA2 PSK */
    public int securityType;
    public String bssid;
    /** Path of the avatar image, null when none was set. */
    public String headerImage;
    /** Server id of the uploaded avatar. */
    public String headerId;

    @Override
    public String toString() {
        return "HotspotConfig{ssid=" + ssid + ", securityType=" + securityType + ", bssid=" + bssid
                + ", headerImage=" + headerImage + ", headerId=" + headerId + "}";
    }
}
