/*
 * Runnable that checks whether a URL answers with HTTP 200 and reports the outcome through a
 * UrlCheckCallback. It blocks the thread that runs it for up to five connection attempts, and a
 * null callback leaves only the log output.
 */
package com.leo.push.util;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Probes a URL up to 5 times. It reports onUrlAvailable once on the first HTTP 200, otherwise
 * onUrlUnavailable after all attempts.
 */
final class UrlChecker implements Runnable {
    final String url;
    final UrlCheckCallback callback;
    
    UrlChecker(String url, UrlCheckCallback callback) {
        this.url = url;
        this.callback = callback;
    }
    
    @Override
    public final void run() {
        int tryTimes = 0;
        HttpURLConnection conn = null;
        // Starts as a non-200 value, so the attempt limit running out without any response still
        // ends in onUrlUnavailable.
        int state = HttpURLConnection.HTTP_NOT_FOUND;
        while (tryTimes < 5) {
            try {
                URL u = new URL(url);
                conn = (HttpURLConnection) u.openConnection();
                // A 10-second connect timeout bounds how long an unreachable host can block each
                // attempt.
                conn.setConnectTimeout(10000);
                state = conn.getResponseCode();
                PushLog.logDebug("URLChecker", "try " + tryTimes + " times, state = " + state);
                if (state == HttpURLConnection.HTTP_OK) {
                    if (callback != null) {
                        PushLog.logDebug("URLChecker", url + "  reachable");
                        callback.onUrlAvailable();
                    }
                    break;
                } else {
                    // A non-200 response retries at once, without the 100 ms pause that an
                    // exception gets.
                    ++tryTimes;
                    continue;
                }
            } catch (Exception e) {
                ++tryTimes;
                PushLog.logDebug("URLChecker", "url unavailable, try " + tryTimes + " times");
                try {
                    // This is a short pause between failed attempts; an interrupt only ends the
                    // pause early and the loop carries on.
                    Thread.sleep(100);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        }

        if (conn != null) {
            conn.disconnect();
        }

        // This runs whether the loop ended by break or by using up its attempts, so the state
        // check keeps a success from also reporting unavailable.
        if (state != HttpURLConnection.HTTP_OK && callback != null) {
            PushLog.logDebug("URLChecker", "url unavailable");
            callback.onUrlUnavailable();
        }
    }
}
