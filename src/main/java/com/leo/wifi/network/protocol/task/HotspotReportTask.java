/*
 * Uploads a hotspot record to the hotspot path. The constructor turns the data into JSON, encrypts
 * that with AesUtils using a key string from JniHelper, and keeps the hex text. getBody2 then
 * sends that text as a text/plain POST. The server's JSON reply becomes a HotspotReportResult
 * through Gson.
 */
package com.leo.wifi.network.protocol.task;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.leo.wifi.network.httpengine.HttpAsyncTask;
import com.leo.wifi.network.httpengine.HttpCallback;
import com.leo.wifi.network.httpengine.HttpResult;
import com.leo.wifi.network.httpengine.UrlBuilder;
import com.leo.wifi.network.httpengine.UrlBuilder.UrlBuildException;
import com.leo.wifi.network.protocol.data.HotspotReportData;
import com.leo.wifi.network.protocol.data.HotspotReportResult;
import com.leo.wifi.toolbox.debug.DebugLog;
import com.leo.wifi.toolbox.jni.JniHelper;
import com.leo.wifi.utils.AesUtils;

public class HotspotReportTask extends HttpAsyncTask {

    /**
     * Hex ciphertext computed once in the constructor. The data passed in is not consulted
     * afterwards.
     */
    private String body;
    public HotspotReportTask(HttpCallback<HotspotReportResult> httpCallback, HotspotReportData data) {
        super(httpCallback);
        Gson gson = new Gson();
        String bodyString = gson.toJson(data);
        DebugLog.debug("HotspotReportTask", "body = " + bodyString);
        // JniHelper.encrypt is given the JSON text itself, and its return value serves as the AES
        // key string for that payload.
        String keyString = new JniHelper().encrypt(bodyString);
        body = AesUtils.encryptToHex(bodyString, keyString);
    }

    @Override
    protected int getMethod() {
        return Request.Method.POST;
    }

    @Override
    public String getBodyContentType2() {
        // The body is hex text rather than JSON or form fields, so Volley's form content type is
        // replaced.
        return "text/plain";
    }

    @Override
    protected String getUrl() {
        UrlBuilder builder = new UrlBuilder();
        UrlBuilder buildTmp = builder
                .setHost(getBaseUrl())
                .setUri("wifi/v1/hotspot")
                .build();

        String result = null;
        try {
            result = buildTmp.buildUrl();
        } catch (UrlBuildException e) {
            DebugLog.logException("HotspotReportTask", "upload hotspot url exception!!!!", e);
        }
        DebugLog.debug("HotspotReportTask", "upload hotspot url = " + result);
        return result;
    }

    @Override
    protected HttpResult parseResponse(String response) {
        return parseHotspotReport(response);
    }

    /**
     * Malformed JSON yields null after logging, and that null is still delivered to onSuccess.
     */
    protected HotspotReportResult parseHotspotReport(String json) {
        HotspotReportResult result = null;
        try {
            Gson gson = new Gson();
            result = gson.fromJson(json, HotspotReportResult.class);
        } catch (Exception e) {
            DebugLog.error("HotspotReportTask", e.toString());
        }
        return result;
    }

    @Override
    protected byte[] getBody2() {
        // Returns null only if encryptToHex produced null, in which case the base falls back to
        // Volley's params body, which is also null here.
        return body != null ? body.getBytes() : null;
    }
}
