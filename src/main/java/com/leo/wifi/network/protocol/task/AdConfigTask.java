/*
 * Fetches the ad configuration with an uncached GET and turns the JSON reply into an
 * AdConfigResult through Gson.
 */
package com.leo.wifi.network.protocol.task;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.leo.wifi.network.httpengine.HttpAsyncTask;
import com.leo.wifi.network.httpengine.HttpCallback;
import com.leo.wifi.network.httpengine.HttpResult;
import com.leo.wifi.network.httpengine.UrlBuilder;
import com.leo.wifi.network.httpengine.UrlBuilder.UrlBuildException;
import com.leo.wifi.network.protocol.data.AdConfigResult;
import com.leo.wifi.toolbox.debug.DebugLog;

public class AdConfigTask extends HttpAsyncTask {

    public AdConfigTask(HttpCallback httpCallback) {
        super(httpCallback);
    }

    @Override
    protected int getMethod() {
        return Request.Method.GET;
    }

    @Override
    protected String getBaseUrl() {
        // Overrides the inherited AppConfig base, so this task always calls this fixed host.
        return "http://api.backend.example";
    }

    @Override
    protected String getUrl() {
        UrlBuilder builder = new UrlBuilder();
        // The host has no trailing slash and the uri has no leading one, so buildUrl inserts a
        // slash between them.
        UrlBuilder buildTmp = builder
                .setHost(getBaseUrl())
                .setUri("wifimaster/adconfig.html")
                .build();

        String result = null;
        try {
            result = buildTmp.buildUrl();
        } catch (UrlBuildException e) {
            // On failure result stays null, which makes execute skip the request with no callback
            // at all.
            DebugLog.logException("AdConfigTask", "ad config url exception!!!!", e);
        }
        DebugLog.debug("AdConfigTask", "ad config url = " + result);
        return result;
    }


    @Override
    protected boolean shouldCache() {
        return  false;
    }

    @Override
    protected HttpResult parseResponse(String response) {
        return parseAdConfig(response);
    }

    /**
     * Returns null when Gson throws on malformed JSON, and execute then passes that null to
     * onSuccess. Gson ignores unknown JSON fields and leaves missing ones at their defaults.
     */
    protected AdConfigResult parseAdConfig(String json) {
        DebugLog.trace();
        AdConfigResult result = null;
        try {
            Gson gson = new Gson();
            result = gson.fromJson(json, AdConfigResult.class);
        } catch (Exception e) {
            DebugLog.error("AdConfigTask", e.toString());
        }
        return result;
    }
}
