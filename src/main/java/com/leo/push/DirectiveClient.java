package com.leo.push;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.leo.push.util.DeviceUtils;
import com.leo.push.util.PushLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The pull client: asks the push server for the schedule of this app (messages waiting, the pull
 * interval, the stat switch and the mqtt url), and reads its answer.
 */
final class DirectiveClient {
    static final String PULL_URL = "https://pull.push.example/pull/schedule";
    private static final String TAG = "DirectiveClient";
    private static DirectiveClient instance;

    private final Context context;
    private final Handler mainHandler;

    private DirectiveClient(Context context) {
        this.context = context;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    static synchronized DirectiveClient getInstance(Context context) {
        if (instance == null) {
            instance = new DirectiveClient(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Posts the device info (the same fields the mqtt connection sends) on a worker thread; the
     * answer goes to the callback on the main thread.
     */
    void startScheduleTask(final String topic, final DirectiveCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                boolean success = false;
                HttpURLConnection conn = null;
                try {
                    JSONObject body = new JSONObject();
                    body.put("a", topic);
                    body.put("b", DeviceUtils.getAndroidId(context));
                    body.put("c", DeviceUtils.getAppVersionName(context));
                    body.put("d", CloudPushHelper.getAppId());
                    body.put("e", Build.VERSION.RELEASE);
                    body.put("f", Locale.getDefault().getLanguage());
                    body.put("g", TimeZone.getDefault().getID());
                    body.put("h", CloudPushHelper.getLastShowTime() + "");
                    conn = (HttpURLConnection) new URL(PULL_URL).openConnection();
                    conn.setConnectTimeout(30000);
                    conn.setReadTimeout(30000);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json");
                    OutputStream out = conn.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    int code = conn.getResponseCode();
                    PushLog.logDebug(TAG, "pull status " + code);
                    if (code == HttpURLConnection.HTTP_OK) {
                        InputStream in = conn.getInputStream();
                        ByteArrayOutputStream buf = new ByteArrayOutputStream();
                        byte[] b = new byte[4096];
                        int n;
                        while ((n = in.read(b)) > 0) {
                            buf.write(b, 0, n);
                        }
                        in.close();
                        result = buf.toString("UTF-8");
                        success = true;
                    }
                } catch (Exception e) {
                    PushLog.logError(TAG, "pull", e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                final String r = result;
                final boolean s = success;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onScheduleDataFinish(r, s);
                    }
                });
            }
        }, "push-pull").start();
    }

    /** "msgs": the messages waiting, each in the form an mqtt message carries. */
    static ArrayList<JSONObject> getMsgArrayFromResult(JSONObject result) {
        ArrayList<JSONObject> msgs = new ArrayList<JSONObject>();
        JSONArray array = result.optJSONArray("msgs");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject msg = array.optJSONObject(i);
                if (msg != null) {
                    msgs.add(msg);
                }
            }
        }
        return msgs;
    }

    /** "pull_interval" in ms; the default interval when absent. */
    static long getPullIntervalFromResult(JSONObject result) {
        return result.optLong("pull_interval", PushService.DEFAULT_PULL_INTERVAL);
    }

    static int getStatSwitchFromResult(JSONObject result) {
        return result.optInt("stat_switch", 0);
    }

    /** "push_url": the mqtt server uri, empty when the server wants the app to keep pulling. */
    static String getPushUrlFromResult(JSONObject result) {
        return result.optString("push_url", "");
    }
}
