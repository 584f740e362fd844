package com.leo.wifi.dao;

/**
 * Entity mapped to table "WIFI_INFO".
 */
public class WifiInfo {

    private Long id;
    private String sid;
    private String ssid;
    private String bssid;
    private Integer sec_level;
    private String password;
    private String keyMgmt;
    private String eap;
    private String identity;
    private String other_settings;
    private String capabilities;
    private Integer level;
    private Integer frequency;
    private Double latitude;
    private Double longitude;
    private Double accuracy;
    private Boolean sharedable;
    private Boolean connetable;
    private String try_time;
    private Boolean is_changed;
    private Integer network_id;
    private Boolean is_enable;
    private Integer connect_conunt;
    private Boolean is_shield;
    private Boolean connect_from_dig;
    private Boolean is_hotspot;
    private String normal_icon_url;
    private String small_icon_url;

    public WifiInfo() {
    }

    public WifiInfo(Long id) {
        this.id = id;
    }

    public WifiInfo(Long id, String sid, String ssid, String bssid, Integer sec_level, String password, String keyMgmt, String eap, String identity, String other_settings, String capabilities, Integer level, Integer frequency, Double latitude, Double longitude, Double accuracy, Boolean sharedable, Boolean connetable, String try_time, Boolean is_changed, Integer network_id, Boolean is_enable, Integer connect_conunt, Boolean is_shield, Boolean connect_from_dig, Boolean is_hotspot, String normal_icon_url, String small_icon_url) {
        this.id = id;
        this.sid = sid;
        this.ssid = ssid;
        this.bssid = bssid;
        this.sec_level = sec_level;
        this.password = password;
        this.keyMgmt = keyMgmt;
        this.eap = eap;
        this.identity = identity;
        this.other_settings = other_settings;
        this.capabilities = capabilities;
        this.level = level;
        this.frequency = frequency;
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.sharedable = sharedable;
        this.connetable = connetable;
        this.try_time = try_time;
        this.is_changed = is_changed;
        this.network_id = network_id;
        this.is_enable = is_enable;
        this.connect_conunt = connect_conunt;
        this.is_shield = is_shield;
        this.connect_from_dig = connect_from_dig;
        this.is_hotspot = is_hotspot;
        this.normal_icon_url = normal_icon_url;
        this.small_icon_url = small_icon_url;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public Integer getSec_level() {
        return sec_level;
    }

    public void setSec_level(Integer sec_level) {
        this.sec_level = sec_level;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getKeyMgmt() {
        return keyMgmt;
    }

    public void setKeyMgmt(String keyMgmt) {
        this.keyMgmt = keyMgmt;
    }

    public String getEap() {
        return eap;
    }

    public void setEap(String eap) {
        this.eap = eap;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getOther_settings() {
        return other_settings;
    }

    public void setOther_settings(String other_settings) {
        this.other_settings = other_settings;
    }

    public String getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(String capabilities) {
        this.capabilities = capabilities;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public Integer getFrequency() {
        return frequency;
    }

    public void setFrequency(Integer frequency) {
        this.frequency = frequency;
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

    public Double getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(Double accuracy) {
        this.accuracy = accuracy;
    }

    public Boolean getSharedable() {
        return sharedable;
    }

    public void setSharedable(Boolean sharedable) {
        this.sharedable = sharedable;
    }

    public Boolean getConnetable() {
        return connetable;
    }

    public void setConnetable(Boolean connetable) {
        this.connetable = connetable;
    }

    public String getTry_time() {
        return try_time;
    }

    public void setTry_time(String try_time) {
        this.try_time = try_time;
    }

    public Boolean getIs_changed() {
        return is_changed;
    }

    public void setIs_changed(Boolean is_changed) {
        this.is_changed = is_changed;
    }

    public Integer getNetwork_id() {
        return network_id;
    }

    public void setNetwork_id(Integer network_id) {
        this.network_id = network_id;
    }

    public Boolean getIs_enable() {
        return is_enable;
    }

    public void setIs_enable(Boolean is_enable) {
        this.is_enable = is_enable;
    }

    public Integer getConnect_conunt() {
        return connect_conunt;
    }

    public void setConnect_conunt(Integer connect_conunt) {
        this.connect_conunt = connect_conunt;
    }

    public Boolean getIs_shield() {
        return is_shield;
    }

    public void setIs_shield(Boolean is_shield) {
        this.is_shield = is_shield;
    }

    public Boolean getConnect_from_dig() {
        return connect_from_dig;
    }

    public void setConnect_from_dig(Boolean connect_from_dig) {
        this.connect_from_dig = connect_from_dig;
    }

    public Boolean getIs_hotspot() {
        return is_hotspot;
    }

    public void setIs_hotspot(Boolean is_hotspot) {
        this.is_hotspot = is_hotspot;
    }

    public String getNormal_icon_url() {
        return normal_icon_url;
    }

    public void setNormal_icon_url(String normal_icon_url) {
        this.normal_icon_url = normal_icon_url;
    }

    public String getSmall_icon_url() {
        return small_icon_url;
    }

    public void setSmall_icon_url(String small_icon_url) {
        this.small_icon_url = small_icon_url;
    }
}
