package com.leo.wifi.wificonsole.fetcher;

import com.leo.wifi.dao.WifiInfo;
import com.leo.wifi.network.protocol.data.Poster;

/**
 * One access point as scanned here and as exchanged with the server (dig, posters). Field names
 * are the JSON keys.
 */
public class APInfo {
    public String _id;
    public String ssid;
    public String bssid;
    public String capabilities;
    /** 1 open, 2 WEP, 3 WPA/WPA2 PSK, 4 EAP. */
    public int sec_level;
    /** dBm */
    public int level;
    public int frequency;
    /** Filled by the server for dug APs. */
    public String password;
    public boolean is_hotspot;
    public Poster poster;

    public APInfo() {
    }

    public APInfo(android.net.wifi.ScanResult sr) {
        ssid = sr.SSID;
        bssid = sr.BSSID;
        capabilities = sr.capabilities;
        level = sr.level;
        frequency = sr.frequency;
        sec_level = secLevelOf(capabilities);
    }

    public static int secLevelOf(String capabilities) {
        if (capabilities == null) {
            return 1;
        }
        if (capabilities.contains("EAP")) {
            return 4;
        }
        if (capabilities.contains("PSK")) {
            return 3;
        }
        if (capabilities.contains("WEP")) {
            return 2;
        }
        return 1;
    }

    public WifiInfo toWifiInfoEntity() {
        WifiInfo info = new WifiInfo();
        info.setSid(_id);
        info.setSsid(ssid);
        info.setBssid(bssid);
        info.setSec_level(sec_level);
        info.setPassword(password);
        info.setCapabilities(capabilities);
        info.setLevel(level);
        info.setFrequency(frequency);
        info.setIs_hotspot(is_hotspot);
        info.setConnect_conunt(0);
        info.setIs_shield(false);
        if (poster != null) {
            info.setNormal_icon_url(poster.normal);
            info.setSmall_icon_url(poster.small);
        }
        return info;
    }

    @Override
    public String toString() {
        return "APInfo{ssid=" + ssid + ", bssid=" + bssid + ", sec_level=" + sec_level + ", level=" + level
                + ", is_hotspot=" + is_hotspot + ", poster=" + poster + "}";
    }
}
