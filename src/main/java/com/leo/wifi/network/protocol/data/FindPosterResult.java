package com.leo.wifi.network.protocol.data;

import com.leo.wifi.network.httpengine.HttpResult;

import java.util.List;

public class FindPosterResult extends HttpResult {
    public Data data;

    public static class Data {
        public List<Item> infos;
    }

    public static class Item {
        public String _id;
        public String bssid;
        public Poster poster;

        @Override
        public String toString() {
            return "Item{bssid=" + bssid + ", poster=" + poster + "}";
        }
    }
}
