package com.leo.wifi.ui.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.leo.wifi.HostState;
import com.leo.wifi.ui.HotspotActivity;
import com.leo.wifi.ui.home.fragments.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J19: the status-bar toolbox, switched on in the settings, and its buttons. */
@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

    private static void tap(Context context, String action) {
        // the broadcast the toolbox's PendingIntent sends
        Intent intent = new Intent(action);
        intent.setClass(context, NotificationHelper.class);
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void toolboxIsPostedAndItsButtonsSwitchWifiAndOpenHotspot() {
        Application app = RuntimeEnvironment.getApplication();
        HostState.apply();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        new SettingsFragment().enableStatusBarToolbox();
        Notification toolbox = shadowOf(nm).getNotification(2001);
        assertNotNull(toolbox);
        assertTrue((toolbox.flags & Notification.FLAG_NO_CLEAR) != 0);

        tap(app, "com.leo.wifi.notification.WifiSwitcher");
        assertFalse(wifi.isWifiEnabled());

        // the first hotspot tap opens the hotspot screen instead of switching
        tap(app, "com.leo.wifi.notification.HotspotSwitcher");
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(HotspotActivity.class.getName(), next.getComponent().getClassName());
    }
}
