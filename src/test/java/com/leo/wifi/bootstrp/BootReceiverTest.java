package com.leo.wifi.bootstrp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.leo.wifi.ConsoleEnv;
import com.leo.wifi.WMApplication;
import com.leo.wifi.utils.AutoSleepUtils;
import com.leo.wifi.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

/** J21: the auto-sleep alarms reach BootReceiver, which turns Wi-Fi off / on and re-arms them. */
@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    @Test
    public void autoSleepAlarmsSwitchWifiAndAreArmedAgain() throws Exception {
        WMApplication app = (WMApplication) RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        wifi.setWifiEnabled(true);
        // as WifiAutoSleepActivity saves and arms it
        PreferenceUtils.putPreference(app, "wifi_auto_sleep", true);
        PreferenceUtils.putPreference(app, "wifi_auto_sleep_start_time", "23:30");
        PreferenceUtils.putPreference(app, "wifi_auto_sleep_end_time", "07:15");
        AutoSleepUtils.restoreAutoSleepStart();
        AutoSleepUtils.restoreAutoSleepStop();

        ShadowAlarmManager.ScheduledAlarm start = alarmAt(alarms, 23, 30);
        alarms.fireAlarm(start);
        shadowOf(Looper.getMainLooper()).idle();
        waitForWifi(wifi, false);
        // the fired alarm is armed again (for its next occurrence)
        alarmAt(alarms, 23, 30);

        ShadowAlarmManager.ScheduledAlarm stop = alarmAt(alarms, 7, 15);
        alarms.fireAlarm(stop);
        shadowOf(Looper.getMainLooper()).idle();
        waitForWifi(wifi, true);
        alarmAt(alarms, 7, 15);
    }

    private static ShadowAlarmManager.ScheduledAlarm alarmAt(ShadowAlarmManager alarms, int hour, int minute) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(alarm.getTriggerAtMs());
            if (c.get(Calendar.HOUR_OF_DAY) == hour && c.get(Calendar.MINUTE) == minute) {
                assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
                return alarm;
            }
        }
        throw new AssertionError("no alarm at " + hour + ":" + minute + " in " + alarms.getScheduledAlarms());
    }

    private static void waitForWifi(WifiManager wifi, boolean enabled) throws Exception {
        assertTrue("Wi-Fi not " + (enabled ? "on" : "off"),
                ConsoleEnv.idleUntil(() -> wifi.isWifiEnabled() == enabled, 5000, 0));
    }
}
