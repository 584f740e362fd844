package com.leo.wifi.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.leo.wifi.ConsoleEnv;
import com.leo.wifi.WMApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.time.Duration;

/** J20: AppService follows the screen; while it is on, AppDetector finds the foreground app. */
@RunWith(RobolectricTestRunner.class)
public class AppServiceTest {

    @Test
    public void foregroundAppIsFollowedOnlyWhileTheScreenIsOn() throws Exception {
        WMApplication app = (WMApplication) RuntimeEnvironment.getApplication();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        moveToForeground(app, "com.example.home");

        Robolectric.buildService(AppService.class).create();
        waitForForeground(app, "com.example.home");

        // screen off: detection stops 3 s later, so a later switch goes unseen
        advance(1500);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        advance(3000);
        moveToForeground(app, "com.example.game");
        advance(6000);
        assertEquals("com.example.home", AppDetector.getInstance(app).getForegroundPackage());

        // screen on: detection resumes 3 s later
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        advance(3000);
        waitForForeground(app, "com.example.game");
    }

    /** Moves the clock in small steps, so the detector's thread runs at its own times. */
    private static void advance(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    private static void moveToForeground(Context context, String packageName) {
        shadowOf((UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE)).addEvent(
                ShadowUsageStatsManager.EventBuilder.buildEvent()
                        .setPackage(packageName)
                        .setClass(packageName + ".MainActivity")
                        .setTimeStamp(System.currentTimeMillis())
                        .setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND)
                        .build());
    }

    private static void waitForForeground(Context context, String packageName) throws Exception {
        assertTrue("foreground app not seen: " + packageName,
                ConsoleEnv.idleUntil(() -> packageName.equals(AppDetector.getInstance(context).getForegroundPackage()), 5000, 0));
    }
}
