package com.leo.wifi.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.baidu.mobstat.StatService;
import com.leo.wifi.WMApplication;
import com.leo.wifi.ui.floatwindow.FloatWindowService;
import com.leo.wifi.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** J20: the foreground monitor service started at start-up, and its service keep-alive. */
@RunWith(RobolectricTestRunner.class)
public class WifiMonitorServiceTest {

    @Test
    public void runsInForegroundAndRestartsTheServiceThePrefsAskFor() {
        WMApplication app = (WMApplication) RuntimeEnvironment.getApplication();
        startedServices(app);
        PreferenceUtils.putPreference(app, "wifi_monitor_service_start_time",
                System.currentTimeMillis() - 3 * 3600 * 1000L - 60 * 1000L);

        WifiMonitorService service = Robolectric.buildService(WifiMonitorService.class).create().get();
        assertEquals(Integer.MAX_VALUE, shadowOf(service).getLastForegroundNotificationId());
        assertTrue(startedServices(app).contains(WatcherService.class.getName()));
        // hours since the previous start
        assertTrue(StatService.getEvents().contains("011401|3"));

        // every 4 s: AppService (battery locker on by default) is restarted while it is not running
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(startedServices(app).contains(AppService.class.getName()));
        // with the desktop float window turned on, its service comes first
        PreferenceUtils.putPreference(app, "add_desktop_float_window", true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        List<String> started = startedServices(app);
        assertTrue(started.contains(FloatWindowService.class.getName()));
        assertFalse(started.contains(AppService.class.getName()));
    }

    private static List<String> startedServices(WMApplication app) {
        List<String> started = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(i.getComponent().getClassName());
        }
        return started;
    }
}
