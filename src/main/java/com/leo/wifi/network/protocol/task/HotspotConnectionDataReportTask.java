/*
 * Uploads a hotspot connection record. The constructor serializes the record to JSON, encrypts it
 * with AesUtils using a key string from JniHelper, and stores the hex result. getBody2 sends that
 * result as a text/plain POST to the connectionLog path. The JSON reply is parsed with Gson into a
 * HotspotConnectionReportResult.
 */
package com.leo.wifi.network.protocol.task;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.leo.wifi.network.httpengine.HttpAsyncTask;
import com.leo.wifi.network.httpengine.HttpCallback;
import com.leo.wifi.network.httpengine.HttpResult;
import com.leo.wifi.network.httpengine.UrlBuilder;
import com.leo.wifi.network.httpengine.UrlBuilder.UrlBuildException;
import com.leo.wifi.network.protocol.data.HotspotConnectionData;
import com.leo.wifi.network.protocol.data.HotspotConnectionReportResult;
import com.leo.wifi.toolbox.debug.DebugLog;
import com.leo.wifi.toolbox.jni.JniHelper;
import com.leo.wifi.utils.AesUtils;

public class HotspotConnectionDataReportTask extends HttpAsyncTask {

    /**
     * Hex ciphertext fixed at construction. The data object is not read again, so later changes to
     * it are not sent.
     */
    private String body;
    public HotspotConnectionDataReportTask(HttpCallback<HotspotConnectionReportResult> httpCallback, HotspotConnectionData data) {
        super(httpCallback);
        Gson gson = new Gson();
        String bodyString = gson.toJson(data);
        DebugLog.debug("HotspotConnectionDataReportTask", "body = " + bodyString);
        // The key handed to AesUtils is what JniHelper.encrypt returns for this same JSON text, so
        // it is computed per payload.
        String keyString = new JniHelper().encrypt(bodyString);
        body = AesUtils.encryptToHex(bodyString, keyString);
    }

    @Override
    protected int getMethod() {
        return Request.Method.POST;
    }

    @Override
    public String getBodyContentType2() {
        // Plain text because the body is a hex string, not JSON or form fields.
        return "text/plain";
    }

    @Override
    protected String getUrl() {
        UrlBuilder builder = new UrlBuilder();
        UrlBuilder buildTmp = builder
                .setHost(getBaseUrl())
                .setUri("wifi/v1/hotspot/connectionLog")
                .build();

        String result = null;
        try {
            result = buildTmp.buildUrl();
        } catch (UrlBuildException e) {
            DebugLog.logException("HotspotConnectionDataReportTask", "upload hotspot url exception!!!!", e);
        }
        DebugLog.debug("HotspotConnectionDataReportTask", "upload hotspot url = " + result);
        return result;
    }

    @Override
    protected HttpResult parseResponse(String response) {
        return parseHotspotConnectionReport(response);
    }

    /**
     * Malformed JSON yields null after logging, and that null is still passed to onSuccess.
     */
    protected HotspotConnectionReportResult parseHotspotConnectionReport(String json) {
        HotspotConnectionReportResult result = null;
        try {
            Gson gson = new Gson();
            result = gson.fromJson(json, HotspotConnectionReportResult.class);
        } catch (Exception e) {
            DebugLog.error("HotspotConnectionDataReportTask", e.toString());
        }
        return result;
    }

    @Override
    protected byte[] getBody2() {
        // body is set in the constructor, so this returns null only if encryptToHex returned null.
        // In that case Volley's params body is used, and it is null here.
        return body != null ? body.getBytes() : null;
    }
}
