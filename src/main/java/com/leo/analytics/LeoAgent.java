/*
 * A static entry point that routes calls to one shared Tracker. init must run first to create that
 * Tracker, and it is never replaced afterwards. Most methods check for a missing Tracker, log an
 * error and return a neutral value: an empty string, false, null or a built-in domain. The version
 * and debug-level accessors work without a Tracker. test and requireDomain use the field directly
 * without checking it. requireDomain hands the domain search to a DomainPicker and reports the
 * result through a CheckDomainCallback.
 */
package com.leo.analytics;

import android.content.Context;

import com.leo.analytics.cache.DomainPicker;
import com.leo.analytics.update.IUIHelper;
import com.leo.analytics.update.UpdateManager;

public class LeoAgent {
    /**
     * Assigned only by init; later init calls log an error and keep the existing instance.
     */
    private static Tracker tracker;

    //日志输出级别
    private static int debugLevel = 2;

    public static void test() {
        tracker.reportLaunch();
    }

    /**
     * 获取Agent的SDK版本
     *
     * @return 版本号
     */
    public static String getSDKVersion() {
        return "2.0";
    }

    public static int getDebugLevel() {
        return debugLevel;
    }

    public static void setDebugLevel(int debugLevel) {
        LeoAgent.debugLevel = debugLevel;
    }

    /**
     * 通过此方法，获取编码后的手机设备信息
     *
     * @return 编码后的设备信息字符串，未初始化时返回空字符串
     */
    public static String getEncodedDeviceInfo() {
        // Stays empty if init has not run, so callers receive "" rather than null.
        String info = "";
        if (tracker == null) {
            Tracker.logError("LeoAgent", "mTracker is null, did you call init()?");
        } else {
            // The encoded device info returned is the tracker's session id.
            info = tracker.getSessionId();
        }
        return info;
    }

    /**
     * 手动发送事件
     */
    public static void addEvent(String key, String value) {
        if (tracker == null) {
            Tracker.logError("LeoAgent", "mTracker is null, did you call init()?");
        } else {
            tracker.sendEvent(key, value);
        }
    }

    /**
     * Forwards the caller activity's resume to the tracker.
     */
    public static void onResume() {
        if (tracker == null) {
            Tracker.logError("LeoAgent", "mTracker is null, did you call init()?");
        } else {
            tracker.onResume();
        }
    }

    /**
     * Forwards the caller activity's pause to the tracker.
     */
    public static void onPause() {
        if (tracker == null) {
            Tracker.logError("LeoAgent", "mTracker is null, did you call init()?");
        } else {
            tracker.onPause();
        }
    }

    /**
     * 手动初始化Leo
     */
    public static void init(Context context, String PID, String favoriteUrl) {
        if (tracker != null) {
            Tracker.logError("LeoAgent", "LeoTracker already initiated!");
        } else {
            // The instance comes from Tracker.getInstance, with PID and favoriteUrl passed through
            // unchanged.
            tracker = Tracker.getInstance(context, PID, favoriteUrl);
        }
    }

    /**
     * 判断是否要强制升级
     */
    public static boolean checkForceUpdate() {
        if (tracker == null) {
            Tracker.logError("LeoAgent", "mTracker is null, did you call init()?");
            // Before init, callers are told no forced update is needed.
            return false;
        } else {
            return tracker.isForceUpdate();
        }
    }


    /**
     * 主动请求更新
     */
    public static void checkUpdate() {
        if (tracker == null) {
            Tracker.logError("LeoAgent", "mTracker is null, did you call init()?");
        } else {
            tracker.checkUpdate2();
        }
    }

    /**
     * 初始化自动更新模块
     */
    public static void initUpdateEngine(IUIHelper uiHelper, boolean isUpdateBackground, boolean isUpdateForced) {
        if (tracker == null) {
            Tracker.logError("LeoAgent", "mTracker is null, did you call init()?");
        } else {
            // Only the UI helper and the background flag reach the tracker's initUpdateEngine2.
            tracker.initUpdateEngine2(uiHelper, isUpdateBackground);
        }
    }

    /**
     * 判断是否有可用更新
     */
    public static boolean isUpdateAvailable() {
        if (tracker == null) {
            Tracker.logError("LeoAgent", "mTracker is null, did you call init()?");
            // Before init, no update is reported as available.
            return false;
        } else {
            return tracker.isUpdateAvailable();
        }
    }

    /**
     * 获取更新管理器，未初始化时返回null
     */
    public static UpdateManager getUpdateManager() {
        if (tracker == null) {
            Tracker.logError("LeoAgent", "mTracker is null, did you call init()?");
            return null;
        } else {
            return tracker.getUpdateManager();
        }
    }

    /**
     * 获取最新的最佳域名
     */
    public static String getBestServerDomain() {

        // Default returned when init has not run; otherwise the tracker's config value replaces
        // it.
        String bestServerUrl = "api1.analytics.example";
        if (tracker == null) {
            Tracker.logError("LeoAgent", "mTracker is null, did you call init()?");
        } else {
            bestServerUrl = tracker.getConfigValue();
        }
        return bestServerUrl;
    }

    /**
     * 获取最合适的域名
     *
     * @param url2Pick    备用的url列表
     * @param callback    查询回调监听
     * @param defaultPort 产品默认端口
     */
    public static void
    requireDomain(String[] url2Pick, CheckDomainCallback callback, int defaultPort) {
        // tracker is passed without the null check the other methods use, so before init the
        // picker is built with null.
        DomainPicker domainPicker = new DomainPicker(tracker);
        // The adapter turns a failed search into onCheckDone("") and a success into
        // onCheckDone(domain).
        domainPicker.startCheck(url2Pick, new DomainCheckAdapter(callback), defaultPort);
    }

}
