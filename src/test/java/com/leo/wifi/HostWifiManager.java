package com.leo.wifi;

import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.List;
import java.util.Properties;

/**
 * The host's Wi-Fi: before its first use, the state of stubs/host.properties (Wi-Fi on, connected
 * to a saved network, its scan results and DHCP answer). A test that sets a state itself takes
 * over from the file.
 */
@Implements(WifiManager.class)
public class HostWifiManager extends ShadowWifiManager {

    private boolean hosted;

    private void host() {
        if (hosted) {
            return;
        }
        hosted = true;
        Properties p = HostState.load();
        super.setWifiState(HostState.wifiOn(p) ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED);
        WifiConfiguration saved = new WifiConfiguration();
        saved.SSID = "\"" + p.getProperty("wifi.ssid") + "\"";
        saved.BSSID = p.getProperty("wifi.bssid");
        saved.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        int id = super.addNetwork(saved);
        super.setConnectionInfo(HostState.wifiInfo(p, id));
        super.setDhcpInfo(HostState.dhcp(p));
        super.setScanResults(HostState.scanResults(p));
    }

    @Override
    public void setWifiState(int state) {
        host();
        super.setWifiState(state);
    }

    @Override
    public void setConnectionInfo(WifiInfo info) {
        host();
        super.setConnectionInfo(info);
    }

    @Override
    public void setScanResults(List<ScanResult> results) {
        host();
        super.setScanResults(results);
    }

    @Override
    public void setDhcpInfo(DhcpInfo info) {
        host();
        super.setDhcpInfo(info);
    }

    @Implementation
    @Override
    protected boolean setWifiEnabled(boolean enabled) {
        host();
        return super.setWifiEnabled(enabled);
    }

    @Implementation
    @Override
    protected boolean isWifiEnabled() {
        host();
        return super.isWifiEnabled();
    }

    @Implementation
    @Override
    protected int getWifiState() {
        host();
        return super.getWifiState();
    }

    @Implementation
    @Override
    protected WifiInfo getConnectionInfo() {
        host();
        return super.getConnectionInfo();
    }

    @Implementation
    @Override
    protected List<ScanResult> getScanResults() {
        host();
        return super.getScanResults();
    }

    @Implementation
    @Override
    protected List<WifiConfiguration> getConfiguredNetworks() {
        host();
        return super.getConfiguredNetworks();
    }

    @Implementation
    @Override
    protected int addNetwork(WifiConfiguration config) {
        host();
        return super.addNetwork(config);
    }

    @Implementation
    @Override
    protected DhcpInfo getDhcpInfo() {
        host();
        return super.getDhcpInfo();
    }
}
