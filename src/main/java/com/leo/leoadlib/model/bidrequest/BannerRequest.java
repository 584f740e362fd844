/*
 * Builds a banner bid request. The impression takes its banner size from the width and height
 * fields, and the request wraps one impression together with the shared app, device and user
 * sections.
 */
package com.leo.leoadlib.model.bidrequest;

import android.content.Context;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerRequest extends AdRequestBase {
    public BannerRequest(String placementId, String tagId) {
        super(placementId, tagId);
        // The value 1 is sent as the impression's "instl" value.
        adType = 1;
    }

    /**
     * The impression id is a random UUID with its hyphens removed, which gives 32 hex characters.
     * width and height must be set before this call, or they are sent as 0.
     */
    @Override
    protected JSONObject buildImpression() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", UUID.randomUUID().toString().replace("-", ""));
            JSONObject bannerJO = new JSONObject();
            bannerJO.put("w", width);
            bannerJO.put("h", height);
            jsonObject.put("banner", bannerJO);
            jsonObject.put("instl", adType);
            jsonObject.put("tagid", tagId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Each call makes new request and impression ids and re-reads all device data. The "imp" array
     * always has exactly one element, and tmax is fixed at 300.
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
