/*
 * Runs application start-up and the remote config refresh. init keeps the last application
 * instance in startedApp, so onAppStart runs once per application object while fetchRemoteConfigs
 * runs on every call. onAppStart starts the SDKs, database, scanning, services and notification,
 * updates the version and launch counters, starts optional services according to preferences,
 * records when the current Wi-Fi connection was first seen, and imports the vendor table on a
 * worker thread. fetchRemoteConfigs waits 2 seconds, then on the main thread runs three
 * independent HTTP tasks that copy server values into preferences, and adds shortcuts on a new
 * version's first launch. It refreshes the hotspot list right away.
 */
package com.leo.wifi.bootstrp;

import android.content.Context;
import android.text.TextUtils;

import com.leo.wifi.WMApplication;
import com.leo.wifi.business.BusinessManager;
import com.leo.wifi.dao.DeviceVendor;
import com.leo.wifi.dao.DeviceVendorDao;
import com.leo.wifi.monitor.AppService;
import com.leo.wifi.monitor.WifiMonitorService;
import com.leo.wifi.network.httpengine.HttpCallback;
import com.leo.wifi.network.protocol.data.AdConfigResult;
import com.leo.wifi.network.protocol.data.CommonConfigResult;
import com.leo.wifi.network.protocol.data.ConfigResult;
import com.leo.wifi.network.protocol.task.AdConfigTask;
import com.leo.wifi.network.protocol.task.CommonConfigTask;
import com.leo.wifi.network.protocol.task.ConfigTask;
import com.leo.wifi.sdk.UpdateState;
import com.leo.wifi.toolbox.AppExecutor;
import com.leo.wifi.toolbox.debug.DebugLog;
import com.leo.wifi.toolbox.ubc.UbcEventReporter;
import com.leo.wifi.ui.floatwindow.FloatWindowService;
import com.leo.wifi.ui.notification.NotificationHelper;
import com.leo.wifi.utils.AppUtils;
import com.leo.wifi.utils.ConnectionManager;
import com.leo.wifi.utils.DatabaseManager;
import com.leo.wifi.utils.PreferenceUtils;
import com.leo.wifi.utils.UserProfile;
import com.leo.wifi.utils.Utility;
import com.leo.wifi.wificonsole.WifiController;
import com.leo.wifi.wificonsole.WifiUtils;
import com.leo.wifi.wificonsole.fetcher.ScanHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class AppBootstrap {

    /**
     * The application object that onAppStart last ran for. It is compared by identity, so a new
     * application instance triggers start-up again.
     */
    private static Context startedApp;

    /**
     * Called by WMApplication at process start and by the Wi-Fi tab: the start-up work runs once
     * per application, the remote configs are fetched on every call.
     */
    public static void init() {
        // On the first call startedApp is null, so this always differs and start-up runs.
        if (startedApp != WMApplication.getInstance()) {
            startedApp = WMApplication.getInstance();
            onAppStart();
        }
        fetchRemoteConfigs();
    }

    public static void onAppStart() {
        // SDK start-up comes first, and it includes the ad SDK initialisation that the ad loaders
        // depend on.
        UpdateState.initSdks();
        // The return value is unused. The call only makes sure the database singleton exists
        // before the later steps.
        DatabaseManager.getInstance();
        final WMApplication application = WMApplication.getInstance();
        // The scanner is initialised with the application before periodic scanning is started on
        // the same singleton.
        ScanHelper.getInstance().init(application, null);
        ScanHelper.getInstance().startPeriodicScan();
        WifiMonitorService.start(application);
        NotificationHelper.showToolbox();

        // Example: installed code 12 and stored code 11 take the new-version branch, which stores
        // 12, sets the first-launch flag, resets the rating dialog and sets the launch count to 1.
        // The next start, with 12 and 12, takes the else branch and the count becomes 2. A
        // downgrade also takes the else branch and leaves the stored code unchanged.
        int curVersionCode = UserProfile.getInstance().getVersionCode();
        int lastVersionCode = PreferenceUtils.getPreference(application, "last_version_code", 0);
        //If it is a new version
        if (curVersionCode > lastVersionCode) {
            //Update to the current version
            PreferenceUtils.putPreference(application, "last_version_code", curVersionCode);
            PreferenceUtils.putPreference(application, "new_version_first_launch", true);
            PreferenceUtils.putPreference(application, "rating_dialog_show", false);
            PreferenceUtils.putPreference(application, "current_version_launch_time", 1);
        } else {
            // Clearing the flag here means the delayed shortcut step in fetchRemoteConfigs does
            // not run again on later launches of the same version.
            PreferenceUtils.putPreference(application, "new_version_first_launch", false);
            int launchTime = PreferenceUtils.getPreference(application, "current_version_launch_time", 0);
            PreferenceUtils.putPreference(application, "current_version_launch_time", launchTime + 1);
        }

        // The float window defaults to off, so it is started only when the user has turned it on.
        boolean addDesktopWindow = PreferenceUtils.getPreference(
                WMApplication.getInstance(), "add_desktop_float_window", false);
        if (addDesktopWindow) {
            Utility.startServiceByClass(WMApplication.getInstance(),
                    FloatWindowService.class);
        }

        // The battery locker defaults to on, so AppService starts unless both features are off.
        boolean enableBatteryLocker = PreferenceUtils.getPreference(
                WMApplication.getInstance(), "battery_locker_enable", true);
        if (addDesktopWindow || enableBatteryLocker) {
            Utility.startServiceByClass(WMApplication.getInstance(),
                    AppService.class);
        }

        // The Wi-Fi state is reported every start, whether or not Wi-Fi is connected.
        boolean isWifiConnected = ConnectionManager.getInstance().isWifiConnected();
        UbcEventReporter.onEventWifiToggle(isWifiConnected);
        if (isWifiConnected) {
            long startTime = PreferenceUtils.getPreference(
                    WMApplication.getInstance(), "wifi_connect_success_start_time", 0L);
            String curWifiConninfo = WifiUtils.getCurrentSsid();
            String ssid = PreferenceUtils.getPreference(
                    WMApplication.getInstance(), "wifi_connect_success_ssid", "");
            // The stored start time is kept while the same SSID stays connected, so it marks when
            // this network was first seen connected. Example: the saved SSID is "Home" and the
            // current one is "Cafe", so the time and SSID are replaced. TextUtils.equals treats
            // two nulls as equal and one null as unequal.
            if (startTime == 0 || !TextUtils.equals(curWifiConninfo, ssid)) {
                // An empty or null SSID leaves the previous time and SSID in place.
                if (!TextUtils.isEmpty(curWifiConninfo)) {
                    PreferenceUtils.putPreference(
                            WMApplication.getInstance(), "wifi_connect_success_start_time",
                            System.currentTimeMillis());
                    PreferenceUtils.putPreference(
                            WMApplication.getInstance(), "wifi_connect_success_ssid", curWifiConninfo);
                }
            }
        }
        // Last step, and asynchronous, so onAppStart returns before the vendor import finishes.
        importDeviceVendors(application);
    }

    /**
     * Fills the device vendor table from the bundled "deviceVendor.dat" asset on AppExecutor, and
     * only when the table is empty. The file is read as Java Properties, with each key taken as a
     * MAC string and each value as a vendor name.
     */
    static private void importDeviceVendors(final Context context) {
        AppExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DeviceVendorDao dao = DatabaseManager.getInstance().getDeviceVendorDao();
                // The empty-table check makes the import one-time. Once rows exist, later starts
                // skip the asset read.
                if (dao.count() == 0) {
                    try {
                        InputStream in = context.getAssets().open("deviceVendor.dat");
                        Properties properties = new Properties();
                        properties.load(in);

                        List<DeviceVendor> vendors = new ArrayList<DeviceVendor>();
                        for (Map.Entry<Object, Object> entry : properties.entrySet()) {
                            String mac = (String) entry.getKey();
                            String vendor = (String) entry.getValue();
                            DeviceVendor item = new DeviceVendor();
                            // MAC keys are stored upper-case whatever their case in the file.
                            item.setMac(mac.toUpperCase());
                            item.setVendor(vendor);
                            vendors.add(item);
                        }
                        // All rows go in through insertInTx in a single call rather than one
                        // insert per row.
                        dao.insertInTx(vendors);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Can be called on its own, without onAppStart, and each call schedules another full round of
     * config requests.
     */
    public static void fetchRemoteConfigs() {
        DebugLog.enter();
        final Context context = WMApplication.getInstance();
        // The work is posted to the main thread with a 2000 ms delay. The hotspot refresh below
        // runs at once on the calling thread.
        WMApplication.getInstance().postToMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                // The three tasks run independently. A failed task only logs, so the affected
                // preferences keep their earlier values.
                new ConfigTask(new HttpCallback<ConfigResult>() {

                    @Override
                    public void onError(ErrorType error) {
                        DebugLog.error("BootStrapWrapper","config task error");
                    }

                    @Override
                    public void onSuccess(ConfigResult result) {
                        // A response with no data block is ignored, and BusinessManager then gets
                        // no update.
                        if (result == null || result.data == null) {
                            return;
                        }
                        DebugLog.log("BootStrapWrapper","config result = " + result.toString());
                        //自动检测免费WIFI的个数
                        PreferenceUtils.putPreference(context,
                                "show_free_wifi_count", result.data.showFreeWifiCount);

                        //单次扫描最多挖掘的wifi数
                        PreferenceUtils.putPreference(context,
                                "wifi_dig_count", result.data.gatherWifiCountOnce);

                        //单次快速提示的门槛
                        PreferenceUtils.putPreference(context,
                                "single_tip_low_threshold", result.data.singleTipLowThreshold);

                        //单次降低提示门槛
                        PreferenceUtils.putPreference(context,
                                "single_tip_reduce_threshold", result.data.singleTipReduceThreshold);

                        //单次刷新门槛
                        PreferenceUtils.putPreference(context,
                                "single_REFRESH_threshold", result.data.singleRefreshThreshold);

                        //单次刷新降低提示门槛间隔
                        PreferenceUtils.putPreference(context,
                                "single_tip_reduce_threshold_interval", result.data.singleTipReduceThresholdInterval);

                        // Runs after the six thresholds are stored, so anything BusinessManager
                        // reads from those preferences already sees the new values.
                        BusinessManager.getInstance().updateFromConfig(result);
                    }
                }).execute();
                // Stores nine ad switches. "ad_status_result_security" is also the key that
                // SecurityCheckAdLoader.isAvailable passes to AdManager.
                new AdConfigTask(new HttpCallback<AdConfigResult>() {
                    @Override
                    public void onError(ErrorType error) {
                        DebugLog.error("BootStrapWrapper","ad config task error");
                    }

                    @Override
                    public void onSuccess(AdConfigResult result) {
                        // Only a null result is rejected, so each field is written as received.
                        if (result == null) {
                            return;
                        }
                        DebugLog.log("BootStrapWrapper","ad config result = " + result.toString());
                        //检测结果页安全结果内容广告位
                        PreferenceUtils.putPreference(context,
                                "ad_status_result_security", result.result_security);
                        //检测结果页底部广告
                        PreferenceUtils.putPreference(context,
                                "ad_status_result_signal_status", result.result_signal);
                        //检测结果页信号检测内容广告位
                        PreferenceUtils.putPreference(context,
                                "ad_status_result_spead_status", result.result_spead);
                        //检测结果页底部信号增强桌面插件广告位
                        PreferenceUtils.putPreference(context,
                                "ad_status_result_signal_widget", result.result_signal_widget);
                        //充电服务广告位
                        PreferenceUtils.putPreference(context,
                                "ad_status_charging", result.charging);
                        //应用墙充电提示位
                        PreferenceUtils.putPreference(context,
                                "ad_status_appwall_charging", result.appwall_charging);
                        //应用墙首页广告位
                        PreferenceUtils.putPreference(context,
                                "ad_status_appwall_home", result.appwall_home);
                        //网速仪表盘Banner广告位
                        PreferenceUtils.putPreference(context,
                                "ad_status_boost", result.boost);
                        //网速仪表盘插屏广告位
                        PreferenceUtils.putPreference(context,
                                "ad_status_boost_widget", result.boost_widget);
                    }
                }).execute();

                // The three display intervals are cast to long and stored as long preferences, so
                // readers must fetch them as long.
                new CommonConfigTask(new HttpCallback<CommonConfigResult>() {
                    @Override
                    public void onError(ErrorType error) {
                        DebugLog.error("BootStrapWrapper","common config task error");
                    }

                    @Override
                    public void onSuccess(CommonConfigResult result) {
                        if (result == null) {
                            return;
                        }
                        DebugLog.log("BootStrapWrapper","common config result = " + result);
                        //全屏广告位展示间隔
                        PreferenceUtils.putPreference(context,
                                "key_full_screen_native_ad_showing_interval", (long) result.wififull_screen_ad_interval);
                        //锁屏广告位展示间隔
                        PreferenceUtils.putPreference(context,
                                "key_screen_lock_native_ad_showing_interval", (long) result.wifiscreen_lock_ad_interval);
                        //通知广告位展示间隔
                        PreferenceUtils.putPreference(context,
                                "key_notification_native_ad_showing_interval", (long) result.wifi_notification_ad_interval);
                    }
                }).execute();

                // The default is true, so a flag that was never written also adds the shortcuts.
                // It is cleared before the shortcuts are added. Example: after an upgrade
                // onAppStart sets it true, 2 seconds later the shortcuts are added once, and a
                // later init from the Wi-Fi tab in the same version skips this step.
                if (PreferenceUtils.getPreference(context, "new_version_first_launch", true)) {
                    PreferenceUtils.putPreference(context, "new_version_first_launch", false);
                    AppUtils.addSpeedupShortcut(false);
                    AppUtils.addSignalEnhanceShortcut(false);
                    AppUtils.addUserGuideShortcut();
                }
            }
        }, 2000);

        // Runs right away, before the delayed config work.
        WifiController.getInstance().getHotspotManager().refresh();
        DebugLog.exit();
    }
}
