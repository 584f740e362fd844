/*
 * Receives this app's ad broadcasts and either sets a one-off alarm or acts on it. A
 * SCHEDULE_SCREEN_ON_TASK broadcast sets an alarm ten minutes ahead that sends
 * EXECUTE_SCREEN_ON_TASK back to this receiver with the same task type. When that broadcast
 * arrives, the task runs only if the screen is on. Notification click and delete broadcasts are
 * passed to NotificationAdManager, and the click is also reported as an event. Actions not listed
 * here are ignored.
 */
package com.leo.commonadimpl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.leo.advertisement.util.AdEventReporter;
import com.leo.advertisement.util.Logger;
import com.leo.advertisement.util.DeviceUtil;
import com.leo.commonadimpl.fullscreen.FullScreenAdManager;
import com.leo.commonadimpl.notification.NotificationAdManager;
import com.leo.commonadimpl.screenlock.ScreenLockWindowNativeAdService;

/**
 * 广告事件接收器。
 */
public class AdEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is dropped before getAction is called on it.
        if (intent == null) return;

        String action = intent.getAction();
        if ("com.leo.commonadimpl.action.SCHEDULE_CACHE_CHECKING".equals(action)) {
            scheduleCacheChecking(context);
        } else if ("com.leo.commonadimpl.action.SCHEDULE_SCREEN_ON_TASK".equals(action)) {
            scheduleScreenOnTask(context, intent);
        } else if ("com.leo.commonadimpl.action.EXECUTE_SCREEN_ON_TASK".equals(action)) {
            executeScreenOnTask(context, intent);
        } else if ("com.leo.commonadimpl.action.NOTIFICATION_AD_CLICKED".equals(action)) {
            onNotificationClicked();
        } else if ("com.leo.commonadimpl.action.NOTIFICATION_AD_DELETED".equals(action)) {
            onNotificationDeleted();
        }
    }

    private void onNotificationClicked() {
        // The click is reported before NotificationAdManager handles it.
        AdEventReporter.report("z408");
        NotificationAdManager.getInstance().onNotificationClicked();
    }

    private void onNotificationDeleted() {
        NotificationAdManager.getInstance().onNotificationDeleted();
    }

    private void executeScreenOnTask(Context context, Intent intent) {
        String taskType = intent.getStringExtra("key_screen_on_task_type");
        // The screen is checked when the alarm fires, not when it is set. A task whose alarm fires
        // while the screen is off is dropped, not rescheduled.
        boolean screenOn = DeviceUtil.isScreenOn2(context);
        Logger.debug("native ad", "execute screen on task:" + taskType + ", screen is on?" + screenOn);
        if (screenOn) {
            // A null or unknown task type does nothing, even with the screen on.
            if ("type_full_screen_ad".equals(taskType)) {
                FullScreenAdManager.requestLoadIfNeeded();
            } else if ("type_screen_window_ad".equals(taskType)) {
                // The window ad is loaded by the service, which reads the command from the
                // screen_lock_window_native_ad_cmd extra.
                Intent serviceIntent = new Intent(context, ScreenLockWindowNativeAdService.class);
                serviceIntent.putExtra("screen_lock_window_native_ad_cmd", "cmd_load_native_ad");
                context.startService(serviceIntent);
            } else if ("type_notification_ad".equals(taskType)) {
                NotificationAdManager.refreshAd();
            }
        }
    }

    private void scheduleScreenOnTask(Context context, Intent intent) {
        String taskType = intent.getStringExtra("key_screen_on_task_type");
        Logger.debug("native ad", "schedule screen on task:" + taskType);
        // Intents that differ only in their extras match the same pending intent. Separate request
        // codes therefore keep one task type's alarm from replacing another's. Any type other than
        // full screen or notification, null included, uses 0x1001.
        int requestCode;
        if ("type_full_screen_ad".equals(taskType)) {
            requestCode = 0x100;
        } else if ("type_notification_ad".equals(taskType)) {
            requestCode = 0x1002;
        } else {
            requestCode = 0x1001;
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The task type is copied into the alarm's intent so executeScreenOnTask can read it from
        // the same extra key.
        Intent scheduleIntent = new Intent(context, AdEventReceiver.class)
                .setAction("com.leo.commonadimpl.action.EXECUTE_SCREEN_ON_TASK")
                .putExtra("key_screen_on_task_type", taskType);
        // FLAG_ONE_SHOT lets the pending intent fire only once, and FLAG_IMMUTABLE keeps its
        // extras from being changed by whoever sends it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, scheduleIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        int interval = 10 * 60 * 1000; // 10 分钟
        // RTC_WAKEUP measures against wall-clock time and can wake the device. The trigger is now
        // + 600000 ms. Since API 19, set() lets the system deliver late.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, pendingIntent);

    }

    private void scheduleCacheChecking(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent checkIntent = new Intent(context, AdEventReceiver.class)
                .setAction("com.leo.commonadimpl.action.CHECK_AD_CACHE");
        // Request code 0; scheduling again reuses the same pending intent and
        // replaces the earlier alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, checkIntent, PendingIntent.FLAG_IMMUTABLE);
        long interval = 60 * 60 * 1000L; // 1 小时
        // The trigger is now + 3600000 ms, and the alarm is one-off, not repeating.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, pendingIntent);
    }
}
