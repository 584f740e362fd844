/*
 * Fetches the client configuration with an uncached GET against the inherited AppConfig base URL
 * and parses the JSON reply into a ConfigResult with Gson.
 */
package com.leo.wifi.network.protocol.task;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.leo.wifi.network.httpengine.HttpAsyncTask;
import com.leo.wifi.network.httpengine.HttpCallback;
import com.leo.wifi.network.httpengine.HttpResult;
import com.leo.wifi.network.httpengine.UrlBuilder;
import com.leo.wifi.network.httpengine.UrlBuilder.UrlBuildException;
import com.leo.wifi.network.protocol.data.ConfigResult;
import com.leo.wifi.toolbox.debug.DebugLog;

public class ConfigTask extends HttpAsyncTask {

    public ConfigTask(HttpCallback httpCallback) {
        super(httpCallback);
    }

    @Override
    protected int getMethod() {
        return Request.Method.GET;
    }

    @Override
    protected String getUrl() {
        UrlBuilder builder = new UrlBuilder();
        // Uses the default getBaseUrl, so the host follows AppConfig.getApiBaseUrl. If that is
        // empty, buildUrl throws, getUrl returns null and nothing is sent.
        UrlBuilder buildTmp = builder
                .setHost(getBaseUrl())
                .setUri("wifi/v1/config/client")
                .build();

        String result = null;
        try {
            result = buildTmp.buildUrl();
        } catch (UrlBuildException e) {
            DebugLog.logException("ConfigTask", "config url exception!!!!", e);
        }
        DebugLog.debug("ConfigTask", "config url = " + result);
        return result;
    }


    @Override
    protected boolean shouldCache() {
        // False, so every call reaches the server instead of Volley's cache.
        return  false;
    }

    @Override
    protected HttpResult parseResponse(String response) {
        return parseConfig(response);
    }

    /**
     * Malformed JSON yields null after logging, and that null is still delivered through
     * onSuccess.
     */
    protected ConfigResult parseConfig(String json) {
        DebugLog.trace();
        ConfigResult result = null;
        try {
            Gson gson = new Gson();
            result = gson.fromJson(json, ConfigResult.class);
        } catch (Exception e) {
            DebugLog.error("ConfigTask", e.toString());
        }
        return result;
    }
}
