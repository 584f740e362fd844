package com.leo.wifi.monitor;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.leo.wifi.toolbox.debug.DebugLog;

public class WatcherService extends Service {

    public static void startWatcher(Context context) {
        Intent service = new Intent(context, WatcherService.class);
        context.startService(service);
    }

    @Override public IBinder onBind(Intent intent) {
        return null;
    }

    @Override public void onCreate() {
        DebugLog.traceBegin();
        super.onCreate();
        Notification notify = new Notification();
        notify.priority = Notification.PRIORITY_MIN;
        startForeground(Integer.MAX_VALUE, notify);
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.log("WatcherService", "onStartCommand, intent = " + intent);
        stopForeground(true);
        stopSelf();
        return START_STICKY;
    }

    @Override public void onDestroy() {
        DebugLog.traceBegin();
        super.onDestroy();
        DebugLog.traceEnd();
    }
}
