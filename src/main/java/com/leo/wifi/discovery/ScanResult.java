/*
 * Record of one discovered host: its address, hardware address, vendor, display name and category.
 * Only the name can change after construction, through a setter that returns the same object.
 */
package com.leo.wifi.discovery;

public class ScanResult {
    private String deviceName;
    private String hostIp;
    private String mac;
    private String vendor;

    private DeviceType deviceType;

    public ScanResult(String hostIp, String mac, String vendor, String deviceName, DeviceType deviceType) {
        this.hostIp = hostIp;
        this.mac = mac;
        this.vendor = vendor;
        this.deviceName = deviceName;
        this.deviceType = deviceType;
    }

    public String getName() {
        return deviceName;
    }

    /**
     * WifiScanner calls this when a NetBIOS or mDNS name arrives for a host it has already
     * reported, then reports the same object again.
     */
    public ScanResult setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        return this;
    }

    public DeviceType getType() {
        return deviceType;
    }

    public String getIp() {
        return hostIp;
    }

    public String getMac() {
        return mac;
    }

    public String getVendor() {
        return vendor;
    }

    @Override
    public String toString() {
        return "DiscoveryInfo{" +
                "deviceName='" + deviceName + '\'' +
                ", hostIp='" + hostIp + '\'' +
                ", mac='" + mac + '\'' +
                ", vendor='" + vendor + '\'' +
                ", deviceType=" + deviceType +
                '}';
    }
}
