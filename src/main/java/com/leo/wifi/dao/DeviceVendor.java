package com.leo.wifi.dao;

/**
 * Entity mapped to table "DEVICE_VENDOR".
 */
public class DeviceVendor {

    private Long id;
    private String mac;
    private String vendor;

    public DeviceVendor() {
    }

    public DeviceVendor(Long id) {
        this.id = id;
    }

    public DeviceVendor(Long id, String mac, String vendor) {
        this.id = id;
        this.mac = mac;
        this.vendor = vendor;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }
}
