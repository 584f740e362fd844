/*
 * Posts user feedback as form fields to a fixed host and parses the JSON reply into a
 * FeedbackResult with Gson. The fields come from the Feedback passed in and are read when Volley
 * builds the body. A device header from LeoAgent replaces the one the base class sets.
 */
package com.leo.wifi.network.protocol.task;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.leo.analytics.LeoAgent;
import com.leo.wifi.dao.Feedback;
import com.leo.wifi.network.httpengine.HttpAsyncTask;
import com.leo.wifi.network.httpengine.HttpCallback;
import com.leo.wifi.network.httpengine.HttpResult;
import com.leo.wifi.network.httpengine.UrlBuilder;
import com.leo.wifi.network.httpengine.UrlBuilder.UrlBuildException;
import com.leo.wifi.network.protocol.data.FeedbackResult;
import com.leo.wifi.toolbox.debug.DebugLog;

import java.util.HashMap;
import java.util.Map;

public class FeedbackTask extends HttpAsyncTask {

    /**
     * Read lazily by getParams2, so it must be non-null. Its getters are sampled when the request
     * body is built, not at construction.
     */
    private Feedback feedback;

    public FeedbackTask(HttpCallback<FeedbackResult> httpCallback, Feedback feedback) {
        super(httpCallback);
        this.feedback = feedback;
    }

    @Override
    protected int getMethod() {
        return Request.Method.POST;
    }

    @Override
    protected String getUrl() {
        UrlBuilder builder = new UrlBuilder();
        // The host ends with a slash and the uri has none, so buildUrl simply concatenates them
        // and they are separated by a single slash.
        UrlBuilder buildTmp = builder
                .setHost("http://api.backend.example/")
                .setUri("wifimaster/feedback")
                .build();

        String result = null;
        try {
            result = buildTmp.buildUrl();
        } catch (UrlBuildException e) {
            DebugLog.logException("FeedbackTask", "feedback url exception!!!!", e);
        }
        DebugLog.debug("FeedbackTask", "feedback url = " + result);
        return result;
    }

    @Override
    protected Map<String, String> getHeaders2() {
        // Merged after the base headers, so this device value replaces the DeviceInfo one while
        // the token header stays.
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("device", LeoAgent.getEncodedDeviceInfo());
        return headers;
    }

    @Override
    protected Map<String, String> getParams2() {
        // There is no getBody2 override, so Volley form-encodes this map as the POST body.
        Map<String, String> params = new HashMap<String, String>();
        params.put("content", feedback.getContent());
        params.put("email", feedback.getEmail());
        params.put("category", feedback.getCategory());
        params.put("submit_date", feedback.getSubmit_date());
        return params;
    }

    @Override
    protected HttpResult parseResponse(String response) {
        return parseFeedback(response);
    }

    protected FeedbackResult parseFeedback(String json) {
        FeedbackResult result = null;
        try {
            Gson gson = new Gson();
            result = gson.fromJson(json, FeedbackResult.class);
        } catch (Exception e) {
            DebugLog.error("FeedbackTask", e.toString());
        }
        return result;
    }
}
