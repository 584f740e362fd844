package com.leo.wifi.network.protocol.task;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.leo.wifi.network.httpengine.HttpAsyncTask;
import com.leo.wifi.network.httpengine.HttpCallback;
import com.leo.wifi.network.httpengine.HttpResult;
import com.leo.wifi.network.httpengine.UrlBuilder;
import com.leo.wifi.network.httpengine.UrlBuilder.UrlBuildException;
import com.leo.wifi.network.protocol.data.ToolboxData;
import com.leo.wifi.toolbox.debug.DebugLog;

public class ToolboxTask extends HttpAsyncTask {

    public ToolboxTask(HttpCallback<ToolboxData> httpCallback) {
        super(httpCallback);
    }

    @Override
    protected int getMethod() {
        return Request.Method.GET;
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
                .setUri("wifi/v1/toolbox")
                .build();

        String result = null;
        try {
            result = buildTmp.buildUrl();
        } catch (UrlBuildException e) {
            DebugLog.logException("ToolboxTask", "toolbox url exception!!!!", e);
        }
        DebugLog.debug("ToolboxTask", "toolbox url = " + result);
        return result;
    }

    @Override
    protected HttpResult parseResponse(String response) {
        return parseToolbox(response);
    }

    protected ToolboxData parseToolbox(String json) {
        ToolboxData result = null;
        try {
            Gson gson = new Gson();
            result = gson.fromJson(json, ToolboxData.class);
        } catch (Exception e) {
            DebugLog.error("ToolboxTask", e.toString());
        }
        return result;
    }
}
