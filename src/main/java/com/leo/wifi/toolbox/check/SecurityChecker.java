package com.leo.wifi.toolbox.check;

import android.os.Handler;
import android.os.Looper;

import com.leo.wifi.toolbox.debug.DebugLog;
import com.leo.wifi.wificonsole.ApConnection;
import com.leo.wifi.wificonsole.WifiController;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The security check of the connected Wi-Fi. It loads a known page: no answer means no network
 * (errno 1); an answer redirected to another host means the network rewrites traffic (unsafe);
 * else the network is safe. The AP's security level goes along (1 = open network).
 * Step listeners (the check screen) get the step result; process listeners get the verdict.
 */
public class SecurityChecker {
    private static final String TAG = "SecurityChecker";
    private static final String PROBE_URL = "http://www.google.com/";
    private static volatile SecurityChecker instance;

    private final List<ProcessListener> processListeners = new CopyOnWriteArrayList<ProcessListener>();
    private final List<ScanListener> scanListeners = new CopyOnWriteArrayList<ScanListener>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean scanning;

    public interface ProcessListener {
        /**
         * @param result 0 safe, 1 unsafe
         * @param secState the AP's security level (1 open)
         */
        void onProcess(int checkType, int result, int secState);
    }

    public interface ScanListener {
        /**
         * @param errno 0 when the check ran, else it could not (no network)
         */
        void onStepResult(int step, int errno, int percent);
    }

    public static SecurityChecker getInstance() {
        if (instance == null) {
            synchronized (SecurityChecker.class) {
                if (instance == null) {
                    instance = new SecurityChecker();
                }
            }
        }
        return instance;
    }

    public void addListener(ProcessListener listener) {
        if (!processListeners.contains(listener)) {
            processListeners.add(listener);
        }
    }

    public void removeListener(ProcessListener listener) {
        processListeners.remove(listener);
    }

    public void registerListener(ScanListener listener) {
        if (!scanListeners.contains(listener)) {
            scanListeners.add(listener);
        }
    }

    public void unregisterListener(ScanListener listener) {
        scanListeners.remove(listener);
    }

    public void startScan() {
        if (scanning) {
            return;
        }
        scanning = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int errno = 0;
                int result = 0;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(PROBE_URL).openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    connection.setInstanceFollowRedirects(true);
                    int code = connection.getResponseCode();
                    String host = connection.getURL().getHost();
                    connection.disconnect();
                    if (code >= 500) {
                        errno = 1;
                    } else if (!new URL(PROBE_URL).getHost().equalsIgnoreCase(host) || code >= 300) {
                        result = 1;
                    }
                } catch (IOException e) {
                    DebugLog.error(TAG, "probe failed: " + e);
                    errno = 1;
                }
                ApConnection ap = WifiController.getInstance().getCurrentAp();
                int secState = ap != null && ap.apInfo != null ? ap.apInfo.sec_level : 0;
                DebugLog.log(TAG, "errno = " + errno + ", result = " + result + ", secState = " + secState);
                report(errno, result, secState);
            }
        }, TAG).start();
    }

    private void report(final int errno, final int result, final int secState) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                scanning = false;
                for (ScanListener listener : scanListeners) {
                    listener.onStepResult(0, errno, 100);
                }
                if (errno == 0) {
                    for (ProcessListener listener : processListeners) {
                        listener.onProcess(0, result, secState);
                    }
                }
            }
        });
    }
}
