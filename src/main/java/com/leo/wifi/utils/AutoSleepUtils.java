/*
 * Schedules one-shot wake-up alarms that broadcast a start or a stop action to BootReceiver at the
 * next occurrence of a given time, and cancels them. Start and stop use different actions, so each
 * has its own pending intent. cancelAlarm can remove an alarm only because it rebuilds an equal
 * pending intent. The restore methods re-arm the alarms from saved preferences, and only while
 * auto sleep is enabled.
 */
package com.leo.wifi.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.leo.wifi.WMApplication;
import com.leo.wifi.bootstrp.BootReceiver;
import com.leo.wifi.toolbox.debug.DebugLog;

import java.util.Calendar;
import java.util.TimeZone;

public class AutoSleepUtils {

    /**
     * The pending intent is identified by component, action and request code 0, so scheduling the
     * same action again replaces the earlier alarm rather than adding a second one. The alarm is
     * set on wall-clock time with RTC_WAKEUP, wakes the device, and fires only once.
     */
    private static void scheduleAlarm(String action, int hour, int minute) {
        Intent localIntent = new Intent(WMApplication.getInstance(), BootReceiver.class);
        localIntent.setAction(action);
        PendingIntent pi = PendingIntent.getBroadcast(WMApplication.getInstance(), 0, localIntent,
                268435456);

        Calendar localCalendar = Calendar.getInstance();
        localCalendar.setTimeZone(TimeZone.getDefault());
        localCalendar.setTimeInMillis(System.currentTimeMillis());
        localCalendar.set(11, hour);
        localCalendar.set(12, minute);
        localCalendar.set(13, 0);
        localCalendar.set(14, 0);
        long elapsedTime = SystemClock.elapsedRealtime();
        long current = System.currentTimeMillis();
        long selectTime = localCalendar.getTimeInMillis();

        // If today's time has already passed, schedule for tomorrow
        if (current > selectTime) {
            localCalendar.add(Calendar.DAY_OF_MONTH, 1);
            selectTime = localCalendar.getTimeInMillis();
        }

        DebugLog.log("autosleep", "selectTime= " + selectTime + ", current=" + current);
        long nowtime = elapsedTime + (selectTime - current);
        ((AlarmManager) WMApplication.getInstance().getSystemService(Context.ALARM_SERVICE))
                .set(AlarmManager.RTC_WAKEUP, selectTime, pi);
    }

    private static void cancelAlarm(String action) {
        Intent intent = new Intent(WMApplication.getInstance(), BootReceiver.class);
        intent.setAction(action);
        PendingIntent pi = PendingIntent.getBroadcast(WMApplication.getInstance(), 0, intent,
                268435456);
        ((AlarmManager) WMApplication.getInstance().getSystemService(Context.ALARM_SERVICE))
                .cancel(pi);
    }

    public static void startAutoSleepAlarm(int hour, int minute) {
        DebugLog.log("autoSleep", "sendAutoSleepStartAlarm hour=" + hour + ",min=" + minute);
        scheduleAlarm("com.leo.wifi.notification.AUTO_SLEEP_START", hour, minute);
    }

    /**
     * Cancels both actions. Each cancel only needs an equal pending intent, so it is harmless when
     * no alarm was set.
     */
    public static void cancelAutoSleepAlarms() {
        DebugLog.trace();
        cancelAlarm("com.leo.wifi.notification.AUTO_SLEEP_START");
        cancelAlarm("com.leo.wifi.notification.AUTO_SLEEP_STOP");
    }

    public static void stopAutoSleepAlarm(int hour, int minute) {
        DebugLog.log("autoSleep", "sendAutoSleepStopAlarm hour=" + hour + ",min=" + minute);
        scheduleAlarm("com.leo.wifi.notification.AUTO_SLEEP_STOP", hour, minute);
    }

    public static void restoreAutoSleepStart() {
        DebugLog.trace();
        boolean autoSleep = PreferenceUtils.getPreference(WMApplication.getInstance(),
                "wifi_auto_sleep", false);
        if (autoSleep) {
            // The stored value is "HH:MM", and the default "22:00" splits into hour 22 and minute
            // 0. A value with no colon makes starts[1] throw, and a non-numeric part throws
            // NumberFormatException.
            String autosleepStart = PreferenceUtils.getPreference(WMApplication.getInstance(),
                    "wifi_auto_sleep_start_time", "22:00");
            if (!TextUtils.isEmpty(autosleepStart)) {
                String[] starts = autosleepStart.split(":");
                AutoSleepUtils.startAutoSleepAlarm(Integer.valueOf(starts[0]).intValue(), Integer
                        .valueOf(starts[1]).intValue());
            }
        }
    }

    public static void restoreAutoSleepStop() {
        DebugLog.trace();
        boolean autoSleep = PreferenceUtils.getPreference(WMApplication.getInstance(),
                "wifi_auto_sleep", false);
        if (autoSleep) {
            // Mirrors restoreAutoSleepStart for the end time. The default "06:00" yields hour 6
            // and minute 0, with the same failures on malformed text.
            String autosleepEnd = PreferenceUtils.getPreference(WMApplication.getInstance(),
                    "wifi_auto_sleep_end_time", "06:00");
            if (!TextUtils.isEmpty(autosleepEnd)) {
                String[] ends = autosleepEnd.split(":");
                AutoSleepUtils.stopAutoSleepAlarm(Integer.valueOf(ends[0]).intValue(), Integer
                        .valueOf(ends[1]).intValue());
            }
        }
    }
}
