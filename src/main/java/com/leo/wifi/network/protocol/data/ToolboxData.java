package com.leo.wifi.network.protocol.data;

import com.leo.wifi.network.httpengine.HttpResult;

import java.util.List;

/**
 * Toolbox entries from the server (wifi/v1/toolbox).
 */
public class ToolboxData extends HttpResult {
    public Data data;

    public static class Data {
        public List<Info> infos;
    }

    public static class Info {
        public String type;
        public String title;
        public String rank;
        public Content content;
    }

    public static class Content {
        public String ADId;
        public String iconUrl;
        public String targetUrl;
        public boolean showTitleBar;
    }
}
