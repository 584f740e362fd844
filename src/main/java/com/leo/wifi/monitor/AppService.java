package com.leo.wifi.monitor;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.leo.advertisement.util.Logger;
import com.leo.commonadimpl.ScreenEventDispatcher;
import com.leo.wifi.toolbox.debug.DebugLog;

public class AppService extends Service {

    private ScreenReceiver screenReceiver;
    private int delayMillis = 3000;
    private Handler handler;
    private Runnable stopDetectRunnable = new Runnable() {
        @Override
        public void run() {
            AppDetector.getInstance(getApplicationContext()).stopDetect();
        }
    };

    private Runnable startDetectRunnable = new Runnable() {
        @Override
        public void run() {
            AppDetector.getInstance(getApplicationContext()).startDetect();
        }
    };

    public AppService() {
    }

    @Override public IBinder onBind(Intent intent) {
        DebugLog.traceBegin();
        return null;
    }

    @Override public void onCreate() {
        DebugLog.traceBegin();

        AppDetector.getInstance(getApplicationContext()).startDetect();

        handler = new Handler();
        // 监听系统屏幕的广播
        screenReceiver = new ScreenReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenReceiver, filter);
        DebugLog.traceEnd();
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.log("AppService", "onStartCommand");

        return START_STICKY;
    }

    @Override public void onDestroy() {
        super.onDestroy();

        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
    }

    private class ScreenReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            DebugLog.log("AppService", "CustormReceiver onReceive = " + action);
            if (TextUtils.equals(action, Intent.ACTION_SCREEN_OFF)) {
                //开启息屏倒计时。
                handler.removeCallbacks(startDetectRunnable);
                handler.postDelayed(stopDetectRunnable, delayMillis);
            } else if (TextUtils.equals(action, Intent.ACTION_SCREEN_ON)) {
                handler.removeCallbacks(stopDetectRunnable);
                handler.postDelayed(startDetectRunnable, delayMillis);
            }

            dispatchSystemEvent(context, intent);

        }
    }

    /* 分发屏幕事件：亮屏，解锁等*/
    private void dispatchSystemEvent(Context context, Intent intent) {
        if (intent != null) {
            Logger.log("native ad", "get action in system event receiver");
            ScreenEventDispatcher.dispatch(context,intent);
        }
    }
}
