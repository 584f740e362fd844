package com.leo.wifi.network.protocol.task;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.leo.wifi.network.httpengine.HttpAsyncTask;
import com.leo.wifi.network.httpengine.HttpCallback;
import com.leo.wifi.network.httpengine.HttpResult;
import com.leo.wifi.network.httpengine.UrlBuilder;
import com.leo.wifi.network.httpengine.UrlBuilder.UrlBuildException;
import com.leo.wifi.network.protocol.data.SpeedUrlStatusUploadData;
import com.leo.wifi.network.protocol.data.SpeedUrlStatusUploadResult;
import com.leo.wifi.toolbox.debug.DebugLog;

public class SpeedUrlStatusUploadTask extends HttpAsyncTask {

    private String body;

    public SpeedUrlStatusUploadTask(HttpCallback<SpeedUrlStatusUploadResult> httpCallback) {
        super(httpCallback);
    }

    public void setStatusData(SpeedUrlStatusUploadData data) {
        body = new Gson().toJson(data);
    }

    @Override
    protected int getMethod() {
        return Request.Method.POST;
    }

    @Override
    public String getBodyContentType2() {
        return "application/json";
    }

    @Override
    protected String getUrl() {
        UrlBuilder builder = new UrlBuilder();
        UrlBuilder buildTmp = builder
                .setHost(getBaseUrl())
                .setUri("wifi/v1/config/dlsstatus")
                .build();

        String result = null;
        try {
            result = buildTmp.buildUrl();
        } catch (UrlBuildException e) {
            DebugLog.logException("SpeedUrlStatusUploadTask", "speed url status url exception!!!!", e);
        }
        DebugLog.debug("SpeedUrlStatusUploadTask", "speed url status url = " + result);
        return result;
    }

    @Override
    protected HttpResult parseResponse(String response) {
        return parseStatus(response);
    }

    protected SpeedUrlStatusUploadResult parseStatus(String json) {
        SpeedUrlStatusUploadResult result = null;
        try {
            Gson gson = new Gson();
            result = gson.fromJson(json, SpeedUrlStatusUploadResult.class);
        } catch (Exception e) {
            DebugLog.error("SpeedUrlStatusUploadTask", e.toString());
        }
        return result;
    }

    @Override
    protected byte[] getBody2() {
        return body != null ? body.getBytes() : null;
    }
}
