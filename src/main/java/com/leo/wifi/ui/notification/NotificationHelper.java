/*
 * Keeps an ongoing status-bar notification, posted under id 2001, whose custom view offers Wi-Fi
 * and hotspot toggle buttons plus shortcuts into several screens, and also receives the broadcasts
 * those buttons send. showToolbox builds the notification once, draws both buttons from the live
 * system state, posts it and registers a connection listener. A button tap arrives in onReceive,
 * which starts the toggle on the main thread and at once draws the opposite of the current state.
 * The nested listener then clears the in-progress flags once a final state is reported and redraws
 * from the real state. All of this is skipped while the wifi_statusbar_toolbox preference is off.
 */
package com.leo.wifi.ui.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import java.lang.reflect.Method;

import com.leo.wifi.R;
import com.leo.wifi.WMApplication;
import com.leo.wifi.hotspot.HotspotConfig;
import com.leo.wifi.toolbox.AppExecutor;
import com.leo.wifi.toolbox.debug.DebugLog;
import com.leo.wifi.toolbox.ubc.UbcEventReporter;
import com.leo.wifi.ui.HomeActivity;
import com.leo.wifi.ui.HotspotActivity;
import com.leo.wifi.ui.signalenhance.SignalEnhanceShortcutActivity;
import com.leo.wifi.ui.speedtest.SpeedTestActivity;
import com.leo.wifi.utils.ConnectionManager;
import com.leo.wifi.utils.PreferenceUtils;
import com.leo.wifi.utils.ToastUtils;
import com.leo.wifi.wificonsole.WifiController;
import com.leo.wifi.wificonsole.WifiUtils;

public class NotificationHelper extends BroadcastReceiver {
    /**
     * Set when a Wi-Fi toggle starts. It is cleared when the toggle fails or when the listener
     * sees the radio fully enabled or disabled. While it is set, taps on either button only show a
     * toast.
     */
    private static boolean wifiSwitchOngoing = false;
    private static boolean hotspotSwitchOngoing = false;
    /**
     * The on/off state last drawn on the Wi-Fi button. During a toggle this is the target state
     * rather than the live one, and it is written even while the notification is null.
     */
    private static boolean wifiSwitcherOn = false;
    private static boolean hotspotSwitcherOn = false;
    /**
     * Null until showToolbox first builds it, and every setter and pushNotification does nothing
     * while it is null. hideToolbox only cancels the posted copy, so a later showToolbox reuses
     * this object and its views.
     */
    private static Notification notification;
    /**
     * A single shared instance, so the remove call in hideToolbox refers to the same object that
     * showToolbox added.
     */
    private static WifiEventListener connectionListener = new WifiEventListener();

    private boolean isSwitchOngoing2() {
        DebugLog.logInfo("NotificationHelper", "mWiFiSwitchOngoing =" + wifiSwitchOngoing + "; mHotspotSwitchOngoing ="
                + hotspotSwitchOngoing);
        return wifiSwitchOngoing || hotspotSwitchOngoing;
    }

    /**
     * True only while the system is still moving towards the state drawn on the button, for
     * example when the button is drawn on and the radio is still enabling. A move the other way,
     * or a settled state, gives false.
     */
    private boolean isWifiSwitching() {
        DebugLog.logEntry();
        WifiManager wifiManager = (WifiManager) WMApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
        int wifiState = wifiManager.getWifiState();
        DebugLog.logInfo("NotificationHelper",
                "mWiFiSwitcherOn = " + wifiSwitcherOn + "; " + "current wifi state = " + wifiState);
        if (wifiSwitcherOn && WifiManager.WIFI_STATE_ENABLING == wifiState) {
            DebugLog.logInfo("NotificationHelper", "wifi is switching on");
            return true;
        } else if (!wifiSwitcherOn && wifiState == WifiManager.WIFI_STATE_DISABLING) {
            DebugLog.logInfo("NotificationHelper", "wifi is switching off");
            return true;
        } else {
            return false;
        }
    }

