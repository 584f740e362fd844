/*
 * Builds a native ad bid request with adType 5. The impression carries "instl" and "tagid" plus a
 * native object with version, layout, adunit and five asset requests. The request then wraps this
 * one impression with the shared app, device and user sections and a fixed tmax.
 */
package com.leo.leoadlib.model.bidrequest;

import android.content.Context;

import com.leo.leoadlib.Constants;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeRequest extends AdRequestBase {
    public NativeRequest(String placementId, String tagId) {
        super(placementId, tagId);
        // This value selects the native branch in buildImpression below.
        adType = 5; // 信息流广告type=5
    }

    @Override
    protected JSONObject buildImpression() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", UUID.randomUUID().toString().replace("-", ""));
            // "instl" and "tagid" are written before the branch, so they are present even if
            // adType has been changed away from 5.
            jsonObject.put("instl", adType);
            jsonObject.put("tagid", tagId);

            // This branch runs unless a caller reassigns the public adType after construction. If
            // it is skipped, no native object is sent.
            if (adType == 5) {
                JSONObject nativeJO = new JSONObject();
                nativeJO.put("ver", Constants.NATIVE_VERSION);
                nativeJO.put("layout", 6);
                nativeJO.put("adunit", 4);

                // The assets get ids 1 to 5 in order, and every one has required=1. The title and
                // both data assets send a length of 0.
                JSONArray assetsJA = new JSONArray();
                // native.assets.title
                JSONObject assetsJO1 = new JSONObject();
                assetsJO1.put("id", 1);
                assetsJO1.put("required", 1);
                JSONObject titleJO = new JSONObject();
                titleJO.put("len", 0);
                assetsJO1.put("title", titleJO);
                assetsJA.put(assetsJO1);

                // native.assets.img
                JSONObject assetsJO2 = new JSONObject();
                assetsJO2.put("id", 2);
                assetsJO2.put("required", 1);
                JSONObject imgJO1 = new JSONObject();
                imgJO1.put("type", 1);
                assetsJO2.put("img", imgJO1);
                assetsJA.put(assetsJO2);

                // native.assets.img #2
                JSONObject assetsJO3 = new JSONObject();
                assetsJO3.put("id", 3);
                assetsJO3.put("required", 1);
                JSONObject imgJO2 = new JSONObject();
                imgJO2.put("type", 3);
                assetsJO3.put("img", imgJO2);
                assetsJA.put(assetsJO3);

                // native.assets.data
                JSONObject assetsJO4 = new JSONObject();
                assetsJO4.put("id", 4);
                assetsJO4.put("required", 1);
                JSONObject dataJO1 = new JSONObject();
                dataJO1.put("type", 2);
                dataJO1.put("len", 0);
                assetsJO4.put("data", dataJO1);
                assetsJA.put(assetsJO4);

                // native.assets.data #2
                JSONObject assetsJO5 = new JSONObject();
                assetsJO5.put("id", 5);
                assetsJO5.put("required", 1);
                JSONObject dataJO2 = new JSONObject();
                dataJO2.put("type", 12);
                dataJO2.put("len", 0);
                assetsJO5.put("data", dataJO2);
                assetsJA.put(assetsJO5);

                nativeJO.put("assets", assetsJA);
                jsonObject.put("native", nativeJO);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * The body is the same as the banner and interstitial requests: a new request id, a
     * one-element imp array, then the app, device and user sections, and tmax 300.
     */
    @Override
    public JSONObject buildBidRequest(Context context) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", UUID.randomUUID().toString().replace("-", ""));
            JSONArray impJA = new JSONArray();
            impJA.put(buildImpression());
            jsonObject.put("imp", impJA);
            jsonObject.put("app", buildAppInfo(context));
            jsonObject.put("device", buildDeviceInfo(context));
            jsonObject.put("user", buildUserInfo(context));
            jsonObject.put("tmax", 300);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }
}
