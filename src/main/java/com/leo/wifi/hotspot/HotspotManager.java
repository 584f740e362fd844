package com.leo.wifi.hotspot;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.leo.wifi.IWifiMonitor;
import com.leo.wifi.WMApplication;
import com.leo.wifi.monitor.WifiMonitorService;
import com.leo.wifi.toolbox.debug.DebugLog;
import com.leo.wifi.utils.ConnectionManager;
import com.leo.wifi.utils.PreferenceUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The personal hotspot: its state as the system reports it (WifiManager, and the
 * WIFI_AP_STATE_CHANGED broadcasts ConnectionManager forwards), its configuration, avatar and
 * connected clients (from the monitor service while a screen is active).
 */
public class HotspotManager implements ConnectionManager.ConnectionListener {
    private static final String TAG = "HotspotManager";
    private static final int WIFI_AP_STATE_ENABLED = 13;
    private static final int WIFI_AP_STATE_DISABLED = 11;
    /** WifiConfiguration.KeyMgmt.WPA2_PSK (hidden) */
    private static final int KEY_MGMT_WPA2_PSK = 4;

    private final WifiManager wifiManager;
    private final List<HotspotListener> listeners = new CopyOnWriteArrayList<HotspotListener>();
    private int apState;
    private IWifiMonitor monitor;
    private boolean active;

    public Bitmap headerBitmap;

    public interface HotspotListener {
        void onClientsUpdated(List<HotspotClientScanResult> clients);

        void onNetworkChanged();
    }

    private final ServiceConnection monitorConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            monitor = IWifiMonitor.Stub.asInterface(service);
            notifyClients();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            monitor = null;
        }
    };

    public HotspotManager(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
        apState = readApState();
        String header = PreferenceUtils.getPreference(WMApplication.getInstance(), "hotspot_header_image", "");
        if (!TextUtils.isEmpty(header)) {
            headerBitmap = BitmapFactory.decodeFile(header);
        }
        ConnectionManager.getInstance().addListener(this);
    }

    /** The system's AP state (10-14); disabled when the system does not tell. */
    private int readApState() {
        try {
            Method method = wifiManager.getClass().getMethod("getWifiApState");
            int state = (Integer) method.invoke(wifiManager);
            if (state >= 10 && state <= 14) {
                return state;
            }
        } catch (Exception e) {
            DebugLog.error(TAG, "getWifiApState: " + e);
        }
        return WIFI_AP_STATE_DISABLED;
    }

    public void refresh() {
        apState = readApState();
        notifyNetworkChanged();
    }

    public int getApState() {
        return apState;
    }

    public boolean isHotspotEnabled() {
        return apState == WIFI_AP_STATE_ENABLED;
    }

    /**
     * Asks the system to start or stop the hotspot (Wi-Fi is turned off first when starting). The
     * state changes when the system reports it.
     */
    public boolean setHotspotEnabled(boolean enabled) {
        if (enabled && wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(false);
        }
        try {
            Method method = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            return (Boolean) method.invoke(wifiManager, getWifiConfiguration(), enabled);
        } catch (NoSuchMethodException e) {
            // where it is gone (SDK 35 has no setWifiApEnabled): the hidden startSoftAp / stopSoftAp
            try {
                return (Boolean) (enabled
                        ? wifiManager.getClass().getMethod("startSoftAp", WifiConfiguration.class).invoke(wifiManager, getWifiConfiguration())
                        : wifiManager.getClass().getMethod("stopSoftAp").invoke(wifiManager));
            } catch (Exception e2) {
                DebugLog.error(TAG, "startSoftAp/stopSoftAp: " + e2);
                return false;
            }
        } catch (Exception e) {
            DebugLog.error(TAG, "setWifiApEnabled: " + e);
            return false;
        }
    }

    public WifiConfiguration getWifiConfiguration() {
        return wifiManager.getWifiApConfiguration();
    }

    public HotspotConfig getConfig() {
        HotspotConfig config = new HotspotConfig();
        WifiConfiguration ap = getWifiConfiguration();
        config.securityType = 1;
        if (ap != null) {
            config.ssid = ap.SSID;
            config.bssid = ap.BSSID;
            config.password = ap.preSharedKey;
            if (ap.allowedKeyManagement.get(KEY_MGMT_WPA2_PSK)
                    || ap.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
                config.securityType = 3;
            }
        }
        if (TextUtils.isEmpty(config.bssid)) {
            WifiInfo info = wifiManager.getConnectionInfo();
            config.bssid = info != null ? info.getMacAddress() : null;
        }
        String header = PreferenceUtils.getPreference(WMApplication.getInstance(), "hotspot_header_image", "");
        config.headerImage = TextUtils.isEmpty(header) ? null : header;
        String headerId = PreferenceUtils.getPreference(WMApplication.getInstance(), "hotspot_header_id", "");
        config.headerId = TextUtils.isEmpty(headerId) ? null : headerId;
        return config;
    }

    public HotspotConfig getCurrentHotspot() {
        return getConfig();
    }

    public WifiConfiguration buildConfiguration(WifiConfiguration config, boolean secure, String ssid, String password) {
        if (config == null) {
            config = new WifiConfiguration();
        }
        config.SSID = ssid;
        config.allowedKeyManagement.clear();
        if (secure) {
            config.allowedKeyManagement.set(KEY_MGMT_WPA2_PSK);
            config.preSharedKey = password;
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.preSharedKey = null;
        }
        return config;
    }

    public boolean updateConfiguration(WifiConfiguration config) {
        return wifiManager.setWifiApConfiguration(config);
    }

    /** While active, the clients come from the monitor service. */
    public void setActive(boolean active) {
        if (this.active == active) {
            return;
        }
        this.active = active;
        Context context = WMApplication.getInstance();
        if (active) {
            context.bindService(new Intent(context, WifiMonitorService.class), monitorConnection, Context.BIND_AUTO_CREATE);
        } else {
            context.unbindService(monitorConnection);
            monitor = null;
        }
    }

    public List<HotspotClientScanResult> getClients() {
        if (monitor != null) {
            try {
                return monitor.getConnectedClients();
            } catch (RemoteException e) {
                DebugLog.error(TAG, "getConnectedClients: " + e);
            }
        }
        return new ArrayList<HotspotClientScanResult>();
    }

    public void setHeaderId(String id) {
        PreferenceUtils.putPreference(WMApplication.getInstance(), "hotspot_header_id", id);
    }

    public void setHeaderBitmap(String path) {
        headerBitmap = BitmapFactory.decodeFile(path);
        PreferenceUtils.putPreference(WMApplication.getInstance(), "hotspot_header_image", path);
    }

    public void addListener(HotspotListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(HotspotListener listener) {
        listeners.remove(listener);
    }

    private void notifyNetworkChanged() {
        for (HotspotListener listener : listeners) {
            listener.onNetworkChanged();
        }
    }

    private void notifyClients() {
        List<HotspotClientScanResult> clients = getClients();
        for (HotspotListener listener : listeners) {
            listener.onClientsUpdated(clients);
        }
    }

    @Override
    public void onConnectionChanged(int event, WifiInfo wifiInfo) {
    }

    @Override
    public void onWifiStateChanged(int state) {
    }

    /** 10-14: the system's new AP state; 1000: the clients changed. */
    @Override
    public void onWifiApStateChanged(int event) {
        if (event >= 10 && event <= 14) {
            apState = event;
            notifyNetworkChanged();
        } else if (event == 1000) {
            notifyClients();
        }
    }
}
