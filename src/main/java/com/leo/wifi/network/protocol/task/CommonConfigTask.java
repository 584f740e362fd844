/*
 * Fetches common ad-interval settings with an uncached GET and copies three numeric fields from
 * the JSON reply into a CommonConfigResult.
 */
package com.leo.wifi.network.protocol.task;

import com.android.volley.Request;
import com.leo.wifi.network.httpengine.HttpAsyncTask;
import com.leo.wifi.network.httpengine.HttpCallback;
import com.leo.wifi.network.httpengine.HttpResult;
import com.leo.wifi.network.httpengine.UrlBuilder;
import com.leo.wifi.network.httpengine.UrlBuilder.UrlBuildException;
import com.leo.wifi.network.protocol.data.CommonConfigResult;
import com.leo.wifi.toolbox.debug.DebugLog;

import org.json.JSONObject;

public class CommonConfigTask extends HttpAsyncTask {

    public CommonConfigTask(HttpCallback httpCallback) {
        super(httpCallback);
    }

    @Override
    protected int getMethod() {
        return Request.Method.GET;
    }

    @Override
    protected String getBaseUrl() {
        // Overrides the inherited AppConfig base, so this fixed host is always used.
        return "http://api.backend.example";
    }

    @Override
    protected String getUrl() {
        UrlBuilder builder = new UrlBuilder();
        UrlBuilder buildTmp = builder
                .setHost(getBaseUrl())
                .setUri("wifimaster/commonconfig/d.html")
                .build();

        String result = null;
        try {
            result = buildTmp.buildUrl();
        } catch (UrlBuildException e) {
            DebugLog.logException("CommonConfigTask", "common config url exception!!!!", e);
        }
        DebugLog.debug("CommonConfigTask", "common config url = " + result);
        return result;
    }


    @Override
    protected boolean shouldCache() {
        return  false;
    }

    @Override
    protected HttpResult parseResponse(String response) {
        return parseCommonConfig(response);
    }

    /**
     * Reads fields by hand with org.json rather than Gson, so only these three keys are taken and
     * any others are ignored.
     */
    protected CommonConfigResult parseCommonConfig(String json) {
        DebugLog.trace();
        CommonConfigResult result = null;
        try {
            // Throws for text that is not a JSON object. The catch then logs it and the method
            // returns null, which execute delivers to onSuccess.
            JSONObject obj = new JSONObject(json);
            result = new CommonConfigResult();
            // optLong gives -1 for a missing or non-numeric key. For example,
            // {"wifiscreen_lock_ad_interval":300} yields -1, 300, -1 for the three fields. A
            // numeric string such as "300" is also read as 300.
            result.wififull_screen_ad_interval = obj.optLong("wififull_screen_ad_interval",-1);
            result.wifiscreen_lock_ad_interval = obj.optLong("wifiscreen_lock_ad_interval",-1);
            result.wifi_notification_ad_interval = obj.optLong("wifi_notification_ad_interval",-1);
        } catch (Exception e) {
            DebugLog.error("CommonConfigTask", e.toString());
            result = null;
        }
        return result;
    }
}
