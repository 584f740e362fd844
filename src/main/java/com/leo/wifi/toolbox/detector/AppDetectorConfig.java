package com.leo.wifi.toolbox.detector;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

import com.leo.wifi.WMApplication;

/**
 * What the detectors may use, read when detection is set up: whether the user granted this app
 * usage access (needed from Lollipop on to see other apps).
 */
public final class AppDetectorConfig {

    static volatile boolean usageAccessGranted;

    private AppDetectorConfig() {
    }

    public static void init() {
        Context context = WMApplication.getInstance();
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        usageAccessGranted = appOps != null && appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }
}
