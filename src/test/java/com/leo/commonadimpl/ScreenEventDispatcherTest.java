package com.leo.commonadimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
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

import java.time.Duration;

/**
 * J27: unlocking (USER_PRESENT, as monitor.AppService passes it on) schedules the full-screen ad
 * task; when its alarm fires and the showing interval the app start fetched has passed, the ad
 * loads through the proxy activity and the full-screen ad activity shows it. The unlock also loads
 * the notification ad through the proxy and posts it. Both fill from the embedded ad config.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenEventDispatcherTest {

    private static final long HOUR = 60 * 60 * 1000L;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        HostState.apply();
        // the app start fetches the showing intervals (stubs/data/backend/commonconfig.json) after 2 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AdTestEnv.await(() -> PreferenceUtils.getPreference(app, "key_notification_native_ad_showing_interval", -1L) > 0);
    }

    /** Screen on and unlock, the ads last shown the given time ago; returns the proxy started for the notification ad. */
    private Intent unlock(long lastShownAgo) throws Exception {
        long last = System.currentTimeMillis() - lastShownAgo;
        PreferenceUtils.putPreference(app, "key_full_screen_ad_latest_showing_time", last);
        PreferenceUtils.putPreference(app, "key_notification_ad_latest_showing_time", last);
        ScreenEventDispatcher.dispatch(app, new Intent(Intent.ACTION_SCREEN_ON));
        ScreenEventDispatcher.dispatch(app, new Intent(Intent.ACTION_USER_PRESENT));
        return nextProxy();
    }

    /** The next start of the load proxy within 3 s, or null. */
    private static Intent nextProxy() throws Exception {
        // the time is synced off the main thread, then the interval is checked and the proxy started
        long end = System.nanoTime() + 3_000_000_000L;
        Intent proxy = null;
        while (proxy == null && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            proxy = AdTestEnv.nextStarted(AdLoadProxyActivity.class);
            Thread.sleep(20);
        }
        return proxy;
    }

    /** Lets the full-screen task the unlock scheduled fire; returns the proxy the queue started. */
    private Intent fireFullScreenTask() throws Exception {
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
        return nextProxy();
    }

    @Test
    public void unlockAfterTheIntervalsBringsTheNotificationAndFullScreenAds() throws Exception {
        // the server's intervals: full-screen 1 h, notification 2 h
        Intent proxy = unlock(PreferenceUtils.getPreference(app, "key_notification_native_ad_showing_interval", -1L) + 60_000);
        assertNotNull(proxy);
        assertEquals("ad_type_notification", proxy.getStringExtra("key_ad_type"));
        Robolectric.buildActivity(AdLoadProxyActivity.class, proxy).setup();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // posted once the ad's icon is fetched
        AdTestEnv.await(() -> shadowOf(nm).getNotification(9823) != null);
        assertEquals("facebook ad fb_notification", shadowOf(nm).getNotification(9823).tickerText.toString());

        proxy = fireFullScreenTask();
        assertNotNull(proxy);
        assertEquals("ad_type_full_screen", proxy.getStringExtra("key_ad_type"));

        Robolectric.buildActivity(AdLoadProxyActivity.class, proxy).setup();
        final Intent[] shown = {null};
        AdTestEnv.await(() -> (shown[0] = AdTestEnv.nextStarted(FullScreenNativeAdActivity.class)) != null);

        final FullScreenNativeAdActivity activity = Robolectric.buildActivity(FullScreenNativeAdActivity.class,
                shown[0]).setup().get();
        // the ad is drawn into the container on the main looper
        AdTestEnv.await(() -> activity.findViewById(R.id.ad_container).findViewById(R.id.ad_title) != null);
        TextView title = activity.findViewById(R.id.ad_container).findViewById(R.id.ad_title);
        assertEquals("facebook ad fb_appoutside_fullscreen", title.getText().toString());
    }

    @Test
    public void unlockBeforeTheIntervalShowsNoAd() throws Exception {
        assertNull(unlock(HOUR / 2));
        assertNull(fireFullScreenTask());
    }
}
