package com.leo.commonadimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.leo.commonadimpl.fullscreen.FullScreenNativeAdActivity;
import com.leo.wifi.HostState;
import com.leo.wifi.R;
import com.leo.wifi.ad.AdTestEnv;
import com.leo.wifi.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * J27: unlocking (USER_PRESENT, as monitor.AppService passes it on) schedules the full-screen ad
 * task; when its alarm fires and the showing interval the app start stored has passed, the ad
 * loads through the proxy activity and the full-screen ad activity shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenEventDispatcherTest {

    private static final long HOUR = 60 * 60 * 1000L;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        HostState.apply();
        AdTestEnv.startAds("appoutside_fullscreen");
        PreferenceUtils.putPreference(app, "key_full_screen_native_ad_showing_interval", HOUR);
    }

    /** Unlock, then let the scheduled full-screen task fire; returns the proxy the queue started. */
    private Intent unlockAndFireFullScreenTask(long lastShownAgo) throws Exception {
        PreferenceUtils.putPreference(app, "key_full_screen_ad_latest_showing_time",
                System.currentTimeMillis() - lastShownAgo);
        ScreenEventDispatcher.dispatch(app, new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm task = null;
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            if ("type_full_screen_ad".equals(i.getStringExtra("key_screen_on_task_type"))) {
                task = a;
            }
        }
        assertNotNull(task);
        assertEquals(10 * 60 * 1000L, task.triggerAtTime - System.currentTimeMillis(), 5000);
        alarms.fireAlarm(task);
        // the task syncs the time off the main thread, then checks the interval and queues the load
        long end = System.nanoTime() + 3_000_000_000L;
        Intent proxy = null;
        while (proxy == null && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            proxy = AdTestEnv.nextStarted(AdLoadProxyActivity.class);
            Thread.sleep(20);
        }
        return proxy;
    }

    @Test
    public void unlockAfterTheIntervalBringsTheFullScreenAd() throws Exception {
        Intent proxy = unlockAndFireFullScreenTask(2 * HOUR);
        assertNotNull(proxy);
        assertEquals("ad_type_full_screen", proxy.getStringExtra("key_ad_type"));

        Robolectric.buildActivity(AdLoadProxyActivity.class, proxy).setup();
        final Intent[] shown = {null};
        AdTestEnv.await(() -> (shown[0] = AdTestEnv.nextStarted(FullScreenNativeAdActivity.class)) != null);

        final FullScreenNativeAdActivity activity = Robolectric.buildActivity(FullScreenNativeAdActivity.class,
                shown[0]).setup().get();
        // the ad's image is fetched again for the container before the ad is drawn into it
        AdTestEnv.await(() -> activity.findViewById(R.id.ad_container).findViewById(R.id.ad_title) != null);
        TextView title = activity.findViewById(R.id.ad_container).findViewById(R.id.ad_title);
        assertEquals("MAX ad max_appoutside_fullscreen", title.getText().toString());
    }

    @Test
    public void unlockBeforeTheIntervalShowsNoAd() throws Exception {
        assertNull(unlockAndFireFullScreenTask(HOUR / 2));
    }
}
