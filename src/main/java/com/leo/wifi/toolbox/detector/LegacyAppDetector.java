package com.leo.wifi.toolbox.detector;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Where the running processes are listed (before Lollipop, or a system that still lists them):
 * the foreground app is the process with foreground importance. Its activity is not known.
 */
public class LegacyAppDetector extends BaseAppDetector {

    public LegacyAppDetector(Context context, long intervalMillis) {
        super(context, intervalMillis);
    }

    @Override
    public void run() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.pkgList != null && process.pkgList.length > 0) {
                onForeground(process.pkgList[0], "");
                return;
            }
        }
    }
}