    private boolean isHotspotSwitching() {
        DebugLog.logEntry();
        // Codes 12 and 10 are the ones updateHotspotFromState logs as enabling and disabling.
        int wifiApState = WifiController.getInstance().getHotspotManager().getApState();
        DebugLog.logInfo("NotificationHelper", "mHotspotSwitcherOn = " + hotspotSwitcherOn + "; "
                + "current wifi ap state = " + wifiApState);
        if (hotspotSwitcherOn && 12 == wifiApState) {
            DebugLog.logInfo("NotificationHelper", "wifi ap is switching on");
            return true;
        } else if (!hotspotSwitcherOn && 10 == wifiApState) {
            DebugLog.logInfo("NotificationHelper", "wifi ap is switching off");
            return true;
        } else {
            return false;
        }
    }

    private static void registerConnectionListener() {
        ConnectionManager.getInstance().addListener(connectionListener);
    }

    private static void unregisterConnectionListener() {
        ConnectionManager.getInstance().removeListener(connectionListener);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // A null or empty action is ignored, and actions other than the two switcher actions fall
        // through without effect.
        String action = intent.getAction();
        DebugLog.logInfo("NotificationHelper", "onReceive action =" + action);
        if (TextUtils.isEmpty(action)) {
            return;
        }

        if (action.equals("com.leo.wifi.notification.WifiSwitcher")) {
            UbcEventReporter.onEventWifiDetectStart();
            handleWifiSwitch(context);
        } else if (action.equals("com.leo.wifi.notification.HotspotSwitcher")) {
            UbcEventReporter.onEventWifiDetectResult();
            handleHotspotSwitch(context);
        }
    }

