/*
 * Builds the settings screen. initUI looks up each row and switch in the inflated layout and sends
 * all their clicks to onClick. updateUI syncs the three switches with stored preferences and shows
 * or hides the update marker. onClick dispatches by view identity to small handlers that flip a
 * preference, start an activity or service, or report an event. The booleans stored under
 * "wifi_statusbar_toolbox", "default_wifi_tool" and "add_desktop_float_window" are the shared
 * state: updateUI reads them for display, and the toggle handlers read and invert them. initUI
 * must run before updateUI and before any click, because both use the fields it sets.
 */
package com.leo.wifi.ui.home.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.leo.analytics.LeoAgent;
import com.leo.wifi.R;
import com.leo.wifi.WMApplication;
import com.leo.wifi.toolbox.ubc.UbcEventReporter;
import com.leo.wifi.ui.AboutActivity;
import com.leo.wifi.ui.ToolboxActivity;
import com.leo.wifi.ui.feedback.FeedbackActivity;
import com.leo.wifi.ui.floatwindow.FloatWindowService;
import com.leo.wifi.ui.guide.BaseFragment;
import com.leo.wifi.ui.notification.NotificationHelper;
import com.leo.wifi.sdk.UpdateState;
import com.leo.wifi.utils.AppUtils;
import com.leo.wifi.utils.CommonUtils;
import com.leo.wifi.utils.PreferenceUtils;
import com.leo.wifi.utils.ToastUtils;
import com.leo.wifi.utils.Utility;

public class SettingsFragment extends BaseFragment implements View.OnClickListener {

    protected CheckBox statusBarToolboxSwitch;

    protected RelativeLayout feedback;

    protected RelativeLayout about;

    protected RelativeLayout signalEnhanceShortcut;

    protected RelativeLayout rating;

    protected RelativeLayout checkUpdate;

    protected CheckBox defaultWifiToolSwitch;

    protected ImageView updateRedPoint;

    protected RelativeLayout desktopFloatWindow;

    protected RelativeLayout wifiSettings;

    protected CheckBox desktopFloatWindowSwitch;

    protected RelativeLayout facebook;

    protected RelativeLayout mobileSpeedShortcut;

    /**
     * Creates the fragment with its layout resource stored under the "resId" argument key.
     * setRetainInstance keeps this same object, and so its fields, across configuration changes.
     */
    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        fragment.setRetainInstance(true);

        Bundle bundle = new Bundle();
        bundle.putInt("resId", R.layout.fragment_settings);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Caches every row and switch from the inflated view and registers this fragment as their one
     * click listener, so each tap lands in onClick. updateRedPoint gets no listener; it is only
     * shown or hidden.
     */
    @Override
    protected void initUI(View contentView) {
        statusBarToolboxSwitch = (CheckBox) contentView
                .findViewById(R.id.notification_toolbox_switcher);
        defaultWifiToolSwitch = (CheckBox) contentView
                .findViewById(R.id.default_wifi_tool_switcher);
        signalEnhanceShortcut = (RelativeLayout) contentView.findViewById(
                R.id.add_signal_enhance_shortcut);
        mobileSpeedShortcut = (RelativeLayout) contentView.findViewById(R.id.add_mobile_speed_shortcut);
        checkUpdate = (RelativeLayout) contentView.findViewById(R.id.check_update);
        updateRedPoint = (ImageView) contentView.findViewById(R.id.update_red_point);
        rating = (RelativeLayout) contentView.findViewById(R.id.rating);
        facebook = (RelativeLayout) contentView.findViewById(R.id.facebook);
        feedback = (RelativeLayout) contentView.findViewById(R.id.feedback);
        about = (RelativeLayout) contentView.findViewById(R.id.about);
        wifiSettings = (RelativeLayout) contentView.findViewById(R.id.wifi_settings);
        desktopFloatWindow = (RelativeLayout) contentView.findViewById(R.id.add_desktop_float_window);
        desktopFloatWindowSwitch = (CheckBox) contentView.findViewById(R.id.add_desktop_float_window_switcher);
        desktopFloatWindowSwitch.setOnClickListener(this);

        statusBarToolboxSwitch.setOnClickListener(this);
        defaultWifiToolSwitch.setOnClickListener(this);
        signalEnhanceShortcut.setOnClickListener(this);
        mobileSpeedShortcut.setOnClickListener(this);
        checkUpdate.setOnClickListener(this);
        wifiSettings.setOnClickListener(this);
        rating.setOnClickListener(this);
        facebook.setOnClickListener(this);
        feedback.setOnClickListener(this);
        about.setOnClickListener(this);
    }

    @Override
    protected void updateUI() {
        // A missing key reads as false. Writing the value straight back stores that default, so
        // later reads find an explicit entry.
        boolean notificationEnabled = PreferenceUtils.getPreference(
                WMApplication.getInstance(),
                "wifi_statusbar_toolbox", false);

        if (statusBarToolboxSwitch != null) {
            statusBarToolboxSwitch.setChecked(notificationEnabled);
            PreferenceUtils.putPreference(WMApplication.getInstance(),
                    "wifi_statusbar_toolbox", notificationEnabled);
        }

        if (defaultWifiToolSwitch != null) {
            boolean defaultWifiToolEnabled = PreferenceUtils.getPreference(
                    WMApplication.getInstance(), "default_wifi_tool", false);
            defaultWifiToolSwitch.setChecked(defaultWifiToolEnabled);
            PreferenceUtils.putPreference(WMApplication.getInstance(),
                    "default_wifi_tool", defaultWifiToolEnabled);
        }

        // This switch is only displayed here; unlike the two above, its preference is not written
        // back.
        if (desktopFloatWindowSwitch != null) {
            boolean isCheck = PreferenceUtils.getPreference(WMApplication.getInstance(), "add_desktop_float_window",
                    false);
            desktopFloatWindowSwitch.setChecked(isCheck);
        }

        refreshUpdateRedPoint();
    }

