/*
 * Runs the main screen: three tab fragments shown one at a time in R.id.fragment_container, picked
 * through a RadioGroup whose check changes call switchFragment and report one UbcEventReporter
 * event per tab. onCreate handles the launch intent, schedules a delayed rating prompt, starts a
 * device scan when Wi-Fi is connected, and then builds the fragments; onNewIntent repeats the
 * intent handling. One Handler carries both the rating prompt and the two-second back-press exit
 * window. The first exit is reported only once, through a preference shared by the back key and
 * the home key, which a receiver catches only while the activity is resumed.
 */
package com.leo.wifi.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.leo.wifi.R;
import com.leo.wifi.toolbox.debug.DebugLog;
import com.leo.wifi.toolbox.ubc.UbcEventReporter;
import com.leo.wifi.ui.dialog.BaseDialog;
import com.leo.wifi.ui.guide.BaseFragment;
import com.leo.wifi.ui.devicedetect.DeviceDetectManager;
import com.leo.wifi.ui.home.fragments.SettingsFragment;
import com.leo.wifi.ui.home.fragments.ToolboxFragment;
import com.leo.wifi.ui.home.fragments.WifiFragment;
import com.leo.wifi.utils.CommonUtils;
import com.leo.wifi.utils.ConnectionManager;
import com.leo.wifi.utils.DialogUtils;
import com.leo.wifi.utils.PreferenceUtils;
import com.leo.wifi.utils.ToastUtils;
import com.leo.wifi.utils.Utility;

/**
 * 首页
 */
