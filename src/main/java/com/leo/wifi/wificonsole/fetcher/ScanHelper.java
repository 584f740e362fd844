package com.leo.wifi.wificonsole.fetcher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.leo.wifi.toolbox.debug.DebugLog;
import com.leo.wifi.wificonsole.WifiController;
import com.leo.wifi.wificonsole.WifiUtils;

/**
 * Rescans for APs every 30 s while no Wi-Fi is connected (WifiController stops it on connect).
 */
public class ScanHelper {
    private static final long PERIOD_MS = 30 * 1000;
    private static volatile ScanHelper instance;

    private Context context;
    private Handler handler;
    private boolean running;

    private final Runnable scanTask = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            if (WifiUtils.isWifiEnabled2()) {
                WifiController.getInstance().refresh(true);
            }
            handler.postDelayed(this, PERIOD_MS);
        }
    };

    public static ScanHelper getInstance() {
        if (instance == null) {
            synchronized (ScanHelper.class) {
                if (instance == null) {
                    instance = new ScanHelper();
                }
            }
        }
        return instance;
    }

    /**
     * @param handler where the scans run; null for the main thread
     */
    public void init(Context context, Handler handler) {
        this.context = context.getApplicationContext();
        this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
    }

    public void startPeriodicScan() {
        DebugLog.log("ScanHelper", "startPeriodicScan");
        if (handler == null || running) {
            return;
        }
        running = true;
        handler.postDelayed(scanTask, PERIOD_MS);
    }

    public void stopScan() {
        DebugLog.log("ScanHelper", "stopScan");
        running = false;
        if (handler != null) {
            handler.removeCallbacks(scanTask);
        }
    }
}
