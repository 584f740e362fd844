package com.leo.wifi.network.protocol.data;

import com.leo.wifi.network.httpengine.HttpResult;

public class ImageUploadResult extends HttpResult {
    public Data data;

    public static class Data {
        public String id;
        public String url;
    }

    @Override
    public String toString() {
        return "ImageUploadResult{code=" + code + ", id=" + (data == null ? null : data.id) + "}";
    }
}
