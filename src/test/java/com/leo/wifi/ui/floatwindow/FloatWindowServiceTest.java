package com.leo.wifi.ui.floatwindow;

import com.leo.wifi.ConsoleEnv;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.leo.wifi.monitor.AppDetector;
import com.leo.wifi.HostState;
import com.leo.wifi.ui.securitycheck.SecurityCheckActivity;
import com.leo.wifi.ui2.Ui2Env;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/** J18: the desktop float window, started as the settings switch starts it; a tap on its tip. */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowServiceTest {

    @Before
    public void framesRunOnlyAsTheClockMoves() {
        // endless view animations (rocket rings, step spinners) would otherwise keep idle() busy
        ShadowChoreographer.setPaused(true);
    }

    private static FloatWindowView shownWindow(Context context) {
        ShadowWindowManagerImpl windows = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (view instanceof FloatWindowView) {
                return (FloatWindowView) view;
            }
        }
        return null;
    }

    @Test
    public void bubbleOverTheLauncherOffersTheCheckOfAnUncheckedWifi() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        HostState.apply();
        Ui2Env.scannedConsole(app);
        // a window an earlier test's application showed is not this one's
        ReflectionHelpers.setStaticField(FloatWindowHelper.class, "instance", null);
        // a launcher is installed and in front
        ComponentName launcher = new ComponentName("com.example.launcher", "com.example.launcher.Home");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, home);
        AppDetector.getInstance(app).onAppLaunch(launcher.getPackageName(), launcher.getClassName(), null);

        // SettingsFragment.toggleDesktopFloatWindow -> Utility.startServiceByClass(activity, FloatWindowService)
        Robolectric.buildService(FloatWindowService.class, new Intent(app, FloatWindowService.class))
                .create().startCommand(0, 1);

        assertTrue(ConsoleEnv.idleUntil(() -> shownWindow(app) != null, 5000, 100));
        FloatWindowView bubble = shownWindow(app);
        // the tip "Wi-Fi not checked yet" has slid out (no security check has run on this network)
        ConsoleEnv.idleUntil(() -> false, 500, 100);
        assertTrue(FloatWindowHelper.getInstance().isShowing());

        long now = SystemClock.uptimeMillis();
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));

        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(SecurityCheckActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(FloatWindowHelper.getInstance().isShowing());
    }
}
