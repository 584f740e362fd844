package com.leo.wifi.network.protocol.data;

import com.leo.wifi.dao.HotspotConnection;

import java.util.List;

/**
 * Body of wifi/v1/hotspot/connectionLog: the hotspot sessions stored on this device.
 */
public class HotspotConnectionData {
    public String device_id;
    public List<HotspotConnection> infos;
}
