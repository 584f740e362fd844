package com.leo.wifi.network.protocol.data;

import com.leo.wifi.wificonsole.fetcher.APInfo;

import java.util.List;

/**
 * Body of wifi/v1/dig: the device and the near APs to look up.
 */
public class WifiData {
    public String device_id;
    public List<APInfo> infos;
}
