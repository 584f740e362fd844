package com.leo.wifi.network.protocol.task;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.leo.wifi.network.httpengine.HttpAsyncTask;
import com.leo.wifi.network.httpengine.HttpCallback;
import com.leo.wifi.network.httpengine.HttpResult;
import com.leo.wifi.network.httpengine.UrlBuilder;
import com.leo.wifi.network.httpengine.UrlBuilder.UrlBuildException;
import com.leo.wifi.network.protocol.data.ImageUploadData;
import com.leo.wifi.network.protocol.data.ImageUploadResult;
import com.leo.wifi.toolbox.debug.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Uploads the hotspot avatar as multipart/form-data: field "bssid" (when known) and file "image".
 */
public class ImageUploadTask extends HttpAsyncTask {

    private static final String BOUNDARY = "----WifiImageUpload7d4a6d158c9";

    private ImageUploadData data;

    public ImageUploadTask(HttpCallback<ImageUploadResult> httpCallback, ImageUploadData data) {
        super(httpCallback);
        this.data = data;
    }

    @Override
    protected int getMethod() {
        return Request.Method.POST;
    }

    @Override
    public String getBodyContentType2() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    protected boolean shouldCache() {
        return false;
    }

    @Override
    protected String getUrl() {
        UrlBuilder builder = new UrlBuilder();
        UrlBuilder buildTmp = builder
                .setHost(getBaseUrl())
                .setUri("wifi/v1/hotspot/image")
                .build();

        String result = null;
        try {
            result = buildTmp.buildUrl();
        } catch (UrlBuildException e) {
            DebugLog.logException("ImageUploadTask", "image upload url exception!!!!", e);
        }
        DebugLog.debug("ImageUploadTask", "image upload url = " + result);
        return result;
    }

    @Override
    protected byte[] getBody2() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            if (data.getBssid() != null) {
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"bssid\"\r\n\r\n"
                        + data.getBssid() + "\r\n").getBytes("UTF-8"));
            }
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\""
                    + data.getImageName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(new File(data.getPath()));
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
            out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        } catch (IOException e) {
            DebugLog.error("ImageUploadTask", e.toString());
        }
        return out.toByteArray();
    }

    @Override
    protected HttpResult parseResponse(String response) {
        return parseImageUpload(response);
    }

    protected ImageUploadResult parseImageUpload(String json) {
        ImageUploadResult result = null;
        try {
            Gson gson = new Gson();
            result = gson.fromJson(json, ImageUploadResult.class);
        } catch (Exception e) {
            DebugLog.error("ImageUploadTask", e.toString());
        }
        return result;
    }
}
