package com.leo.wifi.dao;

/**
 * Entity mapped to table "BUSINESS".
 */
public class Business {

    private Long id;
    private int type;
    private long startTime;
    private long endTime;
    private String url;
    private String storePath;

    public Business() {
    }

    public Business(Long id) {
        this.id = id;
    }

    public Business(Long id, int type, long startTime, long endTime, String url, String storePath) {
        this.id = id;
        this.type = type;
        this.startTime = startTime;
        this.endTime = endTime;
        this.url = url;
        this.storePath = storePath;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getStorePath() {
        return storePath;
    }

    public void setStorePath(String storePath) {
        this.storePath = storePath;
    }

    @Override
    public String toString() {
        return "Business{id=" + id + ", type=" + type + ", startTime=" + startTime + ", endTime=" + endTime
                + ", url=" + url + ", storePath=" + storePath + "}";
    }
}
