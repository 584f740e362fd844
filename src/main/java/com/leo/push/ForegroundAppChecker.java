package com.leo.push;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;

import java.util.List;
import java.util.TimerTask;

/**
 * Runs every 200 ms while a push view is loaded: the banner and dialog are shown over the home
 * screen and taken away while another app is in front.
 */
final class ForegroundAppChecker extends TimerTask {
    private final PushHandler owner;

    ForegroundAppChecker(PushHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Handler handler = owner.uiHandler;
        if (handler == null) {
            return;
        }
        boolean onHome = isHomeInFront(owner.context);
        if (owner.bannerView != null) {
            handler.sendEmptyMessage(onHome ? 4097 : 4099);
        }
        if (owner.dialogView != null) {
            handler.sendEmptyMessage(onHome ? 4098 : 4100);
        }
    }

    private static boolean isHomeInFront(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
                return false;
            }
            String front = tasks.get(0).topActivity.getPackageName();
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            ResolveInfo info = context.getPackageManager().resolveActivity(home, 0);
            return info != null && info.activityInfo != null && front.equals(info.activityInfo.packageName);
        } catch (Exception e) {
            return false;
        }
    }
}
