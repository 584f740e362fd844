package com.leo.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Settings and shared state of the push sdk: what PushManager was given (app id, package, the
 * notification's icon and RemoteViews ids, stat helper, log level) and the start/stop of
 * PushService.
 */
public final class CloudPushHelper {
    private static final String TAG = "CloudPushHelper";
    private static final String PREF_KEY_LAST_SHOW_TIME = "leo_push_last_show_time";
    private static final String PREF_KEY_PUSH_IDS = "leo_push_received_ids";
    /** How many received push ids are remembered for the duplicate check. */
    private static final int MAX_PUSH_IDS = 100;

    private static Context context;
    private static String appId = "";
    private static String appKey = "";
    private static IPushStatHelper statHelper;
    private static int pushMode = Log.ERROR;
    /** The notification icon id (PushManager.setIcon). */
    private static int statSwitch = 0;
    /** The big notification's RemoteViews layout id, ImageView id and TextView id. */
    private static int pullInterval = 0;
    private static int reportInterval = 0;
    private static int resendInterval = 0;

    public static void init(Context ctx) {
        context = ctx;
    }

    /**
     * Keeps the settings and starts PushService of this app. The package name is the key the
     * push server knows the app by: the mqtt topic and the pull request key.
     */
    public static void startPushService(String pkg, String id, int layoutId, int imageId, int textId) {
        appKey = pkg;
        appId = id;
        pullInterval = layoutId;
        reportInterval = imageId;
        resendInterval = textId;
        context.startService(new Intent(context, PushService.class));
    }

    public static void stopPushService() {
        context.stopService(new Intent(context, PushService.class));
    }

    public static void assertMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("must run on the main thread");
        }
    }

    public static void assertNotMainThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("must not run on the main thread");
        }
    }

    public static String getAppId() {
        return appId;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static void saveLastShowTime() {
        prefs().edit().putLong(PREF_KEY_LAST_SHOW_TIME, System.currentTimeMillis()).apply();
    }

    public static long getLastShowTime() {
        return prefs().getLong(PREF_KEY_LAST_SHOW_TIME, 0);
    }

    public static void setStatHelper(IPushStatHelper helper) {
        statHelper = helper;
    }

    public static IPushStatHelper getStatHelper() {
        return statHelper;
    }

    public static void setPushMode(int mode) {
        pushMode = mode;
    }

    public static int getPushMode() {
        return pushMode;
    }

    public static void setStatSwitch(int iconId) {
        statSwitch = iconId;
    }

    public static int getStatSwitch() {
        return statSwitch;
    }

    public static int getPullInterval() {
        return pullInterval;
    }

    public static int getReportInterval() {
        return reportInterval;
    }

    public static int getResendInterval() {
        return resendInterval;
    }

    /**
     * True when this push id came before (by pull or by mqtt); otherwise it is remembered and false
     * is returned.
     */
    public static synchronized boolean checkDuplicatePushId(String pushId) {
        SharedPreferences pref = prefs();
        JSONArray ids;
        try {
            ids = new JSONArray(pref.getString(PREF_KEY_PUSH_IDS, "[]"));
        } catch (JSONException e) {
            ids = new JSONArray();
        }
        for (int i = 0; i < ids.length(); i++) {
            if (pushId.equals(ids.optString(i))) {
                com.leo.push.util.PushLog.logDebug(TAG, "duplicate push id " + pushId);
                return true;
            }
        }
        JSONArray kept = new JSONArray();
        for (int i = Math.max(0, ids.length() - MAX_PUSH_IDS + 1); i < ids.length(); i++) {
            kept.put(ids.optString(i));
        }
        kept.put(pushId);
        pref.edit().putString(PREF_KEY_PUSH_IDS, kept.toString()).apply();
        return false;
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
