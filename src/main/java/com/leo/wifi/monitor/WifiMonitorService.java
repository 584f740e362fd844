package com.leo.wifi.monitor;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.leo.wifi.WMApplication;
import com.leo.wifi.hotspot.HotspotClientScanResult;
import com.leo.wifi.toolbox.debug.DebugLog;
import com.leo.wifi.toolbox.ubc.UbcEventReporter;
import com.leo.wifi.utils.AutoSleepUtils;
import com.leo.wifi.utils.PreferenceUtils;

import java.util.HashMap;
import java.util.List;

public class WifiMonitorService extends Service {

    private HashMap<String, Monitor> monitors;

    private com.leo.wifi.IWifiMonitor.Stub binder = new com.leo.wifi.IWifiMonitor.Stub() {

        @Override public List<HotspotClientScanResult> getConnectedClients()
                throws RemoteException {
            List<HotspotClientScanResult> connected = null;
            if (monitors != null) {
                WifiMonitor wifiMonitor = (WifiMonitor) monitors.get("WifiMonitor");
                connected = wifiMonitor.getConnectedClients();
            }
            return connected;
        }
    };

    public static void start(Context context) {
        context.startService(new Intent(context, WifiMonitorService.class));
    }

    @Override public IBinder onBind(Intent intent) {
        DebugLog.traceBegin();
        return binder;
    }

    @Override public boolean onUnbind(Intent intent) {
        Log.i("WifiMonitorService", "onUnbind() called");
        return true;
    }

    @Override public void onCreate() {
        DebugLog.traceBegin();
        super.onCreate();

        Notification notify = new Notification();
        notify.priority = Notification.PRIORITY_MIN;
        startForeground(Integer.MAX_VALUE, notify);
        WatcherService.startWatcher(WMApplication.getInstance());
        checkAutoSleep();
        createMonitors();
        if (monitors != null) {
            for (Monitor monitor : monitors.values()) {
                monitor.start();
            }
        }
        recordStartTime();
        DebugLog.traceEnd();
    }

    private void createMonitors() {
        monitors = new HashMap<String, Monitor>();
        monitors.put("ServiceMonitor", new ServiceMonitor(getApplicationContext()));
        monitors.put("WifiMonitor", new WifiMonitor(getApplicationContext()));
    }

    private void recordStartTime() {
        long currTime = System.currentTimeMillis();
        long lastTime =
                PreferenceUtils.getPreference(WifiMonitorService.this, "wifi_monitor_service_start_time", 0L);
        PreferenceUtils.putPreference(WifiMonitorService.this, "wifi_monitor_service_start_time", currTime);
        if (lastTime != 0) {
            int interval = (int) ((currTime - lastTime) / (1000 * 60 * 60));
            DebugLog.log("WifiMonitorService", "start time interval = " + interval);
            UbcEventReporter.onEventPopupShown(interval);
        }
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.log("WifiMonitorService", "onMonitorServiceStartCommand, intent = " + intent);
        if (monitors != null) {
            for (Monitor monitor : monitors.values()) {
                monitor.handleStartCommand(intent, flags, startId);
            }
        }
        return START_STICKY;
    }

    @Override public void onDestroy() {
        DebugLog.traceBegin();

        stopForeground(true);

        if (monitors != null) {
            for (Monitor monitor : monitors.values()) {
                monitor.stop();
            }
        }

        super.onDestroy();
        DebugLog.traceEnd();
    }

    @Override public void onTaskRemoved(Intent rootIntent) {
        DebugLog.traceBegin();
        if (monitors != null) {
            for (Monitor monitor : monitors.values()) {
                monitor.handleTaskRemoved(rootIntent);
            }
        }
        super.onTaskRemoved(rootIntent);
    }

    private void checkAutoSleep() {
        DebugLog.traceBegin();
        boolean autoSleep = PreferenceUtils.getPreference(WMApplication.getInstance(), "wifi_auto_sleep", false);
        if (autoSleep) {
            AutoSleepUtils.restoreAutoSleepStart();
            AutoSleepUtils.restoreAutoSleepStop();
        }
    }
}
