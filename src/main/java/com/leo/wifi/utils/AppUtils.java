/*
 * Static helpers around the Android package manager, activity manager and launcher. Four methods
 * build a launcher intent for one screen of this app, wrap it with a title and icon in an
 * install-shortcut broadcast, and send it from the application instance. The rest query installed
 * packages, the foreground task or package, home-screen packages, running services and processes,
 * and the lock-screen state. The launcher checks share getLauncherPackages, which runs a fresh
 * package-manager query on every call.
 */
package com.leo.wifi.utils;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;

import com.leo.wifi.R;
import com.leo.wifi.WMApplication;
import com.leo.wifi.ad.appwall.AppWallProxyActivity;
import com.leo.wifi.monitor.AppDetector;
import com.leo.wifi.toolbox.debug.DebugLog;
import com.leo.wifi.ui.guide.UserGuideActivity;
import com.leo.wifi.ui.signalenhance.SignalEnhanceShortcutActivity;
import com.leo.wifi.ui.speedup.SpeedupShortcutActivity;

import java.util.ArrayList;
import java.util.List;

public class AppUtils {

    /**
     * Asks a launcher to add a home-screen shortcut that opens SignalEnhanceShortcutActivity with
     * its own action. sendBroadcast returns nothing, so the toast shown when showToast is true
     * only means the request was sent, not that any launcher accepted it.
     */
    public static void addSignalEnhanceShortcut(boolean showToast) {
        Context context = WMApplication.getInstance();
        Intent shortcut = new Intent(context, SignalEnhanceShortcutActivity.class);
        shortcut.setAction("com.leo.wifi.action.SIGNALENHANCE");
        shortcut.addCategory(Intent.CATEGORY_LAUNCHER);
        shortcut.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        Intent addShortcutIntent = new Intent();
        // The inner intent is what the launcher stores and fires on tap; the outer intent only
        // carries it along with the title and icon.
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut);
        addShortcutIntent.putExtra(
                Intent.EXTRA_SHORTCUT_NAME,
                context.getResources().getString(
                        R.string.shortcut_signal_enhance_title));
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(context,
                R.mipmap.shortcut_signal_enhance);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        // Any launcher registered for this action gets the request. "duplicate" set to false asks
        // it not to add a second identical icon. "from_shortcut" goes on the outer request only,
        // never on the intent the shortcut later fires.
        addShortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        addShortcutIntent.putExtra("duplicate", false);
        addShortcutIntent.putExtra("from_shortcut", true);
        context.sendBroadcast(addShortcutIntent);
        if (showToast) {
            ToastUtils.showLongToastRes(R.string.toast_shortcut_added_success);
        }
    }

    /**
     * Built the same way as addSignalEnhanceShortcut and differs only in target activity, action,
     * title and icon, so keep the extras of the two in step when changing either.
     */
    public static void addSpeedupShortcut(boolean showToast) {
        Context context = WMApplication.getInstance();
        Intent shortcut = new Intent(context, SpeedupShortcutActivity.class);
        shortcut.setAction("com.leo.wifi.action.SPEEDUP");
        shortcut.addCategory(Intent.CATEGORY_LAUNCHER);
        shortcut.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        Intent addShortcutIntent = new Intent();
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut);
        addShortcutIntent.putExtra(
                Intent.EXTRA_SHORTCUT_NAME,
                context.getResources().getString(
                        R.string.shortcut_speedup_title));
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(context,
                R.mipmap.shortcut_speedup);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        addShortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        addShortcutIntent.putExtra("duplicate", false);
        addShortcutIntent.putExtra("from_shortcut", true);
        context.sendBroadcast(addShortcutIntent);
        if (showToast) {
            ToastUtils.showLongToastRes(R.string.toast_shortcut_added_success);
        }
    }

    /**
     * 添加图标
     */
    public static void addUserGuideShortcut() {
        // Targets UserGuideActivity with the standard main action and launcher category, under the
        // app name and launcher icon, so it looks like the app's own entry; unlike the two methods
        // above it never shows a toast.
        Context context = WMApplication.getInstance();
        Intent shortcut = new Intent(context, UserGuideActivity.class);
        shortcut.setAction(Intent.ACTION_MAIN);
        shortcut.addCategory(Intent.CATEGORY_LAUNCHER);
        shortcut.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        Intent addShortcutIntent = new Intent();
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                context.getResources().getString(R.string.app_name));
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(context,
                R.mipmap.ic_launcher);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        addShortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        addShortcutIntent.putExtra("duplicate", false);
        addShortcutIntent.putExtra("from_shortcut", true);
        context.sendBroadcast(addShortcutIntent);
    }

    /**
     * Adds the app-wall shortcut at most once per preference store. The flag is read and written
     * through the caller's context, while the shortcut itself is built and sent from the
     * application instance.
     */
    public static void addAppWallShortcut(Context context) {
        boolean hasCreateAppWallShortcut = PreferenceUtils.getPreference(context,
                "app_wall_shortcut_has_created", false);
        if (!hasCreateAppWallShortcut) {
            // The flag is saved before the broadcast, so if sending fails, later calls still skip
            // it and the shortcut is never retried.
            PreferenceUtils.putPreference(context, "app_wall_shortcut_has_created", true);
            Context wmContext = WMApplication.getInstance();
            Intent intent = new Intent(wmContext, AppWallProxyActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            Intent addShortcutIntent = new Intent();
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                    wmContext.getResources().getString(R.string.ad_appwall_shortcut_name));
            Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(
                    wmContext, R.mipmap.icon_app_wall);
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
            addShortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            addShortcutIntent.putExtra("duplicate", false);
            addShortcutIntent.putExtra("from_shortcut", true);
            wmContext.sendBroadcast(addShortcutIntent);
        }
    }

    /**
     * Returns true unless the ApplicationInfo lookup throws NameNotFoundException. The fetched
     * info is thrown away, so only whether the lookup succeeds matters.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean installed = true;
        try {
            PackageManager pm = context.getPackageManager();
            pm.getApplicationInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }

        return installed;
    }

    public static List<ApplicationInfo> getInstalledApplications2(Context context) {
        PackageManager pm = context.getPackageManager();
        return pm.getInstalledApplications(0);
    }

    /**
     * Looks only at the top activity of the single most recent task and compares its package with
     * this app's. An empty list or a missing top activity counts as not in the foreground.
     */
    public static boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ComponentName componentName = list.get(0).topActivity;
            if (componentName != null) {
                String currentPackageName = componentName.getPackageName();
                if (context.getPackageName().equals(currentPackageName)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 判断当前界面是否是桌面
     */
    public static boolean isLauncherForeground(Context context) {
        boolean isHome = false;
        // The foreground package comes from AppDetector, not from the running-tasks query that
        // isAppInForeground uses.
        String packageName = AppDetector.getInstance(context).getForegroundPackage();

        // An empty or null package is logged and reported as not home. This app's own package also
        // gives false, without querying the launchers.
        if (TextUtils.isEmpty(packageName)) {
            DebugLog.log("AppUtil", "isHome packageName:null");
        } else if (!packageName.equals(WMApplication.getInstance().getPackageName())) {
            isHome = getLauncherPackages().contains(packageName);
        }

        return isHome;
    }

    /**
     * The launcher list is rebuilt on every call, so checking many packages repeats the
     * package-manager query each time.
     */
    public static boolean isLauncherPackage(String packageName) {
        List<String> homes = getLauncherPackages();
        return homes.contains(packageName);
    }

    /**
     * Collects the package of every activity that resolves as a default home screen. The result is
     * never null: if the query throws, the message is logged and whatever was collected so far is
     * returned, possibly an empty list. A package with several home activities appears once per
     * activity, which contains() tolerates.
     */
    public static List<String> getLauncherPackages() {
        List<String> homes = new ArrayList<>();
        PackageManager pm = WMApplication.getInstance().getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        try {
            List<ResolveInfo> info = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo ri : info) {
                homes.add(ri.activityInfo.packageName);
            }
        } catch (Exception e) {
            DebugLog.log("AppUtil", e.getMessage());
        }
        return homes;
    }

    public static boolean isServiceRunning(Context context, String serviceClassName) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> list = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (list != null && list.size() > 0) {
            for (ActivityManager.RunningServiceInfo runningServiceInfo : list) {
                // Entries with no component or class name are skipped. The first exact match on
                // the full class name returns true, so callers must pass the fully qualified name.
                if (runningServiceInfo != null && runningServiceInfo.service != null) {
                    String className = runningServiceInfo.service.getClassName();
                    if (className != null) {
                        if (TextUtils.equals(className, serviceClassName)) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * The threshold is strict: 5 reported processes give false, 6 give true, and a null list gives
     * false.
     */
    public static boolean hasManyRunningProcesses() {
        ActivityManager activityManager = (ActivityManager) WMApplication.getInstance()
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appList = activityManager
                .getRunningAppProcesses();
        return appList != null && appList.size() > 5;
    }

    //判断是否设置锁
    public static boolean isDeviceSecured(Context context, boolean defaultValue) {
        boolean deviceSecured = defaultValue;
        // isKeyguardSecure exists only from API 16. On older releases, or when the keyguard
        // service is missing, defaultValue is returned unchanged.
        if (Build.VERSION.SDK_INT >= 16) {
            KeyguardManager kgm = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            if (kgm != null) {
                deviceSecured = kgm.isKeyguardSecure();
            }
        }
        return deviceSecured;
    }
}
