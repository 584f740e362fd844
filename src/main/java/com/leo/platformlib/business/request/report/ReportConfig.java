/*
 * Parses the report configuration response into a map from ad source to ReportCallback, which
 * getCallback looks up by tag. parse returns null unless "ok" is true and the whole body parses
 * without error.
 */
package com.leo.platformlib.business.request.report;

import com.leo.platformlib.tools.Debug;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportConfig {

    private final String TAG = ReportConfig.class.getSimpleName();

    private Map<String, ReportCallback> callbacks = new HashMap<>();

    /**
     * Returns null for a tag that has no entry.
     */
    public ReportCallback getCallback(String adTag) {
        try {
            return callbacks.get(adTag);
        } catch (Exception e) {
            return null;
        }
    }

    public void setCallbacks(Map<String, ReportCallback> callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Expected shape:
     * {"ok":true,"result":{"callbacks":[{"source":...,"urls":{"req":{"url","method"},"fill":...,"imp":...,"click":...}}]}}.
     * A missing key throws, the error is logged, and the result is null, because reportConfig is
     * assigned only after the loop finishes.
     */
    public static ReportConfig parse(byte[] data) {
        ReportConfig reportConfig = null;
        try {
            String dataStr = new String(data, "UTF-8");
            JSONObject object = new JSONObject(dataStr);
            if (object.getBoolean("ok")) {
                ReportConfig config = new ReportConfig();
                Map<String, ReportCallback> callbacks = new HashMap<>();
                JSONArray callbacksArr = object.getJSONObject("result").getJSONArray("callbacks");
                // An empty array leaves the config with its default empty map instead of failing.
                if (callbacksArr != null && callbacksArr.length() > 0) {
                    for (int i = 0; i < callbacksArr.length(); i++) {
                        JSONObject json = callbacksArr.getJSONObject(i);
                        ReportCallback callback = new ReportCallback();
                        callback.setSource(json.getString("source"));

                        JSONObject urlsObject = json.getJSONObject("urls");

                        //设置request回传的url，请求协议
                        JSONObject requestObject = urlsObject.getJSONObject("req");
                        callback.setRequest(requestObject.getString("url"), requestObject.getString("method"));

                        //max不需要解析
                        if (!callback.getSource().equals("max")) {
                            //设置fill回传的url，请求协议
                            JSONObject fillObject = urlsObject.getJSONObject("fill");
                            callback.setFill(fillObject.getString("url"), fillObject.getString("method"));

                            //设置impression回传的url，请求协议
                            JSONObject impressionObject = urlsObject.getJSONObject("imp");
                            callback.setImpression(impressionObject.getString("url"), impressionObject.getString("method"));

                            //设置click回传的url，请求协议
                            JSONObject clickObject = urlsObject.getJSONObject("click");
                            callback.setClick(clickObject.getString("url"), clickObject.getString("method"));
                        }

                        // A repeated source overwrites the earlier callback for that source.
                        callbacks.put(callback.getSource(), callback);
                    }
                    config.setCallbacks(callbacks);
                }
                reportConfig = config;
            }
        } catch (UnsupportedEncodingException e) {
            Debug.e("AD_LOG_PL", "error at parseReportInfo : " + e.getMessage());
        } catch (JSONException e) {
            Debug.e("AD_LOG_PL", "error at parseReportInfo : " + e.getMessage());
        } catch (Exception e) {
            Debug.e("AD_LOG_PL", "error at parseReportInfo : " + e.getMessage());
        }
        return reportConfig;
    }

}
