package com.leo.wifi.wificonsole;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Samples the device's total traffic once a second while someone listens, and reports the
 * download and upload speed (bytes/s) since the previous sample.
 */
public class TrafficMonitor {
    private static final long INTERVAL_MS = 1000;
    private static volatile TrafficMonitor instance;

    private final List<NetworkStatusListener> listeners = new CopyOnWriteArrayList<NetworkStatusListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long lastRx = -1;
    private long lastTx = -1;
    private long lastTime;
    private boolean running;

    public interface NetworkStatusListener {
        void updateNetrafficSpeed(long download, long upload);
    }

    private final Runnable sampleTask = new Runnable() {
        @Override
        public void run() {
            refresh();
            if (running) {
                handler.postDelayed(this, INTERVAL_MS);
            }
        }
    };

    public static TrafficMonitor getInstance() {
        if (instance == null) {
            synchronized (TrafficMonitor.class) {
                if (instance == null) {
                    instance = new TrafficMonitor();
                }
            }
        }
        return instance;
    }

    public void addListener(NetworkStatusListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        startMonitor();
    }

    public void removeListener(NetworkStatusListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            running = false;
            handler.removeCallbacks(sampleTask);
        }
    }

    public void startMonitor() {
        if (!running) {
            running = true;
            lastRx = -1;
            handler.postDelayed(sampleTask, INTERVAL_MS);
        }
    }

    /** Takes a sample now and reports the speed since the previous one. */
    public void refresh() {
        long rx = TrafficStats.getTotalRxBytes();
        long tx = TrafficStats.getTotalTxBytes();
        long now = System.currentTimeMillis();
        long down = 0;
        long up = 0;
        if (lastRx >= 0 && rx >= lastRx && tx >= lastTx && now > lastTime) {
            down = (rx - lastRx) * 1000 / (now - lastTime);
            up = (tx - lastTx) * 1000 / (now - lastTime);
        }
        lastRx = rx;
        lastTx = tx;
        lastTime = now;
        for (NetworkStatusListener listener : listeners) {
            listener.updateNetrafficSpeed(down, up);
        }
    }
}
