package com.leo.wifi.dao;

/**
 * Entity mapped to table "DEVICE".
 */
public class Device {

    private Long id;
    private String mac;
    private String name;
    private String desc;
    private Integer state;

    public Device() {
    }

    public Device(Long id) {
        this.id = id;
    }

    public Device(Long id, String mac, String name, String desc, Integer state) {
        this.id = id;
        this.mac = mac;
        this.name = name;
        this.desc = desc;
        this.state = state;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }
}
