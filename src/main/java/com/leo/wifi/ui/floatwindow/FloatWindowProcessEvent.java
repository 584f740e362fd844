/*
 * Schedules when the float window is shown, re-checked and removed, using a Handler on the main
 * looper and a single current FloatWindowInfo. show and showDelayed cancel all pending work, build
 * the info for a type and post CheckDisplayTask. That task either retries later if a window is
 * already up, or reports the tip and queues the display. Message 1002 drives a polling loop that
 * runs checkWindow every 3 seconds, showing the window on the launcher and removing it elsewhere.
 * start must come before any show, since it creates the handler and tasks; stop cancels everything
 * and clears the tasks and info.
 */
package com.leo.wifi.ui.floatwindow;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.leo.wifi.R;
import com.leo.wifi.WMApplication;
import com.leo.wifi.toolbox.debug.DebugLog;
import com.leo.wifi.toolbox.ubc.UbcEventReporter;
import com.leo.wifi.utils.AppUtils;
import com.leo.wifi.utils.ConnectionManager;
import com.leo.wifi.wificonsole.WifiController;
import com.leo.wifi.wificonsole.WifiSecurityCheckManager;
import com.leo.wifi.wificonsole.WifiUtils;

public class FloatWindowProcessEvent implements FloatWindowHelper.OnDismissListener {

    private ShowTipTask showTipTask;
    private CheckDisplayTask checkDisplayTask;
    private CheckWindowTask checkWindowTask;

    private FloatWindowHandler handler;
    private Context context;

    private FloatWindowInfo windowInfo;
    /**
     * Starts true so isStopped reports stopped until start runs.
     */
    private boolean stopped = true;

    public boolean isStopped() {
        return stopped;
    }


    public void start(Context context) {
        DebugLog.log("FloatWindowProcessEvent", "startProcess");
        this.stopped = false;
        this.context = context;
        showTipTask = new ShowTipTask();
        checkDisplayTask = new CheckDisplayTask();
        checkWindowTask = new CheckWindowTask();

        handler = new FloatWindowHandler(this.context.getMainLooper());
        // Registering as dismiss listener lets onDismiss restart the polling after the window goes
        // away.
        FloatWindowHelper.getInstance().setDismissListener(this);
        initState();
    }

    /**
     * Picks exactly one initial type: when connected, security status 1003 maps to ping failed,
     * 1002 to unused check and anything else to success; when disconnected, Wi-Fi on gives connect
     * failed, otherwise hotspot or closed.
     */
    public void initState() {
        DebugLog.log("FloatWindowProcessEvent", "handleInitFloatWindowState");
        boolean isWifiEnabled = ConnectionManager.getInstance().isWifiConnected();
        if (isWifiEnabled) {// wifi已连接
            int securityStatus = WifiSecurityCheckManager.getInstance().getSecurityCheckStatus();
            switch (securityStatus) {
                case 1003:
                    show(FloatWindowType.EXCEPTION_WIFI_SECURITY_PING_FAILED);
                    break;
                case 1002:
                    show(FloatWindowType.EXCEPTION_WIFI_SECURITY_UNUSE_CHECK);
                    break;
                default:
                    show(FloatWindowType.STATUS_WIFI_CONNECT_SUCCESS);
                    break;
            }
        } else {// wifi未连接
            boolean isWifiOpened = WifiUtils.isWifiEnabled2();// wifi开启
            if (isWifiOpened) {
                show(FloatWindowType.STATUS_WIFI_CONNECT_FAILED);
            } else {// wifi关闭
                boolean isHotspotEnabled = WifiController.getInstance().getHotspotManager().isHotspotEnabled();
                if (isHotspotEnabled) {
                    show(FloatWindowType.STATUS_HOTPSOT);
                } else {
                    show(FloatWindowType.STATUS_WIFI_CLOSED);
                }
            }
        }
    }

    private long getRetryDelay() {
        // Waits out one display plus 1.4 s; with a display duration of 3000 ms this is 4400 ms.
        return FloatWindowView.displayDuration + 400 + 1000;
    }

    public void stop() {
        DebugLog.log("FloatWindowProcessEvent", "stopProcess");
        stopped = true;
        // Pending callbacks are removed by their Runnable instances, so this must run before the
        // task fields are nulled.
        removeAllMessages();

        showTipTask = null;
        checkDisplayTask = null;
        checkWindowTask = null;
        windowInfo = null;
    }

    private void removeAllMessages() {
        if (handler != null) {
            handler.removeCallbacks(showTipTask);
            handler.removeCallbacks(checkDisplayTask);
            handler.removeCallbacks(checkWindowTask);
            handler.removeMessages(1001);
            handler.removeMessages(1002);
            handler.removeMessages(1003);
            handler.removeMessages(1004);
        }
    }

    class ShowTipTask implements Runnable {
        @Override
        public void run() {
            // Display goes through message 1001 so it runs in handleMessage, where the follow-up
            // check is scheduled.
            handler.sendEmptyMessage(1001);
        }
    }

    class CheckDisplayTask implements Runnable {
        @Override
        public void run() {
            if (FloatWindowHelper.getInstance().isShowing()) {
                // When a window is already on screen, pending work is dropped and ShowTipTask is
                // posted after the retry delay, so the current info is displayed then.
                removeAllMessages();
                handler.postDelayed(showTipTask, getRetryDelay());
            } else {
                // With the app in the foreground nothing is shown now and only the window check is
                // scheduled; otherwise the display is posted at once. Both paths report the tip.
                if (AppUtils.isAppInForeground(WMApplication.getInstance())) {
                    if (handler != null) {
                        handler.postDelayed(checkWindowTask, getRetryDelay());
                    }
                } else {
                    handler.post(showTipTask);
                }
                showTip(windowInfo.wifiState);
            }
        }

    }


