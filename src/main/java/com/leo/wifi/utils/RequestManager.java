package com.leo.wifi.utils;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.leo.wifi.WMApplication;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds the app's Volley request queue (HTTP tasks and the image loader) and the threads the Wi-Fi
 * console works on: a scheduled executor and a handler on a background thread.
 */
public final class RequestManager {

    private static RequestQueue requestQueue;
    private static Context queueContext;
    private static ScheduledExecutorService executor;
    private static Handler handler;

    private RequestManager() {
    }

    /** The request queue of the current application, created and started on first use. */
    public static synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null || queueContext != WMApplication.getInstance()) {
            if (requestQueue != null) {
                requestQueue.stop();
            }
            queueContext = WMApplication.getInstance();
            requestQueue = Volley.newRequestQueue(queueContext);
        }
        return requestQueue;
    }

    public static RequestQueue getInstance() {
        return getRequestQueue();
    }

    public static synchronized ScheduledExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newScheduledThreadPool(4, new ThreadFactory() {
                private final AtomicInteger count = new AtomicInteger();

                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "request-manager-" + count.incrementAndGet());
                    t.setDaemon(true);
                    return t;
                }
            });
        }
        return executor;
    }

    public static ScheduledExecutorService getScheduledExecutor() {
        return getExecutor();
    }

    /** A handler on a background thread, for periodic checks that block. */
    public static synchronized Handler getHandler() {
        if (handler == null || !handler.getLooper().getThread().isAlive()) {
            HandlerThread thread = new HandlerThread("request-manager-handler");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }
}
