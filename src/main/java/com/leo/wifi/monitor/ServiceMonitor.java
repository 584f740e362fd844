package com.leo.wifi.monitor;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.leo.wifi.WMApplication;
import com.leo.wifi.toolbox.debug.DebugLog;
import com.leo.wifi.ui.floatwindow.FloatWindowService;
import com.leo.wifi.utils.AppUtils;
import com.leo.wifi.utils.PreferenceUtils;
import com.leo.wifi.utils.Utility;

/**
 * 定时检查常驻服务是否存活，挂掉则重新启动
 */

public class ServiceMonitor implements Monitor {

    private final int checkMessage = 1;
    private final int checkDelayMillis = 4000;
    private final int restartDelayMillis = 1000;
    private Handler handler;
    private Context context;

    public ServiceMonitor(Context context) {
        handler = new Handler(new Handler.Callback() {
            @Override public boolean handleMessage(Message msg) {
                DebugLog.log("ServiceMonitor", "handleMessage what = " + msg.what);
                boolean handled = true;
                switch (msg.what) {
                    case checkMessage:
                        checkServices();
                        handler.sendEmptyMessageDelayed(checkMessage, checkDelayMillis);
                        break;
                    default:
                        handled = false;
                        break;
                }
                return handled;
            }
        });
        this.context = context;
    }

    @Override public void start() {
        handler.sendEmptyMessageDelayed(checkMessage, checkDelayMillis);
    }

    @Override public int handleStartCommand(Intent intent, int flags, int startId) {
        return 0;
    }

    @Override public void handleTaskRemoved(Intent rootIntent) {
        handler.removeMessages(checkMessage);
        handler.sendEmptyMessageDelayed(checkMessage, restartDelayMillis);
    }

    @Override public void stop() {
        handler.removeMessages(checkMessage);
    }


    private void checkServices() {
        boolean isTurnOn = PreferenceUtils.getPreference(WMApplication.getInstance(), "add_desktop_float_window", false);
        boolean batteryLockerEnable = PreferenceUtils.getPreference(WMApplication.getInstance(), "battery_locker_enable", true);
        if (isTurnOn && !AppUtils.isServiceRunning(context, "com.leo.wifi.ui.floatwindow.FloatWindowService")) {
            DebugLog.log("ServiceMonitor", "find FloatWindowService dead, restart");
            Utility.startServiceByClass(WMApplication.getInstance(), FloatWindowService.class);
        } else if (batteryLockerEnable && !AppUtils.isServiceRunning(context, AppService.class.getName())) {
            DebugLog.log("ServiceMonitor", "find AppService dead " + AppService.class.getName());
            Utility.startServiceByClass(context, AppService.class);
        }
    }
}
