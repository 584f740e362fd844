/*
 * Handles three broadcasts. Boot completion shows the toolbox notification and refreshes the Wi-Fi
 * controller on AppExecutor. The auto-sleep start action turns Wi-Fi off asynchronously and calls
 * AutoSleepUtils.restoreAutoSleepStart, and the stop action turns it back on and calls
 * restoreAutoSleepStop. Any other action is only logged.
 */
package com.leo.wifi.bootstrp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.leo.wifi.toolbox.AppExecutor;
import com.leo.wifi.toolbox.debug.DebugLog;
import com.leo.wifi.ui.notification.NotificationHelper;
import com.leo.wifi.utils.AutoSleepUtils;
import com.leo.wifi.wificonsole.WifiController;
import com.leo.wifi.wificonsole.WifiUtils;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        DebugLog.log("BootReceiver", "onReceive action ="+action);

        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            NotificationHelper.showToolbox();
            // The refresh runs on AppExecutor rather than on the receiver's thread, so onReceive
            // returns straight after posting it.
            AppExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    WifiController.getInstance().refresh(true);
                }
            });
        }else if ("com.leo.wifi.notification.AUTO_SLEEP_START".equals(action)){
            WifiUtils.enableWifiAsync(false, null);
            AutoSleepUtils.restoreAutoSleepStart();
        }else if ("com.leo.wifi.notification.AUTO_SLEEP_STOP".equals(action)){
            WifiUtils.enableWifiAsync(true, null);
            AutoSleepUtils.restoreAutoSleepStop();
        }
    }
}
