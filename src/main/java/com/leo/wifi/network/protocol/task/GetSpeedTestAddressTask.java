/*
 * Requests the list of speed-test download addresses with a GET against the AppConfig base and
 * parses the JSON reply into a SpeedTestAddressResult through Gson.
 */
package com.leo.wifi.network.protocol.task;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.leo.wifi.network.httpengine.HttpAsyncTask;
import com.leo.wifi.network.httpengine.HttpCallback;
import com.leo.wifi.network.httpengine.HttpResult;
import com.leo.wifi.network.httpengine.UrlBuilder;
import com.leo.wifi.network.httpengine.UrlBuilder.UrlBuildException;
import com.leo.wifi.network.protocol.data.SpeedTestAddressResult;
import com.leo.wifi.toolbox.debug.DebugLog;

public class GetSpeedTestAddressTask extends HttpAsyncTask {

    public GetSpeedTestAddressTask(HttpCallback httpCallback) {
        super(httpCallback);
    }

    @Override
    protected int getMethod() {
        // shouldCache is not overridden, so unlike the config tasks, Volley may cache this GET's
        // response.
        return Request.Method.GET;
    }

    @Override
    protected String getUrl() {
        UrlBuilder builder = new UrlBuilder();
        // The uri has no leading slash, so a base URL without a trailing slash gets one inserted.
        UrlBuilder buildTmp = builder
                .setHost(getBaseUrl())
                .setUri("wifi/v1/config/dlslist")
                .build();

        String result = null;
        try {
            result = buildTmp.buildUrl();
        } catch (UrlBuildException e) {
            DebugLog.logException("GetSpeedTestAddressTask", "download list url exception!!!!", e);
        }
        DebugLog.debug("GetSpeedTestAddressTask", "download list url = " + result);
        return result;
    }




    @Override
    protected HttpResult parseResponse(String response) {
        return parseSpeedTestAddress(response);
    }

    /**
     * Malformed JSON yields null after logging, and execute still hands that null to onSuccess.
     */
    protected SpeedTestAddressResult parseSpeedTestAddress(String json) {
        SpeedTestAddressResult result = null;
        try {
            Gson gson = new Gson();
            result = gson.fromJson(json, SpeedTestAddressResult.class);
        } catch (Exception e) {
            DebugLog.error("GetSpeedTestAddressTask", e.toString());
        }
        return result;
    }
}