public class HomeActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    private static final String TAG = "HomeActivity";
    /**
     * Filled by ButterKnife.bind in onCreate after setContentView. Child 0 is the Wi-Fi tab, as
     * switchFragmentFromIntent indexes it.
     */
    @BindView(R.id.radio_group)
    protected RadioGroup mRadioGroup;

    private WifiFragment wifiFragment;
    private ToolboxFragment toolboxFragment;
    private SettingsFragment settingsFragment;

    /**
     * Fragment now shown; it is null until the first switchFragment call.
     */
    private BaseFragment currentFragment;

    /**
     * True for two seconds after a first back press on the Wi-Fi tab; a second press inside that
     * window exits.
     */
    private boolean canExit = false;

    /**
     * Keeps register and unregister paired, because unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    private boolean receiverRegistered = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        if (intent != null && intent.getBooleanExtra("is_from_notification", false)) {
            UbcEventReporter.onEventWifiDetectDone();
        }

        // True means the system Wi-Fi settings screen was started. finish() only requests closing,
        // so the steps below still run in this call.
        if (handleWifiSettingsIntent(intent)) {
            finish();
        }

        Message msg = handler.obtainMessage(MSG_UPDATE_RATING);
        handler.sendMessageDelayed(msg, 2000);

        if (ConnectionManager.getInstance().isWifiConnected()) {
            DeviceDetectManager.getInstance(getApplicationContext()).startScan();
        }


        // The Wi-Fi tab is shown first; the intent may then pick another tab.
        initFragments();
        switchFragmentFromIntent(this.getIntent());
    }

    /**
     * Looks fragments up by the same tags switchFragment adds them with, so fragments restored
     * after recreation are reused rather than added twice. The first switch calls switchFragment
     * directly, so no tab event is reported for it.
     */
    private void initFragments() {
        FragmentManager fm = getFragmentManager();
        Fragment fragment = fm.findFragmentByTag("WifiFragment");
        if (fragment != null) {
            wifiFragment = (WifiFragment) fragment;
        } else {
            wifiFragment = WifiFragment.newInstance();
        }
        fragment = fm.findFragmentByTag("ToolboxFragment");
        if (fragment != null) {
            toolboxFragment = (ToolboxFragment) fragment;
        } else {
            toolboxFragment = ToolboxFragment.newInstance();
        }
        fragment = fm.findFragmentByTag("SettingsFragment");
        if (fragment != null) {
            settingsFragment = (SettingsFragment) fragment;
        } else {
            settingsFragment = SettingsFragment.newInstance();
        }
        mRadioGroup.setOnCheckedChangeListener(this);
        switchFragment("WifiFragment");
    }

    /**
     * On any tab other than Wi-Fi, back returns to the Wi-Fi tab. Example on the Wi-Fi tab: back
     * at 0 s shows the toast, back at 1.5 s exits, and back at 2.5 s finds canExit reset and shows
     * the toast again.
     */
    @Override
    public void onBackPressed() {
        DebugLog.i(TAG, "canExit = " + canExit);
        if(currentFragment != wifiFragment) {
            // performClick goes through onCheckedChanged, which switches the fragment and reports
            // the tab event; this press never counts toward exit.
            mRadioGroup.getChildAt(0).performClick();
            return;
        } else if(!canExit){
            ToastUtils.showLongToastRes(R.string.toast_exit_confirm);
            canExit = true;
            handler.sendEmptyMessageDelayed(MSG_EXIT_HOME, 2000);
        } else {
            DebugLog.i(TAG, "onBackPressed()");
            exitByBackKey();
            super.onBackPressed();
        }
    }

    /**
     * 第一次按返回键退出时上报统计
     */
    private void exitByBackKey() {
        // Reports only the first exit ever, because the flag is shared with exitByHomeKey and
        // whichever key exits first writes it. The event also needs isClickInHomePage() to be
        // false, but the flag is set either way.
        DebugLog.i(TAG, "exitByBackKey");
        boolean is_firstExit = PreferenceUtils.getPreference(getApplicationContext(),
                "first_exit_from_home_activity",
                false);
        if (!is_firstExit) {
            if (!UbcEventReporter.isClickInHomePage()) {
                DebugLog.i(TAG, "onEventAppStartBack");
                UbcEventReporter.onEventWifiAutoConnect();
            }
            PreferenceUtils.putPreference(getApplicationContext(),
                    "first_exit_from_home_activity",
                    true);
        }
    }

    /**
     * 第一次按home键退出时上报统计
     */
    private void exitByHomeKey() {
        // Same once-only rule and shared flag as exitByBackKey, reporting the home-key event
        // instead.
        DebugLog.i(TAG, "exitByHomeKey");
        boolean is_firstExit = PreferenceUtils.getPreference(getApplicationContext(),
                "first_exit_from_home_activity",
                false);
        if (!is_firstExit) {
            if (!UbcEventReporter.isClickInHomePage()) {
                DebugLog.i(TAG, "onEventAppStartHome");
                UbcEventReporter.onEventWifiAutoSwitch();
            }
            PreferenceUtils.putPreference(getApplicationContext(),
                    "first_exit_from_home_activity",
                    true);
        }
    }

    /* 注册home键监听广播 */
    private void registerHomeKeyReceiver(Context context) {
        DebugLog.i(TAG, "registerHomeKeyReceiver");
        // Runs on every onResume; the flag turns a repeat call without an onPause in between into
        // a no-op.
        if (!receiverRegistered) {
            IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.registerReceiver(homeKeyReceiver, homeFilter);
            receiverRegistered = true;
        }
    }

    private void unregisterHomeKeyReceiver(Context context) {
        DebugLog.i(TAG, "unregisterHomeKeyReceiver");
        if (receiverRegistered) {
            context.unregisterReceiver(homeKeyReceiver);
            receiverRegistered = false;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        registerHomeKeyReceiver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterHomeKeyReceiver(this);
    }

    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            DebugLog.i(TAG, "HomeKeyReceiver action = " + action);
            if (TextUtils.equals(action, Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                DebugLog.i(TAG, "HomeKeyReceiver reason = " + reason);
                // Only the reason homekey acts; any other reason, or a missing one, does nothing.
                if (TextUtils.equals(reason, "homekey")) {
                    exitByHomeKey();
                } else if (TextUtils.equals(reason, "recentapps")) {
                    // 不处理
                } else if (TextUtils.equals(reason, "lock")) {
                    // 不处理
                } else if (TextUtils.equals(reason, "assist")) {
                    // 不处理
                }
            }
        }
    };


    /**
     * The result of handleWifiSettingsIntent is ignored here, so the activity stays open even when
     * the settings screen was started.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null) {
            DebugLog.i(TAG, intent.toString());
        }

        handleWifiSettingsIntent(intent);
        switchFragmentFromIntent(intent);
    }


    /**
     * EXTRA_SWITCH_FRAG maps WifiFragment to child 0, ToolboxFragment to 1, and any other
     * non-empty name to 2, the settings tab. A null intent, or a missing or empty extra, changes
     * nothing.
     */
    private void switchFragmentFromIntent(Intent intent) {
        if (intent != null) {
            String fragment = intent.getStringExtra("EXTRA_SWITCH_FRAG");
            if (!TextUtils.isEmpty(fragment)) {
                int index = 0;
                if ("WifiFragment".equals(fragment)) {
                    index = 0; // wifi
                } else if ("ToolboxFragment".equals(fragment)) {
                    index = 1; // toolbox
                } else {
                    index = 2; // settings
                }
                // Clicking the button instead of calling switchFragment keeps the checked button
                // and the shown fragment in step, and reports the tab event.
                mRadioGroup.getChildAt(index).performClick();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending rating and exit-window messages so neither runs after destruction.
        removeHandlerMessages();
    }

    private void removeHandlerMessages() {
        handler.removeMessages(MSG_UPDATE_RATING);
        handler.removeMessages(MSG_EXIT_HOME);
    }


    private static final int MSG_UPDATE_RATING = 1;
    private static final int MSG_EXIT_HOME = 2;

    /**
     * Built without a Looper argument during construction, so it runs its messages on the thread
     * that created the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DebugLog.i(TAG, "handleMessage(), msg = " + msg.what);
            switch (msg.what) {
                case MSG_UPDATE_RATING:
                    // The dialog is shown at most once: it needs rating_dialog_show false and
                    // current_version_launch_time exactly 10. Example: a count of 9 or 11 shows
                    // nothing and leaves the flag false.
                    boolean ratingDlgShow = PreferenceUtils.getPreference(HomeActivity.this,
                            "rating_dialog_show", false);
                    DebugLog.i(TAG, "ratingDlgShow = " + ratingDlgShow);
                    if (!ratingDlgShow) {
                        int launchTimes = PreferenceUtils.getPreference(HomeActivity.this,
                                "current_version_launch_time", 0);
                        DebugLog.i(TAG, "launchTimes = " + launchTimes);
                        if (launchTimes == 10) {
                            // Arguments are the title, the content, the no label and the yes
                            // label, then their listeners in that order; only the yes listener
                            // acts.
                            DialogUtils.showOptionDialog(
                                    HomeActivity.this,
                                    R.string.dlg_rating_title,
                                    R.string.dlg_rating_content,
                                    R.string.dlg_rating_no,
                                    R.string.dlg_rating_yes,
                                    new BaseDialog.ButtonClickListener() {
                                        @Override
                                        public void onClick2(View v) {
                                            // "No": the dialog only closes.
                                        }
                                    },
                                    new BaseDialog.ButtonClickListener() {
                                        @Override
                                        public void onClick2(View v) {
                                            CommonUtils.openPlayStorePage();
                                        }
                                    });
                            // Written as soon as the dialog is shown, before any button is
                            // pressed.
                            PreferenceUtils.putPreference(HomeActivity.this,
                                    "rating_dialog_show", true);
                        }
                    }

                    break;

                case MSG_EXIT_HOME:
                    canExit = false;
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * 处理WiFi设置页面的请求
     */
    private boolean handleWifiSettingsIntent(Intent fromIntent) {
        // Returns true only for action ACTION_WIFI_SETTINGS with default_wifi_tool false, after
        // starting the system settings screen. A null intent, another action, or the preference
        // set to true returns false.
        if (fromIntent == null) {
            return false;
        }

        DebugLog.i(TAG, "intent = " + fromIntent.toString());
        String action = fromIntent.getAction();
        if (Settings.ACTION_WIFI_SETTINGS.equals(action)) {
            boolean isSettingWifi = PreferenceUtils.getPreference(
                    getApplicationContext(),
                    "default_wifi_tool",
                    false);
            DebugLog.i(TAG, "defaultWifiTool = " + isSettingWifi);
            if (!isSettingWifi) {
                Intent intent = new Intent();
                // setPackage limits resolution to the settings package, so the action is not
                // resolved back to this app.
                intent.setPackage("com.android.settings");
                intent.setAction(Settings.ACTION_WIFI_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Utility.startActivityFromActivity(HomeActivity.this, intent);
                return true;
            }
        }

        return false;
    }

    /**
     * Fragment切换
     */

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each tab switches fragments and then reports its own event; other ids are ignored.
        switch (checkedId) {
            case R.id.btn_wifi:
                switchFragment("WifiFragment");
                UbcEventReporter.onEventWifiRouterOpen();
                break;

            case R.id.btn_toolbox:
                switchFragment("ToolboxFragment");
                UbcEventReporter.onEventWifiRouterSave();
                break;

            case R.id.btn_setting:
                switchFragment("SettingsFragment");
                UbcEventReporter.onEventWifiRouterDone();
                break;

            default:
                break;
        }
    }



    /**
     * 用于动态更换Fragment
     */
    private void switchFragment(String fragName) {
        // An empty name does nothing; any unknown non-empty name selects the settings fragment.
        if (!TextUtils.isEmpty(fragName)) {
            BaseFragment fragment;
            if (TextUtils.equals(fragName, "WifiFragment")) {
                fragment = wifiFragment;
            } else if (TextUtils.equals(fragName, "ToolboxFragment")) {
                fragment = toolboxFragment;
            } else {
                fragment = settingsFragment;
            }

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // Because of the tag lookup, each fragment is added once and only shown afterwards, so
            // it stays alive across tab switches.
            if (getFragmentManager().findFragmentByTag(fragName) != null) {
                ft.show(fragment);
            } else {
                ft.add(R.id.fragment_container, fragment, fragName);
            }
            if (currentFragment != null) {
                ft.hide(currentFragment);
            }

            // commitAllowingStateLoss avoids the IllegalStateException that commit throws after
            // onSaveInstanceState, for example on a switch from onNewIntent; such a change may be
            // lost on restore.
            ft.commitAllowingStateLoss();
            // Set at once even though the transaction runs later, so the next switch hides this
            // fragment.
            currentFragment = fragment;
        }
    }

}
