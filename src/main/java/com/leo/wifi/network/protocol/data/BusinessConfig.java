package com.leo.wifi.network.protocol.data;

/**
 * One business material from the client config: image url and its validity window (ms).
 */
public class BusinessConfig {
    public long startDate;
    public long endDate;
    public String url;

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "BusinessConfig{startDate=" + startDate + ", endDate=" + endDate + ", url=" + url + "}";
    }
}
