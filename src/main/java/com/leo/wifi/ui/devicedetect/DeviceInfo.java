/*
 * Plain holder that pairs a stored Device and its Connection record with the display fields the
 * device screens show.
 */
package com.leo.wifi.ui.devicedetect;

import com.leo.wifi.dao.Connection;
import com.leo.wifi.dao.Device;

public class DeviceInfo {
    public Device device;
    public Connection connection;

    public com.leo.wifi.discovery.DeviceType type;
    public String displayName;
    public String vendor;
    public String ip;
    public int iconRes;
    public int flag;
}
