package com.leo.leoadlib.ioc;

import android.content.Context;

import com.leo.leoadlib.util.Logger;
import com.leo.leoadlib.util.Prefs;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Loads the SDK's config for an app id from the ad server, posting the collected parameters, and
 * keeps it in Prefs. Runs on the refresher's worker thread; an exception leaves the old config
 * and, thrown on, keeps the refresh time so the next start tries again.
 */
public class ConfigLoader {
    static final String CONFIG_URL = "http://api.ads.example/sdk/config";

    private final Context context;
    private final String appId;

    private ConfigLoader(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    public static ConfigLoader create(Context context, String appId) {
        return new ConfigLoader(context, appId);
    }

    public void load(Map params) {
        HttpURLConnection conn = null;
        try {
            JSONObject body = new JSONObject(params);
            body.put("appid", appId == null ? "" : appId);
            conn = (HttpURLConnection) new URL(CONFIG_URL).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            if (conn.getResponseCode() != 200) {
                throw new IllegalStateException("config answer " + conn.getResponseCode());
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] b = new byte[4096];
                int n;
                while ((n = in.read(b)) > 0) {
                    buf.write(b, 0, n);
                }
            }
            String config = buf.toString("UTF-8");
            new JSONObject(config);
            Prefs.get(context).saveConfig(config);
            Logger.d("ConfigLoader", "config loaded");
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("config load failed", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
