package com.leo.wifi.dao;

/**
 * Entity mapped to table "HOTSPOT_CONNECTION".
 */
public class HotspotConnection {

    private Long id;
    private String bssid;
    private String ssid;
    private int sec_level;
    private long openAt;
    private long closeAt;
    private Double latitude;
    private Double longitude;
    private int connectedNumber;
    private long trafficRx;
    private long trafficTx;

    public HotspotConnection() {
    }

    public HotspotConnection(Long id) {
        this.id = id;
    }

    public HotspotConnection(Long id, String bssid, String ssid, int sec_level, long openAt, long closeAt, Double latitude, Double longitude, int connectedNumber, long trafficRx, long trafficTx) {
        this.id = id;
        this.bssid = bssid;
        this.ssid = ssid;
        this.sec_level = sec_level;
        this.openAt = openAt;
        this.closeAt = closeAt;
        this.latitude = latitude;
        this.longitude = longitude;
        this.connectedNumber = connectedNumber;
        this.trafficRx = trafficRx;
        this.trafficTx = trafficTx;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public int getSec_level() {
        return sec_level;
    }

    public void setSec_level(int sec_level) {
        this.sec_level = sec_level;
    }

    public long getOpenAt() {
        return openAt;
    }

    public void setOpenAt(long openAt) {
        this.openAt = openAt;
    }

    public long getCloseAt() {
        return closeAt;
    }

    public void setCloseAt(long closeAt) {
        this.closeAt = closeAt;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public int getConnectedNumber() {
        return connectedNumber;
    }

    public void setConnectedNumber(int connectedNumber) {
        this.connectedNumber = connectedNumber;
    }

    public long getTrafficRx() {
        return trafficRx;
    }

    public void setTrafficRx(long trafficRx) {
        this.trafficRx = trafficRx;
    }

    public long getTrafficTx() {
        return trafficTx;
    }

    public void setTrafficTx(long trafficTx) {
        this.trafficTx = trafficTx;
    }
}
