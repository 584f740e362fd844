package com.leo.advertisement.util;

import com.android.volley.Response;

/**
 * Answers the current time, in epoch milliseconds as text, on the main thread. No time server is
 * named anywhere, so the device clock answers.
 */
public class TimeRequester {

    public static void requestServerTime(final Response.Listener<String> listener, Response.ErrorListener errorListener) {
        final String now = String.valueOf(System.currentTimeMillis());
        MainThreads.post(new Runnable() {
            @Override
            public void run() {
                listener.onResponse(now);
            }
        });
    }
}
