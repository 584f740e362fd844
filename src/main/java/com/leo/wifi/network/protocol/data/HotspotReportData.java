package com.leo.wifi.network.protocol.data;

/**
 * Body of wifi/v1/hotspot: the personal hotspot this device shares.
 */
public class HotspotReportData {
    public String device_id;
    public String ssid;
    public String bssid;
    public int sec_level;
    public String header_id;
}
