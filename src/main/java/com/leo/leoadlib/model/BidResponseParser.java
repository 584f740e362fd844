package com.leo.leoadlib.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Reads the first bid of an OpenRTB bid response into a Campaign of the requested type (5 native,
 * 2 interstitial, else banner). Native ads carry OpenRTB native markup in "adm" (asset ids as
 * NativeRequest asks: 1 title, 2 icon image, 3 main image, 4 description, 5 call to action);
 * banner and interstitial ads carry the image in "iurl", its size in "w"/"h", click URL and
 * trackers in "ext", and the interstitial's close delay in ext "duration". Returns null when no
 * bid was made.
 */
public final class BidResponseParser {
    private BidResponseParser() {
    }

    public static Campaign parse(String body, int adType) throws JSONException {
        if (body == null || body.trim().isEmpty()) {
            return null;
        }
        JSONObject response = new JSONObject(body);
        JSONArray seatbids = response.optJSONArray("seatbid");
        if (seatbids == null || seatbids.length() == 0) {
            return null;
        }
        JSONArray bids = seatbids.getJSONObject(0).optJSONArray("bid");
        if (bids == null || bids.length() == 0) {
            return null;
        }
        JSONObject bid = bids.getJSONObject(0);
        if (adType == 5) {
            return parseNative(bid);
        }
        JSONObject ext = bid.optJSONObject("ext");
        if (adType == 2) {
            InterstitialCampaign campaign = new InterstitialCampaign();
            campaign.adUrl = bid.getString("iurl");
            campaign.adWidth = bid.optInt("w");
            campaign.adHeight = bid.optInt("h");
            campaign.adTime = ext == null ? 0 : ext.optInt("duration");
            trackers(ext, campaign);
            return campaign;
        }
        BannerCampaign campaign = new BannerCampaign();
        campaign.adUrl = bid.getString("iurl");
        campaign.adWidth = bid.optInt("w");
        campaign.adHeight = bid.optInt("h");
        trackers(ext, campaign);
        return campaign;
    }

    private static NativeCampaign parseNative(JSONObject bid) throws JSONException {
        JSONObject adm = new JSONObject(bid.getString("adm"));
        JSONObject nat = adm.has("native") ? adm.getJSONObject("native") : adm;
        NativeCampaign campaign = new NativeCampaign();
        JSONArray assets = nat.getJSONArray("assets");
        for (int i = 0; i < assets.length(); i++) {
            JSONObject asset = assets.getJSONObject(i);
            switch (asset.optInt("id")) {
                case 1:
                    campaign.title = asset.getJSONObject("title").getString("text");
                    break;
                case 2:
                    campaign.iconUrl = asset.getJSONObject("img").getString("url");
                    break;
                case 3:
                    campaign.previewUrl = asset.getJSONObject("img").getString("url");
                    break;
                case 4:
                    campaign.description = asset.getJSONObject("data").getString("value");
                    break;
                case 5:
                    campaign.cta = asset.getJSONObject("data").getString("value");
                    break;
                default:
                    break;
            }
        }
        JSONObject link = nat.optJSONObject("link");
        if (link != null) {
            campaign.clickUrl = link.optString("url", null);
            strings(link.optJSONArray("clicktrackers"), campaign.clickTrackers);
        }
        strings(nat.optJSONArray("imptrackers"), campaign.impTrackers);
        return campaign;
    }

    private static void trackers(JSONObject ext, Campaign campaign) {
        if (ext != null) {
            campaign.clickUrl = ext.optString("clickurl", null);
            strings(ext.optJSONArray("imptrackers"), campaign.impTrackers);
            strings(ext.optJSONArray("clicktrackers"), campaign.clickTrackers);
        }
    }

    private static void strings(JSONArray array, List<String> into) {
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            String s = array.optString(i, null);
            if (s != null && !s.isEmpty()) {
                into.add(s);
            }
        }
    }
}
