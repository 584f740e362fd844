package com.leo.analytics.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.leo.analytics.Tracker;
import com.leo.analytics.callback.UploadCallback;
import com.leo.analytics.update2.ListUpdateItem;
import com.leo.analytics.update2.UpdateMsgParser;
import com.leo.analytics.util.FileUtil;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 更新引擎: asks the release server (the release URL of the SDK configuration, key "r") for the
 * newest release of this app and market, keeps a release newer than the running version code and
 * reports it to the bound IUIHelper on the main thread. Background checks (setAutoCheck(true))
 * run at most once every 4 hours: at start and whenever a network connects.
 * release_type: 0 no release, 1 optional update, 2 forced update.
 */
public final class UpdateManager {
    private static final String TAG = "UpdateManager";
    private static final int RELEASE_FORCED = 2;
    private static final long BG_CHECK_INTERVAL = 4 * 60 * 60 * 1000L;

    private static UpdateManager instance;

    private final Tracker tracker;
    private final Handler uiHandler;
    private ExecutorService worker;
    private IUIHelper uiHelper;
    private boolean autoCheck;
    private BroadcastReceiver receiver;
    /** The newest release found newer than the running app, or null. */
    private volatile UpdateMsgParser release;

    public static synchronized UpdateManager getInstance(Tracker tracker) {
        if (instance == null) {
            instance = new UpdateManager(tracker);
        }
        return instance;
    }

    private UpdateManager(Tracker tracker) {
        this.tracker = tracker;
        this.uiHandler = new Handler(Looper.getMainLooper());
    }

    public void bindUI(IUIHelper helper) {
        this.uiHelper = helper;
    }

    public void setAutoCheck(boolean autoCheck) {
        this.autoCheck = autoCheck;
    }

    /**
     * Starts the thread the checks run on.
     */
    public void start() {
        if (worker == null) {
            worker = Executors.newSingleThreadExecutor();
        }
    }

    /**
     * Registers for connectivity changes: when a network connects, a due background check runs.
     */
    public void resistReceiver() {
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Tracker.isNetworkConnected(context)) {
                    checkUpdate4Hours();
                }
            }
        };
        tracker.getContext().registerReceiver(receiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Runs a background check when auto check is on and the last one is 4 hours old or more.
     */
    public void checkUpdate4Hours() {
        long last = tracker.getConfiguration().getBgUpdateCheckTime();
        long now = System.currentTimeMillis();
        Tracker.logDebug(TAG, "autoCheck=" + autoCheck + "; last background check=" + last);
        if (autoCheck && now - last >= BG_CHECK_INTERVAL) {
            checkUpdate(false);
        }
    }

    /**
     * Asks the release server on the worker thread.
     *
     * @param manual true when the user asked: the UI hears of every outcome, not only of a newer
     *               release
     */
    public void checkUpdate(final boolean manual) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                requestRelease(manual);
            }
        });
    }

    /**
     * True when the newest release found must be installed.
     */
    public boolean checkForceUpdate() {
        UpdateMsgParser found = release;
        return found != null && found.getReleaseType() == RELEASE_FORCED;
    }

    public boolean isUpdateAvailable() {
        return release != null;
    }

    private void requestRelease(final boolean manual) {
        ArrayList parameters = new ArrayList();
        parameters.add(new BasicNameValuePair("ai", tracker.getApp()));
        parameters.add(new BasicNameValuePair("mi", tracker.getMarket()));
        parameters.add(new BasicNameValuePair("av", tracker.getAppVersionName()));
        parameters.add(new BasicNameValuePair("vc", String.valueOf(tracker.getAppVersionCode())));
        parameters.add(new BasicNameValuePair("ln", Locale.getDefault().getLanguage()));
        String url = tracker.getEventGenerator().getReleaseUrl();
        Tracker.logDebug(TAG, "check update with url = " + url);
        Tracker.sendPostRequest(new ListUpdateItem(url, parameters), new UploadCallback() {
            @Override
            public void onSuccess(String res) {
                onReleaseAnswer(res, manual);
            }

            @Override
            public void onFailure(int code, String res) {
                Tracker.logDebug(TAG, "check update failed: " + code + " " + res);
                report(null, manual, true);
            }
        }, null);
    }

    private void onReleaseAnswer(String res, boolean manual) {
        UpdateMsgParser msg;
        try {
            JSONObject answer = new JSONObject(res);
            if (FileUtil.getIntOrDefault(answer, "code", -1) != 0 || answer.isNull("data")) {
                report(null, manual, true);
                return;
            }
            msg = new UpdateMsgParser(answer.getJSONObject("data"));
        } catch (JSONException e) {
            Tracker.logError(TAG, "bad release answer");
            report(null, manual, true);
            return;
        }
        if (!manual) {
            tracker.getConfiguration().setBgUpdateCheckTime(System.currentTimeMillis());
        }
        Tracker.logDebug(TAG, "release: " + msg);
        boolean newer = msg.getReleaseType() != 0 && msg.getVersionCode() > tracker.getAppVersionCode();
        release = newer ? msg : null;
        report(release, manual, false);
    }

    private void report(final UpdateMsgParser found, final boolean manual, final boolean failed) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (uiHelper == null) {
                    return;
                }
                if (found != null) {
                    uiHelper.onNewVersion(found, manual);
                } else if (manual) {
                    uiHelper.onNoNewVersion(failed);
                }
            }
        });
    }
}
