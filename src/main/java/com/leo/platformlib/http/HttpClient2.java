package com.leo.platformlib.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * The platform's blocking HTTP helper; callers run it off the main thread. The answer goes to the
 * callback on the calling thread: the body of a 2xx answer, else a reason. A timeout of 0 or less
 * means the default of 10 s.
 */
public class HttpClient2 {
    private static final int DEFAULT_TIMEOUT = 10000;

    /**
     * The callers override one of the two dialects; both are called: onResponse and onSuccess with
     * the body, onFailure and onRequestError with the reason.
     */
    public static abstract class ResponseCallback {
        public void onResponse(byte[] response) {
        }

        public void onSuccess(byte[] data) {
        }

        public void onFailure(String error) {
        }

        public void onRequestError(String error) {
        }
    }

    public static void post(String method, String url, int timeoutMs, Map<String, String> headers,
                            byte[] body, ResponseCallback callback) {
        request(method, url, timeoutMs, headers, body, callback);
    }

    public static void request(String method, String url, int timeoutMs, Map<String, String> headers,
                               byte[] body, ResponseCallback callback) {
        byte[] data;
        String error;
        HttpURLConnection conn = null;
        try {
            int timeout = timeoutMs > 0 ? timeoutMs : DEFAULT_TIMEOUT;
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod(method.toUpperCase());
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            if (body != null && "POST".equalsIgnoreCase(method)) {
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = conn.getResponseCode();
            if (code / 100 == 2) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                InputStream in = conn.getInputStream();
                try {
                    byte[] b = new byte[8192];
                    int n;
                    while ((n = in.read(b)) > 0) {
                        buf.write(b, 0, n);
                    }
                } finally {
                    in.close();
                }
                data = buf.toByteArray();
                error = null;
            } else {
                data = null;
                error = "http status " + code;
            }
        } catch (Exception e) {
            data = null;
            error = e.getClass().getSimpleName() + ": " + e.getMessage();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (callback == null) {
            return;
        }
        if (error == null) {
            callback.onResponse(data);
            callback.onSuccess(data);
        } else {
            callback.onFailure(error);
            callback.onRequestError(error);
        }
    }
}
