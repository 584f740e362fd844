package com.leo.wifi.wificonsole;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.leo.wifi.WMApplication;
import com.leo.wifi.toolbox.debug.DebugLog;
import com.leo.wifi.wificonsole.fetcher.APInfo;

import java.util.List;

/**
 * A scanned AP and what this device knows about connecting to it: its saved network id, whether
 * it is connected, its signal.
 */
public class ApConnection {
    public APInfo apInfo;
    /** Saved network id, -1 when the system has none for this AP. */
    public int networkId = -1;
    /** 0-3 */
    public int signalLevel;
    /** 0-100 */
    public int signalPercent;
    /** 0-100, the same measure as signalPercent. */
    public int signalStrength;
    /** This AP as a table row, set while it is the connected AP. */
    public com.leo.wifi.dao.WifiInfo wifiInfo;

    private int knownNetworkId = -1;
    private boolean known;
    private boolean connected;
    private boolean connecting;
    private boolean connectFailed;
    private boolean riskIgnored;

    public ApConnection(APInfo apInfo) {
        setApInfo(apInfo);
    }

    public void setApInfo(APInfo apInfo) {
        this.apInfo = apInfo;
        if (apInfo != null && apInfo.level != 0) {
            setRssi(apInfo.level);
        }
    }

    public void setRssi(int rssi) {
        if (apInfo != null) {
            apInfo.level = rssi;
        }
        signalLevel = WifiManager.calculateSignalLevel(rssi, 4);
        signalPercent = WifiManager.calculateSignalLevel(rssi, 100);
        signalStrength = signalPercent;
    }

    private static WifiManager wifiManager() {
        return (WifiManager) WMApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
    }

    public int getNetworkId() {
        return networkId;
    }

    public void setNetworkId(int networkId) {
        this.networkId = networkId;
    }

    /** The AP was learnt through a dig; a rescan makes a new ApConnection that keeps this mark. */
    public void setKnownNetworkId(int networkId) {
        this.knownNetworkId = networkId;
        this.known = true;
    }

    public boolean isKnown() {
        return known || isDug();
    }

    /** The server gave this AP's password. */
    public boolean isDug() {
        return apInfo != null && !TextUtils.isEmpty(apInfo.password);
    }

    public boolean isSaved() {
        return networkId > -1;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
        if (connected) {
            connecting = false;
            connectFailed = false;
            wifiInfo = toWifiInfoEntity();
        } else {
            wifiInfo = null;
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public void markConnectFailed() {
        connectFailed = true;
        connecting = false;
    }

    /** Forgets what a dig or an earlier attempt taught about this AP. */
    public void reset() {
        known = false;
        knownNetworkId = -1;
        connecting = false;
        connectFailed = false;
        if (apInfo != null) {
            apInfo.password = null;
        }
    }

    public void ignoreRisk() {
        riskIgnored = true;
    }

    /**
     * Connects through the saved network, or saves one first (open AP, or a dug password).
     *
     * @param disableOthers let the system use only this network for now
     */
    public void connect(boolean disableOthers) {
        WifiManager wm = wifiManager();
        int id = networkId > -1 ? networkId : knownNetworkId;
        if (id <= -1 && apInfo != null) {
            id = WifiUtils.addWifiNetwork(wm, WifiConfigHelper.getSecurity(apInfo), apInfo.password, apInfo.ssid);
        }
        DebugLog.log("ApConnection", "connect " + this + ", id = " + id);
        if (id > -1) {
            networkId = id;
            connecting = wm.enableNetwork(id, disableOthers);
            wm.reconnect();
            WifiController.getInstance().setCurrentAp(this);
        } else {
            markConnectFailed();
        }
    }

    /** Leaves the AP if the system is connected to it now; else only its own state changes. */
    public void disconnect() {
        WifiManager wm = wifiManager();
        WifiInfo info = wm.getConnectionInfo();
        if (connected && networkId > -1 && info != null && info.getNetworkId() == networkId) {
            wm.disconnect();
        }
        connected = false;
        connecting = false;
        wifiInfo = null;
    }

    public void forget() {
        WifiManager wm = wifiManager();
        if (networkId > -1) {
            wm.removeNetwork(networkId);
            wm.saveConfiguration();
        }
        networkId = -1;
        connected = false;
        connecting = false;
        reset();
        WifiController.getInstance().removeKnownAp(this);
    }

    /** The saved network's status: 0 current, 2 enabled (both auto connect), 1 disabled or none. */
    public int getAutoConnectMode() {
        List<WifiConfiguration> configs = wifiManager().getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                if (config.networkId == networkId && networkId > -1) {
                    return config.status;
                }
            }
        }
        return WifiConfiguration.Status.DISABLED;
    }

    public void enableAutoConnect() {
        if (networkId > -1) {
            wifiManager().enableNetwork(networkId, false);
        }
    }

    public void disableAutoConnect() {
        if (networkId > -1) {
            wifiManager().disableNetwork(networkId);
        }
    }

    public com.leo.wifi.dao.WifiInfo toWifiInfoEntity() {
        com.leo.wifi.dao.WifiInfo info = apInfo != null ? apInfo.toWifiInfoEntity() : new com.leo.wifi.dao.WifiInfo();
        info.setNetwork_id(networkId);
        return info;
    }

    @Override
    public String toString() {
        return "ApConnection{" + apInfo + ", networkId=" + networkId + ", connected=" + connected
                + ", connecting=" + connecting + ", failed=" + connectFailed + ", known=" + isKnown()
                + ", riskIgnored=" + riskIgnored + ", signal=" + signalPercent + "}";
    }
}
