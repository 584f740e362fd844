package com.leo.wifi.network.protocol.data;

import com.leo.wifi.network.httpengine.HttpResult;

/**
 * Screen ad intervals (wifimaster/commonconfig/d.html); -1 when the server gave none.
 */
public class CommonConfigResult extends HttpResult {
    public long wififull_screen_ad_interval;
    public long wifiscreen_lock_ad_interval;
    public long wifi_notification_ad_interval;

    @Override
    public String toString() {
        return "CommonConfigResult{wififull_screen_ad_interval=" + wififull_screen_ad_interval
                + ", wifiscreen_lock_ad_interval=" + wifiscreen_lock_ad_interval
                + ", wifi_notification_ad_interval=" + wifi_notification_ad_interval + "}";
    }
}
