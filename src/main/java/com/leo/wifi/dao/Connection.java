package com.leo.wifi.dao;

/**
 * Entity mapped to table "CONNECTION".
 */
public class Connection {

    private Long id;
    private long deviceId;
    private String ssid;
    private long createAt;
    private long updateAt;

    public Connection() {
    }

    public Connection(Long id) {
        this.id = id;
    }

    public Connection(Long id, long deviceId, String ssid, long createAt, long updateAt) {
        this.id = id;
        this.deviceId = deviceId;
        this.ssid = ssid;
        this.createAt = createAt;
        this.updateAt = updateAt;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public long getCreateAt() {
        return createAt;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public long getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(long updateAt) {
        this.updateAt = updateAt;
    }
}
