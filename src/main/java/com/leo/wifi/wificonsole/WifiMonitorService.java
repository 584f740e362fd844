/*
 * A started service that cannot be bound and does its only work at creation: if the
 * wifi_auto_sleep preference is true (false when unset), it restarts AutoSleepManager.
 * onStartCommand only logs and returns START_STICKY, so the system re-creates the service after
 * killing it and runs that check again.
 */
package com.leo.wifi.wificonsole;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.leo.wifi.WMApplication;
import com.leo.wifi.toolbox.debug.Logger;
import com.leo.wifi.utils.AutoSleepManager;
import com.leo.wifi.utils.SharedPrefsUtils;

public class WifiMonitorService extends Service {

    private void checkAutoSleep() {
        Logger.enter();
        // Calls stop before start, so an enabled auto-sleep is restarted rather than only started.
        if (SharedPrefsUtils.getBoolean(WMApplication.getContext(), "wifi_auto_sleep", Boolean.valueOf(false)).booleanValue()) {
            AutoSleepManager.stop();
            AutoSleepManager.start();
        }
    }

    public static void start(Context context) {
        Intent i = new Intent(context, WifiMonitorService.class);
        context.startService(i);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Logger.enter();
        super.onCreate();
        checkAutoSleep();
        Logger.exit();
    }

    @Override
    public void onDestroy() {
        Logger.enter();
        super.onDestroy();
        Logger.exit();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug("WifiMonitorService", "onStartCommand, intent = " + intent);

        return START_STICKY;
    }
}
