/*
 * Singleton holding a bounded queue of up to 100 report endpoints, sent one at a time. A message
 * with what 0 on a main-looper Handler triggers sendNext. sendNext polls one endpoint under LOCK
 * and passes it to send, which makes the HTTP request on a background thread. On success only the
 * URL is logged.
 */
package com.leo.platformlib.business.request.report;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.leo.platformlib.http.HttpClient2;
import com.leo.platformlib.tools.Debug;
import com.leo.platformlib.tools.ThreadHelper;

import java.util.concurrent.ArrayBlockingQueue;

@Deprecated
public class ReportQueue {
    private static final Object LOCK = new Object();
    private static final ReportQueue sInstance = new ReportQueue();
    private static boolean sending = false;
    /**
     * Static handler on the main thread; each message with what 0 sends at most one queued report.
     */
    private static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    sInstance.sendNext();
                    break;
                }
            }
        }
    };
    private ArrayBlockingQueue<ReportCallback.ReportEndpoint> queue = new ArrayBlockingQueue<ReportCallback.ReportEndpoint>(100);

    private ReportQueue() {
    }

    public static ReportQueue getInstance() {
        return sInstance;
    }

    private void sendNext() {
        // The emptiness check runs outside the lock, so poll can still return null, and that case
        // is handled below.
        if (!queue.isEmpty()) {
            synchronized (LOCK) {
                try {
                    ReportCallback.ReportEndpoint request = queue.poll();
                    if (request != null) {
                        send(request);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void send(final ReportCallback.ReportEndpoint report) {
        if (report != null) {
            ThreadHelper.executeInBackground(new Runnable() {
                @Override
                public void run() {
                    if (report != null) {
                        HttpClient2.ResponseCallback callback = new HttpClient2.ResponseCallback() {

                            @Override
                            public void onSuccess(byte[] data) {
                                Debug.d("AD_LOG_PL", "日志上报： " + report.url);
                            }

                            @Override
                            public void onFailure(String logInfo) {
                            }
                        };
                        // The method match is case-sensitive. Only "post" (with its body from
                        // toBytes) and "get" are sent; any other method is skipped with no log.
                        if (report.method.equals("post")) {
                            HttpClient2.request("post", report.url, 0, null, report.toBytes(), callback);
                        } else if (report.method.equals("get")) {
                            HttpClient2.request("get", report.url, 0, null, null, callback);
                        }
                    }
                }
            });
        }
    }

}
