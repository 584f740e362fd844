/*
 * Builds an interstitial bid request with adType 2. The impression carries a banner object of size
 * 0 by 0 together with the tag id, and the request adds the shared app, device and user sections
 * plus a fixed tmax.
 */
package com.leo.leoadlib.model.bidrequest;

import android.content.Context;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterstitialRequest extends AdRequestBase {
    public InterstitialRequest(String placementId, String tagId) {
        super(placementId, tagId);
        adType = 2; // 插屏广告type=2
    }

    @Override
    protected JSONObject buildImpression() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", UUID.randomUUID().toString().replace("-", ""));
            // adType is 2 from the constructor, so this branch runs unless a caller sets the
            // public field to 5. In that case the impression holds only its "id".
            if (adType != 5) {
                JSONObject bannerJO = new JSONObject();
                // The size is always 0 by 0; the width and height fields are ignored here.
                bannerJO.put("w", 0);
                bannerJO.put("h", 0);
                jsonObject.put("banner", bannerJO);
                jsonObject.put("instl", adType);
                jsonObject.put("tagid", tagId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * The request is assembled the same way as the banner request: fresh UUID ids, one impression,
     * then the app, device and user sections, in that order.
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
