package com.leo.wifi.wificonsole.fetcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.leo.wifi.WMApplication;
import com.leo.wifi.toolbox.debug.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Turns the system's Wi-Fi scan results into APInfo lists for its listeners. An active scan asks
 * the system for a new scan (its results arrive with SCAN_RESULTS_AVAILABLE); a passive one, or
 * an active one the system refuses, hands over the latest results at once.
 */
public class ApScanner {
    private static volatile ApScanner instance;

    private final List<ScanListener> listeners = new CopyOnWriteArrayList<ScanListener>();
    private final WifiManager wifiManager;

    public interface ScanListener {
        void onScanResult(List<APInfo> infos);
    }

    public static ApScanner getInstance() {
        if (instance == null) {
            synchronized (ApScanner.class) {
                if (instance == null) {
                    instance = new ApScanner(WMApplication.getInstance());
                }
            }
        }
        return instance;
    }

    private ApScanner(Context context) {
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                deliver();
            }
        }, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }

    public void addListener(ScanListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ScanListener listener) {
        listeners.remove(listener);
    }

    public void scan(boolean active) {
        if (active && wifiManager.startScan()) {
            return;
        }
        deliver();
    }

    private void deliver() {
        List<APInfo> infos = new ArrayList<APInfo>();
        List<ScanResult> results = wifiManager.getScanResults();
        if (results != null) {
            for (ScanResult sr : results) {
                // Hidden networks have no name to show or to connect by.
                if (!TextUtils.isEmpty(sr.SSID)) {
                    infos.add(new APInfo(sr));
                }
            }
        }
        DebugLog.log("ApScanner", "scan results = " + infos.size());
        for (ScanListener listener : listeners) {
            listener.onScanResult(infos);
        }
    }
}
