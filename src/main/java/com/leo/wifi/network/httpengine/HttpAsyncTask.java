/*
 * Base class for one-shot HTTP calls. A subclass supplies the URL, the method and a parser.
 * execute wraps them in a Volley StringRequest, queues it, and reports either the parsed result or
 * an ErrorType to the HttpCallback. The anonymous request sends Volley's header, body,
 * content-type and params hooks to getHeaders2, getBody2, getBodyContentType2 and getParams2, and
 * falls back to Volley's defaults when those return null or empty. An optional timeout, set
 * through setTimeout before execute, posts a main-thread runnable that cancels the request and
 * reports ERROR_TIMEOUT. Both response listeners remove that runnable and clear request.
 */
package com.leo.wifi.network.httpengine;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.leo.wifi.AppConfig;
import com.leo.wifi.WMApplication;
import com.leo.wifi.toolbox.debug.DebugLog;
import com.leo.wifi.utils.DeviceInfo;
import com.leo.wifi.utils.RequestManager;

import java.util.HashMap;
import java.util.Map;

public abstract class HttpAsyncTask<T extends HttpResult> {
    private static String TAG = "HttpAsyncTask";

    /**
     * Set by execute and reset to null by either listener, so cancel only acts on a request that
     * is still in flight.
     */
    private Request<?> request = null;
    /**
     * Zero or less means no timeout runnable is posted.
     */
    private int timeoutSeconds = 0;
    private Runnable timeoutTask = null;
    private long startTime = 0;

    private HttpCallback<T> callback = null;

    public HttpAsyncTask(HttpCallback<T> httpCallback) {
        callback = httpCallback;
    }

    public void setTimeout(int seconds) {
        timeoutSeconds = seconds;
    }

    /**
     * @return the full request url; the request is skipped if it's empty
     */
    protected abstract String getUrl();

    /**
     * @return the host used to build request urls with {@link UrlBuilder}
     */
    protected String getBaseUrl() {
        return AppConfig.getApiBaseUrl();
    }

    /**
     * Rewrite this method and return params if it's a post request directly
     */
    protected Map<String, String> getParams2() {
        // A null or empty map makes getParams fall back to Volley's own params. For a POST with no
        // getBody2 body, Volley form-encodes whatever getParams returns.
        return null;
    }


    /**
     * Entries returned here are merged after the device and token headers, so a key with the same
     * name replaces them.
     */
    protected Map<String, String> getHeaders2() {
        return null;
    }

    /**
     * Rewrite this method and return like "application/json" if it's a post request
     */
    protected String getBodyContentType2() {
        return null;
    }

    /**
     * Rewrite this method and return bytes if it's a post request
     */
    protected byte[] getBody2() {
        // Null lets getBody fall back to Volley's default body, which is built from getParams.
        return null;
    }

    /**
     * False stops Volley from serving or storing a cached response for this request.
     */
    protected boolean shouldCache() {
        return true;
    }

    protected abstract int getMethod();

    /**
     * @return parsed data object
     */
    protected abstract T parseResponse(String response);

    /**
     * Returns without any callback when getUrl gives null or empty text, so a subclass whose URL
     * build fails gets neither onSuccess nor onError.
     */
    public final void execute() {
        DebugLog.traceClass(getClass().getName());

        String url = getUrl();
        if (TextUtils.isEmpty(url)) {
            DebugLog.warn(TAG, "Request URL is null!!!");
            return;
        }

        request = new StringRequest(getMethod(), url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // startTime is set right after queuing, so cost measures from then until
                        // delivery.
                        long cost = System.currentTimeMillis() - startTime;
                        DebugLog.debug(TAG, HttpAsyncTask.this.getClass().getName() + "cost = " + cost + "ms, response = " + response );
                        // Drops a pending timeout so it cannot cancel the request and report
                        // ERROR_TIMEOUT after this response.
                        WMApplication.getInstance().removeFromMainThread(timeoutTask);
                        if (callback != null) {
                            // parseResponse may return null on bad data, and that null is still
                            // passed to onSuccess.
                            callback.onSuccess(parseResponse(response));
                        }
                        request = null;
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        long cost = System.currentTimeMillis() - startTime;
                        DebugLog.error(TAG, HttpAsyncTask.this.getClass().getName() + "cost = " + cost + "ms, Error = " + error.toString());
                        WMApplication.getInstance().removeFromMainThread(timeoutTask);
                        if (callback != null) {
                            // Every Volley failure is reported as ERROR_NETWORK. The VolleyError
                            // itself is only logged.
                            callback.onError(HttpCallback.ErrorType.ERROR_NETWORK);
                        }
                        request = null;
                    }
                }
        ) {

            @Override
            public Map<String, String> getHeaders()
                    throws AuthFailureError {
                // A fresh token carrying the current time is generated each time Volley asks for
                // headers.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("device", DeviceInfo.getInstance().getEncryptedDeviceInfo());
                headers.put("token", UrlBuilder.generateToken());

                Map<String, String> userDefineHeaders = getHeaders2();
                if (userDefineHeaders != null && !userDefineHeaders.isEmpty()) {
                    headers.putAll(userDefineHeaders);
                }
                DebugLog.debug(TAG, "header = " + headers.toString());
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                byte[] body = getBody2();

                if (body != null) {
                    DebugLog.debug(TAG, "body = " + new String(body));
                } else {
                    DebugLog.debug(TAG, "body = null");
                    // Volley's default form-encodes getParams(), which routes to getParams2, and
                    // yields null when there are no params.
                    body = super.getBody();
                }
                return body;
            }

            @Override
            public String getBodyContentType() {
                String contentType = getBodyContentType2();

                if (contentType == null) {
                    // Volley's default is form-urlencoded with UTF-8.
                    contentType = super.getBodyContentType();
                }
                return contentType;
            }

            @Override
            public Map<String, String> getParams()
                    throws AuthFailureError {
                Map<String, String> params = getParams2();
                if (params != null && !params.isEmpty()) {
                    DebugLog.debug(TAG, "params = " + params.toString());
                } else {
                    DebugLog.debug(TAG, "params = null");
                    // Volley's base getParams returns null, so an empty map from getParams2 is
                    // treated like no params.
                    params = super.getParams();
                }
                return params;
            }
        };


        // Uses a 6000 ms socket timeout with one retry. With multiplier 1, Volley doubles the
        // retry's timeout to 12000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(6000, 1, 1));

        request.setShouldCache(shouldCache());
        RequestManager.getInstance().add(request);
        startTime = System.currentTimeMillis();

        if (timeoutSeconds > 0) {

            // Created once and reused by later execute calls on the same object.
            if (timeoutTask == null) {
                timeoutTask = new Runnable() {
                    @Override
                    public void run() {
                        cancel();
                        if (callback != null) {
                            callback.onError(HttpCallback.ErrorType.ERROR_TIMEOUT);
                        }
                    }
                };
            }
            // For example, setTimeout(10) posts the runnable for 10000 ms. It calls cancel first,
            // so Volley will not deliver a late response for this request.
            WMApplication.getInstance().postToMainThreadDelayed(timeoutTask, timeoutSeconds * 1000);
        }
    }

    /**
     * Does nothing before execute or after a listener has run, because request is null then. It
     * never calls the callback itself.
     */
    public void cancel() {
        if (request != null && !request.isCanceled()) {
            request.cancel();
        }
    }
}
