package com.leo.wifi;

import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.List;
import java.util.Properties;

/**
 * The host's Wi-Fi: before its first use, the state of stubs/host.properties (Wi-Fi on, connected
 * to a saved network, its scan results and DHCP answer, the hotspot configuration). A test that
 * sets a state itself takes over from the file. The hotspot starts and stops as the system's does:
 * its state goes through enabling / disabling, each told to the app by WIFI_AP_STATE_CHANGED.
 */
@Implements(WifiManager.class)
public class HostWifiManager extends ShadowWifiManager {

    private boolean hosted;
    private int apState = WifiManager.WIFI_AP_STATE_DISABLED;

    private void host() {
        if (hosted) {
            return;
        }
        hosted = true;
        Properties p = HostState.load();
        super.setWifiState(HostState.wifiOn(p) ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED);
        List<ScanResult> scan = HostState.scanResults(p);
        WifiConfiguration saved = new WifiConfiguration();
        saved.SSID = "\"" + p.getProperty("wifi.ssid") + "\"";
        saved.BSSID = p.getProperty("wifi.bssid");
        // the security of the connected AP's scan entry
        for (ScanResult r : scan) {
            if (r.BSSID.equals(saved.BSSID)) {
                saved.allowedKeyManagement.set(r.capabilities.contains("PSK")
                        ? WifiConfiguration.KeyMgmt.WPA_PSK : WifiConfiguration.KeyMgmt.NONE);
            }
        }
        int id = super.addNetwork(saved);
        super.setConnectionInfo(HostState.wifiInfo(p, id));
        super.setDhcpInfo(HostState.dhcp(p));
        super.setScanResults(scan);
        WifiConfiguration ap = new WifiConfiguration();
        ap.SSID = p.getProperty("hotspot.ssid");
        ap.preSharedKey = p.getProperty("hotspot.password");
        ap.allowedKeyManagement.set(ap.preSharedKey.isEmpty()
                ? WifiConfiguration.KeyMgmt.NONE : WifiConfiguration.KeyMgmt.WPA2_PSK);
        super.setWifiApConfiguration(ap);
    }

    /** The AP state, then the broadcast that tells the app's receivers of it, as the system does. */
    private void apState(int state) {
        apState = state;
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.WIFI_AP_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_AP_STATE, state));
    }

    /** As Android computes it: linear between -100 and -55 dBm. */
    @Implementation
    protected static int calculateSignalLevel(int rssi, int numLevels) {
        if (rssi <= -100) {
            return 0;
        }
        return rssi >= -55 ? numLevels - 1 : (rssi + 100) * (numLevels - 1) / 45;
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

    @Implementation
    @Override
    protected WifiConfiguration getWifiApConfiguration() {
        host();
        return super.getWifiApConfiguration();
    }

    @Implementation
    @Override
    protected boolean setWifiApConfiguration(WifiConfiguration config) {
        host();
        return super.setWifiApConfiguration(config);
    }

    @Implementation
    protected boolean startSoftAp(WifiConfiguration config) {
        apState(WifiManager.WIFI_AP_STATE_ENABLING);
        apState(WifiManager.WIFI_AP_STATE_ENABLED);
        return true;
    }

    @Implementation
    protected boolean stopSoftAp() {
        apState(WifiManager.WIFI_AP_STATE_DISABLING);
        apState(WifiManager.WIFI_AP_STATE_DISABLED);
        return true;
    }

    @Implementation
    protected int getWifiApState() {
        return apState;
    }
}
