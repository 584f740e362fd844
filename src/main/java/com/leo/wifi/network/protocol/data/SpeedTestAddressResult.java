package com.leo.wifi.network.protocol.data;

import com.leo.wifi.network.httpengine.HttpResult;

import java.util.List;

/**
 * Speed-test download urls (wifi/v1/config/dlslist).
 */
public class SpeedTestAddressResult extends HttpResult {
    public Data data;

    public static class Data {
        public List<String> infos;
    }
}