    @Override
    public void onClick(View v) {
        // Views are matched by reference, not by ID. A CheckBox flips its own checked state when
        // tapped, so the toggle handlers only update the stored flag and its side effects, not the
        // box.
        if (v == statusBarToolboxSwitch) {
            toggleStatusBarToolbox();
        } else if (v == defaultWifiToolSwitch) {
            toggleDefaultWifiTool();
        } else if (v == signalEnhanceShortcut) {
            UbcEventReporter.onEventHistoryOpen();
            AppUtils.addSignalEnhanceShortcut(true);
        } else if (v == mobileSpeedShortcut) {
            AppUtils.addSpeedupShortcut(true);
        } else if (v == rating) {
            CommonUtils.openPlayStorePage();
        } else if (v == facebook) {
            CommonUtils.openFacebookPage();
        } else if (v == feedback) {
            openFeedback();
        } else if (v == checkUpdate) {
            checkUpdate();
        } else if (v == about) {
            openAbout();
        } else if (v == desktopFloatWindowSwitch) {
            toggleDesktopFloatWindow();
        } else if (v == wifiSettings) {
            openToolbox();
        }
    }

    private void openToolbox() {
        Utility.startActivityByClass(getActivity(), ToolboxActivity.class);
    }

    /**
     * Shown when UpdateState reports a pending update, and removed from layout with GONE
     * otherwise.
     */
    private void refreshUpdateRedPoint() {
        boolean hasNew = UpdateState.isUpdateAvailable();
        if (hasNew) {
            updateRedPoint.setVisibility(View.VISIBLE);
        } else {
            updateRedPoint.setVisibility(View.GONE);
        }
    }

    /**
     * Inverts the stored flag. Stored false becomes true and reports onEventToolboxCheck; stored
     * true becomes false and reports onEventToolboxShare. The checkbox itself is not touched here.
     */
    private void toggleDefaultWifiTool() {
        boolean defaultWifiOpen = PreferenceUtils.getPreference(
                WMApplication.getInstance(), "default_wifi_tool",
                false);
        PreferenceUtils.putPreference(WMApplication.getInstance(),
                "default_wifi_tool", !defaultWifiOpen);
        if (!defaultWifiOpen) {
            UbcEventReporter.onEventToolboxCheck();
        } else {
            UbcEventReporter.onEventToolboxShare();
        }
    }

    private void checkUpdate() {
        LeoAgent.checkUpdate();
    }

    private void openFeedback() {
        Utility.startActivityByClass(getActivity(), FeedbackActivity.class);
    }

    private void openAbout() {
        Utility.startActivityByClass(getActivity(), AboutActivity.class);
    }

    /**
     * Picks the direction from the stored flag rather than from the checkbox. The enable or
     * disable method it calls writes the flag and shows or hides the notification toolbox.
     */
    private void toggleStatusBarToolbox() {
        boolean statusBarOpen = PreferenceUtils.getPreference(
                WMApplication.getInstance(), "wifi_statusbar_toolbox",
                false);
        if (statusBarOpen) {
            disableStatusBarToolbox();
        } else {
            enableStatusBarToolbox();
        }
    }

    /**
     * Public, so other code can also turn the notification toolbox on. The flag is written before
     * showToolbox runs.
     */
    public void enableStatusBarToolbox() {
        UbcEventReporter.onEventToolboxClick();
        PreferenceUtils.putPreference(WMApplication.getInstance(),
                "wifi_statusbar_toolbox", true);
        NotificationHelper.showToolbox();
    }

    /**
     * Mirror of enableStatusBarToolbox: reports an event, writes false, then hides the
     * notification toolbox.
     */
    public void disableStatusBarToolbox() {
        UbcEventReporter.onEventToolboxOpen();
        PreferenceUtils.putPreference(WMApplication.getInstance(),
                "wifi_statusbar_toolbox", false);
        NotificationHelper.hideToolbox();
    }

    /**
     * Stored true stops FloatWindowService; stored false starts it and shows a success toast. The
     * inverse is stored only after the service call, so an exception from starting or stopping
     * leaves the flag unchanged.
     */
    private void toggleDesktopFloatWindow() {
        boolean currentState = PreferenceUtils.getPreference(WMApplication.getInstance(), "add_desktop_float_window", false);
        if (currentState) {
            UbcEventReporter.onEventToolboxExit();
            Utility.stopServiceByClass(getActivity(), FloatWindowService.class);
        } else {
            UbcEventReporter.onEventToolboxHelp();
            Utility.startServiceByClass(getActivity(), FloatWindowService.class);
            ToastUtils.showShortToast(getResources().getString(R.string.toast_open_float_window_success));
        }
        PreferenceUtils.putPreference(getActivity(), "add_desktop_float_window", !currentState);
    }
}
