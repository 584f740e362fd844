package com.leo.wifi.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.leo.wifi.WMApplication;
import com.leo.wifi.dao.HotspotConnection;
import com.leo.wifi.dao.WifiInfo;
import com.leo.wifi.dao.WifiInfoDao;
import com.leo.wifi.hotspot.HotspotClientScanResult;
import com.leo.wifi.toolbox.debug.DebugLog;
import com.leo.wifi.toolbox.location.LocationTracker;
import com.leo.wifi.utils.DatabaseManager;
import com.leo.wifi.utils.DeviceInfo;
import com.leo.wifi.utils.ExceptionUtils;
import com.leo.wifi.utils.PreferenceUtils;
import com.leo.wifi.utils.RequestManager;
import com.leo.wifi.wificonsole.WifiUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class WifiMonitor implements Monitor {

    private final int checkIntervalMillis = 5000;
    private final int scanTimeoutMillis = 1000;
    private Context appContext;
    private WifiChangeReceiver changeReceiver;
    private long openTimeMillis;
    private int maxClientCount;
    private int lastClientCount;
    private long txBytesBaseline;
    private long rxBytesBaseline;
    private List<HotspotClientScanResult> connectedClients;
    private WifiManager wifiManager;
    private Runnable checkRunnable = new Runnable() {
        @Override public void run() {
            if (isHotspotEnabled()) {
                scanClients(true);
                scheduleCheck();
            }
        }
    };

    public WifiMonitor(Context context) {
        appContext = context;
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    @Override public void start() {
        registerReceiver();
    }

    @Override public int handleStartCommand(Intent intent, int flags, int startId) {
        return 0;
    }

    @Override public void handleTaskRemoved(Intent intent) {

    }

    @Override public void stop() {
        unregisterReceiver();
    }

    public void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        changeReceiver = new WifiChangeReceiver();
        appContext.registerReceiver(changeReceiver, filter);
    }

    public void unregisterReceiver() {
        appContext.unregisterReceiver(changeReceiver);
    }

    public List<HotspotClientScanResult> getConnectedClients() {
        return connectedClients;
    }

    private void saveHotspotConnection() {
        DebugLog.traceBegin();

        if (openTimeMillis == 0) {
            DebugLog.log("WifiMonitor", "openAt is wrong");
            return;
        }

        int sec = -1;
        String ssid = "";
        WifiInfoDao wifiInfoDao = DatabaseManager.getInstance().getWifiInfoDao();
        List<WifiInfo> list = wifiInfoDao.queryBuilder()
                .where(WifiInfoDao.Properties.Is_hotspot.eq(true)).list();
        if (list != null && list.size() > 0) {
            WifiInfo info = list.get(0);
            sec = info.getSec_level();
            ssid = info.getSsid();
        }
        HotspotConnection connection = new HotspotConnection();
        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        connection.setBssid(deviceInfo.getWifiMacAddress());
        connection.setSsid(ssid);
        connection.setSec_level(sec);
        connection.setCloseAt(System.currentTimeMillis());
        connection.setOpenAt(openTimeMillis);
        Location location = LocationTracker.getInstance().getLastLocation();
        if (location != null) {
            connection.setLatitude(location.getLatitude());
            connection.setLongitude(location.getLongitude());
        }
        connection.setConnectedNumber(maxClientCount);
        connection.setTrafficRx(TrafficStats.getMobileRxBytes() - rxBytesBaseline);
        connection.setTrafficTx(TrafficStats.getMobileTxBytes() - txBytesBaseline);
        DatabaseManager.getInstance().getHotspotConnectionDao().insert(connection);

        DebugLog.traceEnd();
    }

    private void onHotspotOpened() {
        DebugLog.traceBegin();
        openTimeMillis = System.currentTimeMillis();
        rxBytesBaseline = TrafficStats.getMobileRxBytes();
        txBytesBaseline = TrafficStats.getMobileTxBytes();
        maxClientCount = 0;
        DebugLog.traceEnd();
    }

    private void onHotspotClosed() {
        DebugLog.traceBegin();
        saveHotspotConnection();
        DebugLog.traceEnd();
    }

    private ArrayList<HotspotClientScanResult> scanClients(boolean checkbyPing) {
        return readArpTable(checkbyPing, scanTimeoutMillis);
    }

    private void scheduleCheck() {
        RequestManager.getHandler().removeCallbacks(checkRunnable);
        RequestManager.getHandler().postDelayed(checkRunnable, checkIntervalMillis);
    }

    private void cancelCheck() {
        RequestManager.getHandler().removeCallbacks(checkRunnable);
        if (connectedClients != null) {
            connectedClients.clear();
        }
    }

    private void onApStateChanged(int state) {

        // 13：热点已开启，11：热点已关闭
        if (state == 13) {
            RequestManager.getHandler().removeCallbacks(checkRunnable);
            RequestManager.getHandler().post(checkRunnable);
            onHotspotOpened();
        } else if (state == 11) {
            cancelCheck();
            RequestManager.getHandler().post(new Runnable() {
                @Override public void run() {
                    onHotspotClosed();
                }
            });
        }
    }

    private boolean isHotspotEnabled() {
        boolean enabled = false;
        try {
            Method method = WifiManager.class.getMethod("isWifiApEnabled");
            enabled = (Boolean) method.invoke(wifiManager);
        } catch (SecurityException e) {
            ExceptionUtils.logException(e);
        } catch (NoSuchMethodException e) {
            ExceptionUtils.logException(e);
        } catch (IllegalAccessException e) {
            ExceptionUtils.logException(e);
        } catch (Exception e) {
            ExceptionUtils.logException(e);
        }
        return enabled;
    }

    private void dispatchClients(ArrayList<HotspotClientScanResult> clients) {
        int count = clients != null ? clients.size() : 0;
        if (maxClientCount < count) {
            maxClientCount = count;
        }

        connectedClients = clients;

        if (count != lastClientCount) {
            lastClientCount = count;
            Intent intent = new Intent("com.leo.wifi.notification.AP_DEVICE_CHANGED");
            intent.putExtra("extra_ap_number", lastClientCount);
            appContext.sendBroadcast(intent);
        }
        DebugLog.log("WifiMonitor",
                "dispatchWifiStatusChangedEvent" + ",maxNumber= " + maxClientCount + ",currrentNumber = " + lastClientCount);
    }

    private ArrayList<HotspotClientScanResult> readArpTable(boolean check, int timeout) {
        ArrayList<HotspotClientScanResult> deviceList = null;

        DebugLog.traceBegin();
        BufferedReader reader = null;
        try {
            deviceList = new ArrayList<HotspotClientScanResult>();
            reader = new BufferedReader(new FileReader("/proc/net/arp"));
            String line;
            while ((line = reader.readLine()) != null) {
                DebugLog.log("WifiMonitor", "getClientList = " + line);
                String[] splitted = line.split(" +");
                if (splitted != null && splitted.length >= 4) {
                    // Basic sanity check
                    String mac = splitted[3].trim();
                    String ip = splitted[0].trim();
                    String device = splitted[5].trim();
                    DebugLog.log("WifiMonitor", "mac = " + mac + "," + "ip=" + ip);
                    if (mac.matches("..:..:..:..:..:..")) {
                        boolean isReachable = InetAddress.getByName(ip).isReachable(timeout);
                        DebugLog.log("WifiMonitor", "isReachalbe = " + isReachable);
                        if (check == false || isReachable == true) {
                            HotspotClientScanResult scanResult = new HotspotClientScanResult(ip, mac, device, isReachable);
                            deviceList.add(scanResult);
                        }
                    }
                }
            }
            dispatchClients(deviceList);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ex) {
                DebugLog.error(getClass().toString(), ex.getMessage());
            }
        }

        return deviceList;
    }

    public class WifiChangeReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                return;
            }
            String action = intent.getAction();
            DebugLog.log("WifiMonitor", "EventReceiver getAction = " + intent.toString());
            if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action)) {
                int wifiApState = intent.getIntExtra("wifi_state", 1000);
                onApStateChanged(wifiApState);
            }

            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                if (WifiUtils.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                    NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    if (networkInfo.getType() == (ConnectivityManager.TYPE_WIFI)) {
                        if (networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                            DebugLog.log("WifiMonitor", "wifi_connected");
                            String ssid = WifiUtils.getCurrentSsid();
                            if (!TextUtils.isEmpty(ssid)) {
                                PreferenceUtils.putPreference(WMApplication.getInstance(), "wifi_connect_success_start_time", System.currentTimeMillis());
                                PreferenceUtils.putPreference(WMApplication.getInstance(), "wifi_connect_success_ssid", ssid);
                            }
                        }
                    }
                }
            }
        }
    }
}
