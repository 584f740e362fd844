package com.leo.wifi.network.protocol.data;

import com.leo.wifi.dao.WifiInfo;

import java.util.List;

/**
 * Body of the speed url status upload: measured speed, the url that worked, those that failed.
 */
public class SpeedUrlStatusUploadData {
    public WifiInfo wifiInfo;
    public String speed;
    public String successUrl;
    public List<String> failureUrls;
}
