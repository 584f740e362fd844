package com.leo.wifi.network.protocol.data;

import com.leo.wifi.network.httpengine.HttpResult;
import com.leo.wifi.wificonsole.fetcher.APInfo;

import java.util.List;

/**
 * Answer of wifi/v1/dig: the APs the server knows (with their passwords).
 */
public class WifiDigResult extends HttpResult {
    public Data data;

    public static class Data {
        public List<APInfo> infos;
    }

    @Override
    public String toString() {
        return "WifiDigResult{code=" + code + ", infos=" + (data == null ? null : data.infos) + "}";
    }
}