    private void handleWifiSwitch(final Context context) {
        DebugLog.logEntry();
        boolean isStatusBarToolbox = PreferenceUtils.getPreference(WMApplication.getInstance(),
                "wifi_statusbar_toolbox", false);
        DebugLog.logInfo("NotificationHelper", "notification toolbox visible = " + isStatusBarToolbox);
        // A tap that arrives after the toolbox preference was turned off is dropped.
        if (!isStatusBarToolbox) {
            return;
        }

        // Either toggle still in progress blocks this one, so while one toggle runs, a tap on the
        // other button is refused too.
        if (isSwitchOngoing2()) {
            DebugLog.logInfo("NotificationHelper", "isSwitchOngoing() = true, show toast & do nothing");
            ToastUtils.showLongToastRes(R.string.toast_switch_ongoing_try_later);
        } else if (isWifiSwitching()) {
            DebugLog.logInfo("NotificationHelper", "wifi state switch on going, show toast & do nothing");
            ToastUtils.showLongToastRes(R.string.toast_switch_ongoing_try_later);
        } else {
            // Set before posting so that a second tap arriving before the toggle completes is
            // refused.
            wifiSwitchOngoing = true;
            AppExecutor.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (WifiUtils.toggleWifi()) {
                        DebugLog.logInfo("NotificationHelper", "switch wifi success");
                    } else {
                        DebugLog.logError("NotificationHelper", "switch wifi FAILED!!!!");
                        // On failure the flag is cleared and the button is redrawn from the real
                        // state, undoing the optimistic icon drawn below. On success the flag
                        // stays set until onWifiStateChanged sees a final state.
                        wifiSwitchOngoing = false;
                        updateWifiSwitcherFromState();
                        pushNotification();
                    }
                }
            });
            // Draws the target state at once, the inverse of what the system reports now; for
            // example, with Wi-Fi enabled the button is drawn off. The listener later replaces
            // this with the live state.
            updateWifiSwitcherFromStateInverse();
            pushNotification();
        }
    }

    private void handleHotspotSwitch(final Context context) {
        DebugLog.logEntry();
        final Context appContext = WMApplication.getInstance();
        boolean isStatusBarToolbox = PreferenceUtils.getPreference(appContext,
                "wifi_statusbar_toolbox", false);
        DebugLog.logInfo("NotificationHelper", "notification toolbox visible = " + isStatusBarToolbox);
        if (!isStatusBarToolbox) {
            return;
        }

        // Defaults to true, so until this preference holds false every tap opens HotspotActivity
        // instead of toggling. This method never writes it.
        boolean isFirstOpenAp = PreferenceUtils.getPreference(WMApplication.getInstance(),
                "first_enable_ap", true);
        DebugLog.logInfo("NotificationHelper", "isFirstOpenAp = " + isFirstOpenAp);
        if (isFirstOpenAp) {
            Intent intent = new Intent(appContext, HotspotActivity.class);
            // Needed because the activity is started from the application context, which has no
            // task of its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
            collapseStatusBar(context);
        } else {
            // handle hotspot switch ui branch
            if (isSwitchOngoing2()) {
                DebugLog.logInfo("NotificationHelper", "isSwitchOngoing() = true, show toast & do nothing");
                ToastUtils.showLongToastRes(R.string.toast_switch_ongoing_try_later);
            } else if (isHotspotSwitching()) {
                DebugLog.logInfo("NotificationHelper", "wifi ap state switch on going, show toast & do nothing");
                ToastUtils.showLongToastRes(R.string.toast_switch_ongoing_try_later);
            } else {
                // Same guard as the Wi-Fi path: later taps are refused until onWifiApStateChanged
                // reports 11 or 13, or until the failure branch clears the flag.
                hotspotSwitchOngoing = true;
                AppExecutor.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The hotspot is switched to the state drawn on the button, then the AP
                        // state is checked. A false result resets the flag and the icon, the same
                        // as the Wi-Fi failure path.
                        WifiController.getInstance().getHotspotManager().setHotspotEnabled(hotspotSwitcherOn);
                        if (WifiController.getInstance().getHotspotManager().isHotspotEnabled()) {
                            DebugLog.logInfo("NotificationHelper", "switch wifi AP success");
                        } else {
                            DebugLog.logError("NotificationHelper", "switch wifi AP FAILED!!!!");
                            hotspotSwitchOngoing = false;
                            updateHotspotFromState();
                            pushNotification();
                        }
                    }
                });
                // Sets hotspotSwitcherOn to the inverse of the current AP state and draws it. The
                // runnable reads that field when it runs, not when it is posted.
                updateHotspotFromStateInverse();
                pushNotification();
            }
        }
    }

    /**
     * Closes the expanded status bar through reflection on the statusbar system service. The
     * method is named collapse up to API 16 and collapsePanels after that. Any failure, such as
     * the method being absent, is caught and only printed.
     */
    public static void collapseStatusBar(Context context) {
        DebugLog.logEntry();
        try {
            Object statusBarService = context.getSystemService("statusbar");
            Method collapse = null;
            if (Build.VERSION.SDK_INT <= 16) {
                collapse = statusBarService.getClass().getMethod("collapse");
            } else {
                collapse = statusBarService.getClass().getMethod("collapsePanels");
            }
            collapse.invoke(statusBarService);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showToolbox() {
        DebugLog.logEntry();
        boolean isShowToolbox = PreferenceUtils.getPreference(WMApplication.getInstance(),
                "wifi_statusbar_toolbox", false);
        DebugLog.logInfo("NotificationHelper", "notification toolbox visible = " + isShowToolbox);
        if (!isShowToolbox) {
            return;
        }

        Context context = WMApplication.getInstance();
        // The view, the channel and the click intents are built only once. Later calls just resync
        // the buttons and repost.
        if (notification == null) {
            DebugLog.logInfo("NotificationHelper", "build notification toolbox");

            Notification.Builder builder = new Notification.Builder(context);
            // From API 26 a notification needs a channel, so a low-importance toolbox channel is
            // created and the builder is replaced with one bound to that channel.
            if (Build.VERSION.SDK_INT >= 26) {
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                        new NotificationChannel("toolbox", context.getString(R.string.notification_toolbox_ticker),
                                NotificationManager.IMPORTANCE_LOW));
                builder = new Notification.Builder(context, "toolbox");
            }
            notification = builder.setSmallIcon(R.mipmap.ic_launcher36)
                    .setTicker(context.getString(R.string.notification_toolbox_ticker))
                    .setWhen(System.currentTimeMillis()).build();

            // A dark background takes the white layout and a light background the black one. This
            // choice is made once, when the notification is built.
            int resId = ColorDetector.isDarkBackground(context) ? R.layout.notification_wifi_toolbox_white
                    : R.layout.notification_wifi_toolbox_black;
            RemoteViews customView = new RemoteViews(context.getPackageName(), resId);
            notification.contentView = customView;
            // Keeps a clear-all from removing the notification; the cancel in hideToolbox removes
            // it instead.
            notification.flags |= Notification.FLAG_NO_CLEAR;

            // logo click
            Intent logoIntent = new Intent("com.leo.wifi.notification.LogoMore");
            logoIntent.setClass(context, HomeActivity.class);
            logoIntent.putExtra("is_from_notification", true);

            // Every PendingIntent here uses request code 0. They stay distinct because their
            // actions and target components differ, and FLAG_UPDATE_CURRENT refreshes the extras
            // of an existing match.
            PendingIntent logoIntentPI = PendingIntent.getActivity(context, 0, logoIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            customView.setOnClickPendingIntent(R.id.notify_toolbox_logo, logoIntentPI);

            // wifi switch
            Intent wifiSwitcherIntent = new Intent("com.leo.wifi.notification.WifiSwitcher");
            // The component is set as well, since implicit broadcasts no longer reach a manifest
            // receiver.
            wifiSwitcherIntent.setClass(context, NotificationHelper.class);
            PendingIntent wifiSwitcherPI = PendingIntent.getBroadcast(context, 0, wifiSwitcherIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            customView.setOnClickPendingIntent(R.id.wifi_switcher, wifiSwitcherPI);

            // hotspot switch
            Intent hotspotSwitcherIntent = new Intent("com.leo.wifi.notification.HotspotSwitcher");
            hotspotSwitcherIntent.setClass(context, NotificationHelper.class);
            PendingIntent hotspotSwitcherIntentPI = PendingIntent.getBroadcast(context, 0, hotspotSwitcherIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            customView.setOnClickPendingIntent(R.id.hotspot_switcher, hotspotSwitcherIntentPI);

            // signal enhancement
            Intent signalEnhanceIntent = new Intent("com.leo.wifi.notification.SignalEnhance");
            signalEnhanceIntent.setClass(context, SignalEnhanceShortcutActivity.class);
            signalEnhanceIntent.putExtra("is_from_notification", true);
            PendingIntent signalEnhanceIntentPI = PendingIntent.getActivity(context, 0, signalEnhanceIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            customView.setOnClickPendingIntent(R.id.signal_enhance, signalEnhanceIntentPI);

            // speed test
            Intent speedTestIntent = new Intent("com.leo.wifi.notification.SpeedTest");
            speedTestIntent.setClass(context, SpeedTestActivity.class);
            speedTestIntent.putExtra("is_from_notification", true);
            PendingIntent speedTestIntentPI = PendingIntent.getActivity(context, 0, speedTestIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            customView.setOnClickPendingIntent(R.id.wifi_speed_test, speedTestIntentPI);
        }

        // Draws both buttons from live state before posting, so the first post shows the real
        // on/off icons and labels.
        updateWifiSwitcherFromState();
        updateHotspotFromState();

        pushNotification();
        // Runs on every call that gets past the preference check, not only when the notification
        // is first built.
        registerConnectionListener();
    }

    public static void hideToolbox() {
        DebugLog.logEntry();
        NotificationManager notificationManager = (NotificationManager) WMApplication.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the same id as pushNotification, so this removes the toolbox posted there.
        notificationManager.cancel(2001);

        unregisterConnectionListener();
    }

    /**
     * Receives connection, Wi-Fi and hotspot events from ConnectionManager and keeps the
     * notification in step with them.
     */
    public static class WifiEventListener implements ConnectionManager.ConnectionListener {
        @Override
        public void onConnectionChanged(int event, WifiInfo wifiInfo) {
            DebugLog.logInfo("NotificationHelper", "onConnectionStatusChanged event = " + event + ", info = "
                    + wifiInfo);

            // Event 1002 shows the current SSID as the Wi-Fi label and 1003 restores the default
            // label. Other events leave the notification alone.
            switch (event) {
            case 1002:
                NotificationHelper.setWifiSwitcherName(WifiUtils.getCurrentSsid());
                pushNotification();
                break;
            case 1003:
                NotificationHelper.setWifiSwitcherName("");
                pushNotification();
                break;
            default:
                break;
            }

        }

        @Override
        public void onWifiStateChanged(int event) {
            DebugLog.logInfo("NotificationHelper", "onWifiStatusChanged event = " + event);

            // Only the two final states end a Wi-Fi toggle, so enabling or disabling keeps taps
            // blocked. Either way, the redraw below replaces the optimistic icon with the live
            // state.
            if (WifiManager.WIFI_STATE_DISABLED == event || WifiManager.WIFI_STATE_ENABLED == event) {
                wifiSwitchOngoing = false;
            }

            updateWifiSwitcherFromState();
            pushNotification();
        }

        @Override
        public void onWifiApStateChanged(int event) {
            DebugLog.logInfo("NotificationHelper", "onWifiApStatusChanged event = " + event);

            // Codes 11 and 13 are the ones logged as disabled and enabled. No other AP state
            // clears the flag.
            if (11 == event || 13 == event) {
                hotspotSwitchOngoing = false;
            }

            updateHotspotFromState();
            pushNotification();
        }
    }

    /**
     * Maps the live Wi-Fi state to the button: enabling or enabled draw it on, while disabling,
     * disabled or unknown draw it off. Any other value leaves both the icon and wifiSwitcherOn
     * unchanged. With the toolbox preference off nothing is updated, not even the field.
     */
    private static void updateWifiSwitcherFromState() {
        DebugLog.logEntry();
        Context context = WMApplication.getInstance();
        boolean isShowToolbox = PreferenceUtils.getPreference(context,
                "wifi_statusbar_toolbox", false);
        DebugLog.logInfo("NotificationHelper", "notification toolbox visible = " + isShowToolbox);
        if (!isShowToolbox) {
            return;
        }

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int wifiState = wifiManager.getWifiState();
        DebugLog.logInfo("NotificationHelper", "wifiState = " + wifiState);
        switch (wifiState) {
        case WifiManager.WIFI_STATE_ENABLING:
            DebugLog.logInfo("NotificationHelper", "wifi state = WIFI_STATE_ENABLING");
            setWifiSwitcherState(true);
            break;
        case WifiManager.WIFI_STATE_ENABLED:
            DebugLog.logInfo("NotificationHelper", "wifi state = WIFI_STATE_ENABLED");
            setWifiSwitcherState(true);
            break;
        case WifiManager.WIFI_STATE_DISABLING:
            DebugLog.logInfo("NotificationHelper", "wifi state = WIFI_STATE_DISABLING");
            setWifiSwitcherState(false);
            break;
        case WifiManager.WIFI_STATE_DISABLED:
            DebugLog.logInfo("NotificationHelper", "wifi state = WIFI_STATE_DISABLED");
            setWifiSwitcherState(false);
            break;
        case WifiManager.WIFI_STATE_UNKNOWN:
            DebugLog.logInfo("NotificationHelper", "wifi state = WIFI_STATE_UNKNOWN");
            setWifiSwitcherState(false);
            break;
        default:
            break;
        }
    }

    /**
     * Mirror of updateWifiSwitcherFromState with every branch negated, used to draw the state a
     * toggle is heading to; for example, disabling draws the button on.
     */
    private static void updateWifiSwitcherFromStateInverse() {
        DebugLog.logEntry();
        Context context = WMApplication.getInstance();
        boolean isShowToolbox = PreferenceUtils.getPreference(context,
                "wifi_statusbar_toolbox", false);
        DebugLog.logInfo("NotificationHelper", "notification toolbox visible = " + isShowToolbox);
        if (!isShowToolbox) {
            return;
        }

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int wifiState = wifiManager.getWifiState();
        DebugLog.logInfo("NotificationHelper", "wifiState = " + wifiState);
        switch (wifiState) {
        case WifiManager.WIFI_STATE_ENABLING:
            DebugLog.logInfo("NotificationHelper", "wifi state = WIFI_STATE_ENABLING");
            setWifiSwitcherState(false);
            break;
        case WifiManager.WIFI_STATE_ENABLED:
            DebugLog.logInfo("NotificationHelper", "wifi state = WIFI_STATE_ENABLED");
            setWifiSwitcherState(false);
            break;
        case WifiManager.WIFI_STATE_DISABLING:
            DebugLog.logInfo("NotificationHelper", "wifi state = WIFI_STATE_DISABLING");
            setWifiSwitcherState(true);
            break;
        case WifiManager.WIFI_STATE_DISABLED:
            DebugLog.logInfo("NotificationHelper", "wifi state = WIFI_STATE_DISABLED");
            setWifiSwitcherState(true);
            break;
        case WifiManager.WIFI_STATE_UNKNOWN:
            DebugLog.logInfo("NotificationHelper", "wifi state = WIFI_STATE_UNKNOWN");
            setWifiSwitcherState(true);
            break;
        default:
            break;
        }
    }

    /**
     * Same mapping for the hotspot: 12 and 13 draw it on, while 10, 11, 14 and 1000 draw it off.
     * Other codes change nothing, and the preference gate also skips the field update.
     */
    private static void updateHotspotFromState() {
        DebugLog.logEntry();
        boolean isShowToolbox = PreferenceUtils.getPreference(WMApplication.getInstance(),
                "wifi_statusbar_toolbox", false);
        DebugLog.logInfo("NotificationHelper", "notification toolbox visible = " + isShowToolbox);
        if (!isShowToolbox) {
            return;
        }

        int wifiApState = WifiController.getInstance().getHotspotManager().getApState();
        DebugLog.logInfo("NotificationHelper", "wifiState = " + wifiApState);
        switch (wifiApState) {
        case 12:
            DebugLog.logInfo("NotificationHelper", "wifi ap state = WIFI_AP_STATE_ENABLING");
            setHotspotSwitcherState(true);
            break;
        case 13:
            DebugLog.logInfo("NotificationHelper", "wifi ap state = WIFI_AP_STATE_ENABLED");
            setHotspotSwitcherState(true);
            break;
        case 10:
            DebugLog.logInfo("NotificationHelper", "wifi ap state = WIFI_AP_STATE_DISABLING");
            setHotspotSwitcherState(false);
            break;
        case 11:
            DebugLog.logInfo("NotificationHelper", "wifi ap state = WIFI_AP_STATE_DISABLED");
            setHotspotSwitcherState(false);
            break;
        case 14:
            DebugLog.logInfo("NotificationHelper", "wifi ap state = WIFI_AP_STATE_FAILED");
            setHotspotSwitcherState(false);
            break;
        case 1000:
            DebugLog.logInfo("NotificationHelper", "wifi ap state = WIFI_AP_STATE_UNKNOWN");
            setHotspotSwitcherState(false);
            break;
        default:
            break;
        }
    }

    /**
     * Negated mirror of updateHotspotFromState that draws the target of a hotspot toggle; for
     * example, 11, logged as disabled, draws the button on.
     */
    private static void updateHotspotFromStateInverse() {
        DebugLog.logEntry();
        boolean isShowToolbox = PreferenceUtils.getPreference(WMApplication.getInstance(),
                "wifi_statusbar_toolbox", false);
        DebugLog.logInfo("NotificationHelper", "notification toolbox visible = " + isShowToolbox);
        if (!isShowToolbox) {
            return;
        }

        int wifiApState = WifiController.getInstance().getHotspotManager().getApState();
        DebugLog.logInfo("NotificationHelper", "wifiState = " + wifiApState);
        switch (wifiApState) {
        case 12:
            DebugLog.logInfo("NotificationHelper", "wifi ap state = WIFI_AP_STATE_ENABLING");
            setHotspotSwitcherState(false);
            break;
        case 13:
            DebugLog.logInfo("NotificationHelper", "wifi ap state = WIFI_AP_STATE_ENABLED");
            setHotspotSwitcherState(false);
            break;
        case 10:
            DebugLog.logInfo("NotificationHelper", "wifi ap state = WIFI_AP_STATE_DISABLING");
            setHotspotSwitcherState(true);
            break;
        case 11:
            DebugLog.logInfo("NotificationHelper", "wifi ap state = WIFI_AP_STATE_DISABLED");
            setHotspotSwitcherState(true);
            break;
        case 14:
            DebugLog.logInfo("NotificationHelper", "wifi ap state = WIFI_AP_STATE_FAILED");
            setHotspotSwitcherState(true);
            break;
        case 1000:
            DebugLog.logInfo("NotificationHelper", "wifi ap state = WIFI_AP_STATE_UNKNOWN");
            setHotspotSwitcherState(true);
            break;
        default:
            break;
        }
    }

    /**
     * Changes made on the RemoteViews reach the status bar only when this reposts under id 2001,
     * replacing the earlier copy. That is why the callers here follow their setter changes with
     * this call.
     */
    private static void pushNotification() {
        if (notification == null) {
            return;
        }

        Context context = WMApplication.getInstance();
        notification.tickerText = context.getString(R.string.notification_toolbox_ticker);
        notification.icon = R.mipmap.ic_launcher36;

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(2001, notification);
    }

    private static void setWifiSwitcherState(boolean isOn) {
        // Recorded before the null check so that isWifiSwitching sees the drawn state even when no
        // notification exists.
        wifiSwitcherOn = isOn;
        if (notification == null) {
            return;
        }

        RemoteViews customView = notification.contentView;
        if (isOn) {
            customView.setImageViewResource(R.id.wifi_switcher_btn, R.mipmap.notify_toolbox_wifi_on);

            // When on and connected, the label shows the connected SSID. When on but not
            // connected, or when off, it falls back to the default label through
            // setWifiSwitcherName.
            if (ConnectionManager.getInstance().isWifiConnected()) {
                setWifiSwitcherName(WifiUtils.getCurrentSsid());
            } else {
                setWifiSwitcherName("");
            }
        } else {
            // The off icon comes in two colors. isDarkBackground reprobes the system text color on
            // each call, so each off redraw inflates a sample notification.
            if (ColorDetector.isDarkBackground(WMApplication.getInstance())) {
                customView.setImageViewResource(R.id.wifi_switcher_btn, R.mipmap.notify_toolbox_wifi_off_white);
            } else {
                customView.setImageViewResource(R.id.wifi_switcher_btn, R.mipmap.notify_toolbox_wifi_off_black);
            }
            setWifiSwitcherName("");
        }
    }

    private static void setWifiSwitcherName(String name) {
        if (notification == null) {
            return;
        }

        RemoteViews customView = notification.contentView;
        // A null or empty name shows the default Wi-Fi switcher string.
        if (!TextUtils.isEmpty(name)) {
            customView.setTextViewText(R.id.wifi_switcher_name, name);
        } else {
            customView.setTextViewText(R.id.wifi_switcher_name,
                    WMApplication.getInstance().getText(R.string.notification_toolbox_wifi_switcher));
        }
    }

    private static void setHotspotSwitcherState(boolean isOn) {
        hotspotSwitcherOn = isOn;
        if (notification == null) {
            return;
        }

        RemoteViews customView = notification.contentView;
        if (isOn) {
            customView.setImageViewResource(R.id.hotspot_switcher_btn, R.mipmap.notify_toolbox_hotspot_on);
            // The hotspot label shows the configured SSID. It falls back to the default string
            // when there is no config or its SSID is empty.
            HotspotConfig config = WifiController.getInstance().getHotspotManager().getConfig();
            if (config != null && !TextUtils.isEmpty(config.ssid)) {
                customView.setTextViewText(R.id.hotspot_switcher_name, config.ssid);
            } else {
                customView.setTextViewText(R.id.hotspot_switcher_name,
                        WMApplication.getInstance().getText(R.string.notification_toolbox_hotspot_switcher));
            }
        } else {
            if (ColorDetector.isDarkBackground(WMApplication.getInstance())) {
                customView.setImageViewResource(R.id.hotspot_switcher_btn, R.mipmap.notify_toolbox_hotspot_off_white);
            } else {
                customView.setImageViewResource(R.id.hotspot_switcher_btn, R.mipmap.notify_toolbox_hotspot_off_black);
            }
            customView.setTextViewText(R.id.hotspot_switcher_name,
                    WMApplication.getInstance().getText(R.string.notification_toolbox_hotspot_switcher));
        }
    }
}
