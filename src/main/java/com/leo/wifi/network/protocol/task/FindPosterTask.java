/*
 * Posts a FindPosterData object as a JSON body and parses the JSON reply into a FindPosterResult
 * with Gson. setData must run before execute, because it produces the body text that getBody2
 * hands to Volley.
 */
package com.leo.wifi.network.protocol.task;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.leo.wifi.network.httpengine.HttpAsyncTask;
import com.leo.wifi.network.httpengine.HttpCallback;
import com.leo.wifi.network.httpengine.HttpResult;
import com.leo.wifi.network.httpengine.UrlBuilder;
import com.leo.wifi.network.httpengine.UrlBuilder.UrlBuildException;
import com.leo.wifi.network.protocol.data.FindPosterData;
import com.leo.wifi.network.protocol.data.FindPosterResult;
import com.leo.wifi.toolbox.debug.DebugLog;

public class FindPosterTask extends HttpAsyncTask {

    private String body;


    public FindPosterTask(HttpCallback httpCallback) {
        super(httpCallback);
    }

    public void setData(FindPosterData data) {
        Gson gson = new Gson();
        // Serialized once here. Later changes to data are not sent unless setData is called again.
        body = gson.toJson(data);
    }
    @Override
    protected int getMethod() {
        return Request.Method.POST;
    }

    @Override
    public String getBodyContentType2
            () {
        // Replaces Volley's form content type, because the body is raw JSON.
        return "application/json";
    }

    @Override
    protected String getUrl() {
        UrlBuilder builder = new UrlBuilder();
        UrlBuilder buildTmp = builder
                .setHost(getBaseUrl())
                .setUri("wifi/v1/findposter")
                .build();

        String result = null;
        try {
            result = buildTmp.buildUrl();
        } catch (UrlBuildException e) {
            DebugLog.logException("FindPosterTask", "find poster url exception!!!!", e);
        }
        DebugLog.debug("FindPosterTask", "find poster url = " + result);
        return result;
    }

    @Override
    protected HttpResult parseResponse(String response) {
        return parseFindPoster(response);
    }

    /**
     * Malformed JSON yields null after logging, and that null still reaches onSuccess.
     */
    protected FindPosterResult parseFindPoster(String json) {
        FindPosterResult result = null;
        try {
            Gson gson = new Gson();
            result = gson.fromJson(json, FindPosterResult.class);
        } catch (Exception e) {
            DebugLog.error("FindPosterTask", e.toString());
        }
        return result;
    }

    @Override
    protected byte[] getBody2() {
        // Without setData this returns null, and the base falls back to Volley's params body,
        // which is also null here because getParams2 is not overridden. getBytes uses the platform
        // charset, which is UTF-8 on Android.
        return body != null ? body.getBytes() : null;
    }
}
