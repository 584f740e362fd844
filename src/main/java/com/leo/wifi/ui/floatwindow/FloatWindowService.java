/*
 * Unbound background service that wires the float-window parts together: onCreate starts
 * FloatWindowProcessEvent, then starts FloatWindowEventMonitor with this service as its listener.
 * Each status or exception becomes a showDelayed call with a 200 ms delay, and exceptions are also
 * reported by a numeric code. A screen receiver stops processing 3 s after screen-off and restarts
 * it on screen-on; onDestroy removes the window and tears everything down.
 */
package com.leo.wifi.ui.floatwindow;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.leo.wifi.toolbox.debug.DebugLog;
import com.leo.wifi.toolbox.ubc.UbcEventReporter;

public class FloatWindowService extends Service implements FloatWindowEventMonitor.HandleEventListener {

    private FloatWindowEventMonitor eventMonitor;
    private FloatWindowProcessEvent processEvent;

    /**
     * Stops only a running processor, so a repeated screen-off does no extra stop.
     */
    private Runnable hideWindowTask = new Runnable() {
        @Override
        public void run() {
            if (processEvent != null && !processEvent.isStopped()) {
                processEvent.stop();
            }
        }
    };

    private Handler handler;

    private ScreenStateReceiver screenReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.log("FloatWindowService", "onCreate");
        // 初始化变量
        eventMonitor = new FloatWindowEventMonitor();
        // The processor is started before the monitor so its handler exists when the first event
        // calls showDelayed.
        processEvent = new FloatWindowProcessEvent();
        processEvent.start(this);
        //开始监听各个事件
        eventMonitor.setListener(this);
        eventMonitor.startMonitor();

        // Created on the thread running onCreate, the service's main thread, and used by the
        // screen receiver.
        handler = new Handler();
        // 注册锁屏广播接收者
        registerScreenReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.log("FloatWindowService", "onStartCommand");
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.log("FloatWindowService", "onDestroy");
        //先删除window
        FloatWindowHelper.getInstance().removeFloatWindow();
        if (eventMonitor != null) {
            eventMonitor.stopMonitor();
        }
        eventMonitor = null;

        if (processEvent != null) {
            processEvent.stop();
        }
        processEvent = null;
        handler.removeCallbacks(hideWindowTask);
        unregisterScreenReceiver();
    }

    @Override
    public void onStatusChanged(FloatWindowType status) {
        if (status != null && processEvent != null) {
            // The 200 ms delay merges bursts: showDelayed cancels any pending display, so of
            // several events within 200 ms only the last is shown.
            processEvent.showDelayed(status, 200);
        }
    }

    @Override
    public void onExceptionChanged(FloatWindowType exceptionStatus) {
        if (exceptionStatus != null && processEvent != null) {
            processEvent.showDelayed(exceptionStatus, 200);
            reportException(exceptionStatus);
        }
    }

    /**
     * Ping failed, unused check, signal fall and below threshold report codes 1 to 4; other types
     * are not reported.
     */
    private void reportException(FloatWindowType exceptionStatus) {
        if (exceptionStatus != null) {
            String exceptionString = null;
            switch (exceptionStatus) {
                case EXCEPTION_WIFI_SECURITY_PING_FAILED:
                    exceptionString = "1";
                    break;
                case EXCEPTION_WIFI_SECURITY_UNUSE_CHECK:
                    exceptionString = "2";
                    break;
                case EXCEPTION_WIFI_SINGAL_FALL:
                    exceptionString = "3";
                    break;
                case EXCEPTION_WIFI_SINGAL_BELOW_THRESHOLD:
                    exceptionString = "4";
                    break;
                default:
                    break;
            }
            if (exceptionString != null) {
                UbcEventReporter.onEventFloatingMessageExpand(exceptionString);
            }
        }
    }


    // 注册屏幕开锁广播接收者
    private void registerScreenReceiver() {
        screenReceiver = new ScreenStateReceiver();
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenReceiver, filter);
    }

    //注销屏幕开锁广播接收者
    private void unregisterScreenReceiver() {
        if (null != screenReceiver) {
            unregisterReceiver(screenReceiver);
            this.screenReceiver = null;
        }
    }

    /**
     * 屏幕开关锁广播接收者
     */
    private class ScreenStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, Intent.ACTION_SCREEN_OFF)) {
                // A screen-on within 3 s cancels this, so brief screen-offs keep the processor
                // running.
                handler.postDelayed(hideWindowTask, 3000);
            } else if (TextUtils.equals(action, Intent.ACTION_SCREEN_ON)) {
                handler.removeCallbacks(hideWindowTask);
                if (processEvent != null && processEvent.isStopped()) {
                    // Restarting re-runs initState, so the window reflects the current Wi-Fi state
                    // rather than the last event.
                    processEvent.start(FloatWindowService.this);
                }
            }
        }
    }

}
