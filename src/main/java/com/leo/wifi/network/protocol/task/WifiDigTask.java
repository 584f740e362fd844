package com.leo.wifi.network.protocol.task;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.leo.wifi.network.httpengine.HttpAsyncTask;
import com.leo.wifi.network.httpengine.HttpCallback;
import com.leo.wifi.network.httpengine.HttpResult;
import com.leo.wifi.network.httpengine.UrlBuilder;
import com.leo.wifi.network.httpengine.UrlBuilder.UrlBuildException;
import com.leo.wifi.network.protocol.data.WifiData;
import com.leo.wifi.network.protocol.data.WifiDigResult;
import com.leo.wifi.toolbox.debug.DebugLog;

public class WifiDigTask extends HttpAsyncTask {

    private String body;

    public WifiDigTask(HttpCallback<WifiDigResult> httpCallback, WifiData data) {
        super(httpCallback);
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
    protected boolean shouldCache() {
        return false;
    }

    @Override
    protected String getUrl() {
        UrlBuilder builder = new UrlBuilder();
        UrlBuilder buildTmp = builder
                .setHost(getBaseUrl())
                .setUri("wifi/v1/dig")
                .build();

        String result = null;
        try {
            result = buildTmp.buildUrl();
        } catch (UrlBuildException e) {
            DebugLog.logException("WifiDigTask", "dig url exception!!!!", e);
        }
        DebugLog.debug("WifiDigTask", "dig url = " + result);
        return result;
    }

    @Override
    protected HttpResult parseResponse(String response) {
        return parseDig(response);
    }

    protected WifiDigResult parseDig(String json) {
        WifiDigResult result = null;
        try {
            Gson gson = new Gson();
            result = gson.fromJson(json, WifiDigResult.class);
        } catch (Exception e) {
            DebugLog.error("WifiDigTask", e.toString());
        }
        return result;
    }

    @Override
    protected byte[] getBody2() {
        return body != null ? body.getBytes() : null;
    }
}
