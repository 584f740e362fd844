package com.leo.wifi.bootstrp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.baidu.mobstat.StatService;
import com.leo.wifi.ConsoleEnv;
import com.leo.wifi.WMApplication;
import com.leo.wifi.monitor.AppService;
import com.leo.wifi.monitor.WifiMonitorService;
import com.leo.wifi.utils.ConnectionManager;
import com.leo.wifi.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** J1: the start-up that WMApplication.onCreate runs through AppBootstrap.init. */
@RunWith(RobolectricTestRunner.class)
public class AppBootstrapTest {

    @Test
    public void startUpRunsOnceAndTheRemoteConfigsReachThePrefs() throws Exception {
        WMApplication app = (WMApplication) RuntimeEnvironment.getApplication();

        // onCreate (main process) ran the start-up: first launch of this version, services started.
        assertEquals(1, (int) PreferenceUtils.getPreference(app, "current_version_launch_time", 0));
        List<String> started = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(i.getComponent().getClassName());
        }
        assertTrue(started.toString(), started.contains(WifiMonitorService.class.getName()));
        assertTrue(started.toString(), started.contains(AppService.class.getName()));
        assertTrue(StatService.getEvents().contains("010117|" + ConnectionManager.getInstance().isWifiConnected()));

        // The Wi-Fi tab calls init() again: no second start-up, but the configs are fetched.
        AppBootstrap.init();
        assertEquals(1, (int) PreferenceUtils.getPreference(app, "current_version_launch_time", 0));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue("configs not fetched", ConsoleEnv.idleUntil(() ->
                PreferenceUtils.getPreference(app, "key_full_screen_native_ad_showing_interval", -1L) >= 0
                && PreferenceUtils.getPreference(app, "ad_status_appwall_charging", -1) >= 0
                && PreferenceUtils.getPreference(app, "show_free_wifi_count", -1) >= 0, 10000, 0));
        // values from stubs/data/backend (client, ad and common configs)
        assertEquals(3, (int) PreferenceUtils.getPreference(app, "show_free_wifi_count", -1));
        assertEquals(1, (int) PreferenceUtils.getPreference(app, "ad_status_result_security", -1));
        assertEquals(0, (int) PreferenceUtils.getPreference(app, "ad_status_appwall_charging", -1));
        assertEquals(3600000L, (long) PreferenceUtils.getPreference(app, "key_full_screen_native_ad_showing_interval", -1L));
        // the shortcuts of a new version were added, once
        assertFalse(PreferenceUtils.getPreference(app, "new_version_first_launch", true));
    }
}