    class CheckWindowTask implements Runnable {

        @Override
        public void run() {
            // Removing pending 1002 and other queued copies of itself first collapses duplicate
            // posts of this task into one check.
            handler.removeMessages(1002);
            handler.removeCallbacks(checkWindowTask);
            handler.sendEmptyMessage(1002);
        }
    }

    /**
     * The info is built right away and pending work is cancelled, so a second call within the
     * delay replaces the first: two calls 100 ms apart with a 200 ms delay display only the second
     * type.
     */
    public void showDelayed(FloatWindowType status, long delay) {
        removeAllMessages();
        windowInfo = FloatWindowContentBuilder.buildInfo(context, status);
        handler.postDelayed(checkDisplayTask, delay);
        DebugLog.log("FloatWindowProcessEvent", "handleFloatWindowMessageDelayed-->>FLAG_SHOW_FLOAT_WINDOW_TIP:" + windowInfo);

    }

    public void show(FloatWindowType status) {
        removeAllMessages();
        windowInfo = FloatWindowContentBuilder.buildInfo(context, status);
        handler.post(checkDisplayTask);
        DebugLog.log("FloatWindowProcessEvent", "handleFloatWindowMessage-->>FLAG_SHOW_FLOAT_WINDOW_TIP:" + windowInfo);
    }

    class FloatWindowHandler extends Handler {

        public FloatWindowHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // 1001 and 1003 both show the current info, differing only in the flag passed, and
            // 1004 removes the window; each then schedules a check after the retry delay, while
            // 1002 checks and repeats every 3 s.
            switch (msg.what) {
                case 1001:
                    DebugLog.log("FloatWindowProcessEvent", "FloatWindowHandler-->>FLAG_SHOW_FLOAT_WINDOW_TIP:" + windowInfo.toString());
                    FloatWindowHelper.getInstance().showFloatWindow(windowInfo, true);
                    //判断是否展示完毕
                    if (handler != null) {
                        handler.postDelayed(checkWindowTask, getRetryDelay());
                    }

                    break;
                case 1002:
                    DebugLog.log("FloatWindowProcessEvent", "FloatWindowHandler-->>FLAG_CHECK_FLOAT_WINDOW:" + windowInfo.toString());
                    checkWindow();
                    if (handler != null) {
                        // Keeps polling even when checkWindow has just queued 1003 or 1004; the
                        // extra check those post is collapsed by CheckWindowTask.
                        handler.postDelayed(checkWindowTask, 3 * 1000);
                    }
                    break;
                case 1003:
                    DebugLog.log("FloatWindowProcessEvent", "FloatWindowHandler-->>FLAG_FLOAT_WINDOW_IN_DESKTOP:" + windowInfo.toString());
                    FloatWindowHelper.getInstance().showFloatWindow(windowInfo, false);
                    //判断是否展示完毕
                    if (handler != null) {
                        handler.postDelayed(checkWindowTask, getRetryDelay());
                    }
                    break;
                case 1004:
                    DebugLog.log("FloatWindowProcessEvent", "FloatWindowHandler-->>FLAG_REMOVE_FLOAT_WINDOW");
                    FloatWindowHelper.getInstance().removeFloatWindow();
                    if (handler != null) {
                        handler.postDelayed(checkWindowTask, getRetryDelay());
                    }
                    break;
            }
        }
    }

    /**
     * 处于桌面时，悬浮窗不存在则显示桌面悬浮窗口；
     * 不在桌面时，悬浮窗存在则2秒后移除
     */
    private void checkWindow() {
        DebugLog.log("FloatWindowProcessEvent", "checkFloatWindow-->>");
        // Nothing happens when the window already matches: on the launcher with a window, or
        // elsewhere without one.
        boolean show = AppUtils.isLauncherForeground(context);//是否进入桌面
        if (show) {// 处于后台
            boolean isFloatExist = FloatWindowHelper.getInstance().isShowing();
            if (!isFloatExist) {
                DebugLog.log("FloatWindowProcessEvent", "checkFloatWindow-->>" + "float window not exist and creat");
                removeAllMessages();
                handler.sendEmptyMessage(1003);
            }
        } else {// 在前台
            boolean isFloatExist = FloatWindowHelper.getInstance().isShowing();
            if (isFloatExist) {
                removeAllMessages();
                DebugLog.log("FloatWindowProcessEvent", "checkFloatWindow-->>" + "remove float window");
                handler.sendEmptyMessageDelayed(1004, 2 * 1000);
            }
        }
    }

    /**
     * Only the closed, connect-success and connect-failed types map to a string; any other type
     * reports msg unchanged from its empty start.
     */
    private void showTip(FloatWindowType type) {
        String msg = "";
        switch (type) {
            case STATUS_WIFI_CLOSED:
                msg = FloatWindowContentBuilder.getString2(context, R.string.mtj_float_window_popup_wifi_connect_close);
                break;
            case STATUS_WIFI_CONNECT_SUCCESS:
                msg = FloatWindowContentBuilder.getString2(context, R.string.mtj_float_window_popup_wifi_connect_success);
                break;
            case STATUS_WIFI_CONNECT_FAILED:
                msg = FloatWindowContentBuilder.getString2(context, R.string.mtj_float_window_popup_wifi_connect_fail);
                break;
        }

        UbcEventReporter.onEventCrashDetail(msg);
    }

    @Override
    public void onDismiss() {//悬浮窗移除时后再启动定时器
        // Dismissal cancels the pending work and restarts polling after 10 s; the null check
        // covers a dismiss before start.
        removeAllMessages();
        if (handler != null) {
            handler.postDelayed(checkWindowTask, 10 * 1000);
        }
    }
}
