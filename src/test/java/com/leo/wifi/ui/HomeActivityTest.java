package com.leo.wifi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.leo.wifi.ConsoleEnv;
import com.leo.wifi.HostState;
import com.leo.wifi.R;
import com.leo.wifi.ui.feedback.FeedbackActivity;
import com.leo.wifi.ui.guide.UserGuideActivity;
import com.leo.wifi.utils.PreferenceUtils;
import com.leo.wifi.wificonsole.ApConnection;
import com.leo.wifi.wificonsole.WifiController;
import com.leo.wifi.wificonsole.fetcher.APInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** J2 home, J3 Wi-Fi tab (switch, connecting to an AP), J10 settings tab, J22 user-guide shortcut. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private static HomeActivity start(Intent intent) {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), HomeActivity.class);
    }

    @Test
    public void backLeavesOtherTabsThenNeedsTwoPressesToExit() {
        HomeActivity home = start(launcher().putExtra("EXTRA_SWITCH_FRAG", "ToolboxFragment"));
        assertTrue(home.findViewById(R.id.gridView).isShown());

        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(home.isFinishing());
        assertEquals(R.id.btn_wifi, ((RadioGroup) home.findViewById(R.id.radio_group)).getCheckedRadioButtonId());

        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertTrue(PreferenceUtils.getPreference(home, "first_exit_from_home_activity", false));
    }

    @Test
    public void wifiSettingsIntentIsForwardedUntilChosenAsDefaultTool() {
        Intent settings = new Intent(Settings.ACTION_WIFI_SETTINGS)
                .setClass(RuntimeEnvironment.getApplication(), HomeActivity.class);
        HomeActivity forwarded = start(settings);
        assertTrue(forwarded.isFinishing());
        Intent next;
        do {
            next = shadowOf(forwarded).getNextStartedActivity();
        } while (next != null && !"com.android.settings".equals(next.getPackage()));
        assertNotNull(next);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, next.getAction());

        // Settings tab: the user turns on "default Wi-Fi tool"; the next settings intent stays here.
        HomeActivity home = start(launcher().putExtra("EXTRA_SWITCH_FRAG", "SettingsFragment"));
        home.findViewById(R.id.default_wifi_tool_switcher).performClick();
        assertTrue(PreferenceUtils.getPreference(home, "default_wifi_tool", false));
        HomeActivity kept = start(settings);
        assertFalse(kept.isFinishing());
    }

    @Test
    public void settingsRowsOpenTheirScreens() {
        HomeActivity home = start(launcher().putExtra("EXTRA_SWITCH_FRAG", "SettingsFragment"));
        home.findViewById(R.id.feedback).performClick();
        WifiSettingsScreensTest.started(FeedbackActivity.class);
        home.findViewById(R.id.wifi_settings).performClick();
        WifiSettingsScreensTest.started(ToolboxActivity.class);
        home.findViewById(R.id.about).performClick();
        WifiSettingsScreensTest.started(AboutActivity.class);
    }

    @Test
    public void wifiTabSwitchTurnsWifiOn() {
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(false);
        HomeActivity home = start(launcher());
        // Wi-Fi off: the default home view explains it.
        assertTrue(home.findViewById(R.id.home_default).isShown());

        home.getFragmentManager().findFragmentByTag("WifiFragment").getView()
                .findViewById(R.id.titlebar_switch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(wm.isWifiEnabled());
    }

    @Test
    public void wifiTabSwitchIsUsableAgainWhenWifiComesOnWithNoNetworkInRange() {
        ConsoleEnv.reset();
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(false);
        shadowOf(wm).setScanResults(new ArrayList<ScanResult>());
        HomeActivity home = start(launcher());
        View wifiSwitch = home.getFragmentManager().findFragmentByTag("WifiFragment").getView()
                .findViewById(R.id.titlebar_switch);

        wifiSwitch.performClick();
        HostState.apply();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(wm.isWifiEnabled());
        // no scan results yet: the user can still turn Wi-Fi off again
        assertTrue(wifiSwitch.isEnabled());
    }

    @Test
    public void tappingALockedApAsksForThePasswordAndSavesTheNetwork() {
        HostState.apply();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, launcher()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        APInfo info = new APInfo();
        info.ssid = "Neighbour-5G";
        info.sec_level = 3;
        ApConnection locked = new ApConnection(info);
        WifiController.getInstance().getNearAps().add(0, locked);
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = (ListView) controller.get().findViewById(R.id.home_wifi_nearby_card).findViewById(R.id.card_list);
        list.getAdapter().getView(0, null, list).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText password = (EditText) dialog.findViewById(R.id.wifi_connect_password);
        // connect stays off until the password has 8 characters
        assertFalse(dialog.findViewById(R.id.dlg_right_btn).isEnabled());
        password.setText("short");
        assertFalse(dialog.findViewById(R.id.dlg_right_btn).isEnabled());
        password.setText("secret-pass");
        assertTrue(dialog.findViewById(R.id.dlg_right_btn).isEnabled());
        dialog.findViewById(R.id.dlg_right_btn).performClick();

        WifiManager wm = WifiController.getInstance().getWifiManager();
        boolean saved = false;
        for (WifiConfiguration c : wm.getConfiguredNetworks()) {
            saved |= "\"Neighbour-5G\"".equals(c.SSID);
        }
        assertTrue(saved);
        assertTrue(locked.isSaved());
    }

    @Test
    public void userGuideShortcutOpensHome() {
        Intent shortcut = new Intent(Intent.ACTION_MAIN)
                .setClass(RuntimeEnvironment.getApplication(), UserGuideActivity.class);
        UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class, shortcut).setup().get();
        assertTrue(guide.isFinishing());
        WifiSettingsScreensTest.started(HomeActivity.class);
    }
}
