package com.leo.wifi.toolbox;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's threads: a pool for background work, a separate pool for network work (so slow
 * requests do not hold up local work), a handler on the main thread, and a handler on one
 * background thread where posted work runs in order.
 */
public final class AppExecutor {

    private static final ExecutorService WORK_POOL = Executors.newCachedThreadPool(factory("app-work"));
    private static final ExecutorService NETWORK_POOL = Executors.newCachedThreadPool(factory("app-network"));

    private static Handler mainHandler;
    private static Handler workHandler;

    private AppExecutor() {
    }

    public static void execute(Runnable r) {
        WORK_POOL.execute(r);
    }

    public static void executeNetwork(Runnable r) {
        NETWORK_POOL.execute(r);
    }

    public static void postToMainThread(Runnable r) {
        getMainHandler().post(r);
    }

    /** The main-thread handler, for work that touches views. */
    public static Handler getHandler() {
        return getMainHandler();
    }

    public static synchronized Handler getMainHandler() {
        if (mainHandler == null || mainHandler.getLooper() != Looper.getMainLooper()) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /** A handler on one background thread; what is posted there runs in order. */
    public static synchronized Handler getWorkHandler() {
        if (workHandler == null || !workHandler.getLooper().getThread().isAlive()) {
            HandlerThread thread = new HandlerThread("app-work-handler");
            thread.start();
            workHandler = new Handler(thread.getLooper());
        }
        return workHandler;
    }

    static ThreadFactory factory(final String name) {
        return new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name + "-" + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        };
    }
}
