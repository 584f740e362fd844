/*
 * Turns screen events into ad work. When the screen turns on, the screen lock window ad service is
 * asked to show its ad. On user present, two screen-on tasks are scheduled through broadcasts to
 * this app, and the notification ad is refreshed right away.
 */
package com.leo.commonadimpl;

import android.content.Context;
import android.content.Intent;

import com.leo.commonadimpl.notification.NotificationAdManager;
import com.leo.commonadimpl.screenlock.ScreenLockWindowNativeAdService;

/**
 * 屏幕事件分发器。
 */
public class ScreenEventDispatcher {

    public static void dispatch(Context context, Intent intent) {
        // A null intent and any other action are ignored.
        if (intent == null) return;

        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            // The command travels in the screen_lock_window_native_ad_cmd extra, which the service
            // reads to choose what to do.
            Intent serviceIntent = new Intent(context, ScreenLockWindowNativeAdService.class);
            serviceIntent.putExtra("screen_lock_window_native_ad_cmd",
                    "cmd_show_native_ad");
            context.startService(serviceIntent);
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) { // 解锁就是用户呈现
            // 在一定时间后检测初始化或者加载全屏广告
            Intent fullScreenTaskIntent = new Intent("com.leo.commonadimpl.action.SCHEDULE_SCREEN_ON_TASK")
                    .setPackage(context.getPackageName());
            fullScreenTaskIntent.putExtra(
                    "key_screen_on_task_type", "type_full_screen_ad");
            // Broadcasts to this app; they reach AdEventReceiver through its manifest entry.
            context.sendBroadcast(fullScreenTaskIntent);

            // 在一定时间后检测初始化或者加载通知栏广告
            Intent notificationIntent = new Intent("com.leo.commonadimpl.action.SCHEDULE_SCREEN_ON_TASK")
                    .setPackage(context.getPackageName());
            // A second broadcast is needed because each one carries a single task type, and
            // AdEventReceiver gives each type its own alarm.
            notificationIntent.putExtra(
                    "key_screen_on_task_type", "type_notification_ad");
            context.sendBroadcast(notificationIntent);

            // 刷新通知栏广告
            NotificationAdManager.refreshAd();
        }
    }

}
