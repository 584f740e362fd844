package com.leo.wifi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.leo.wifi.R;
import com.leo.wifi.utils.PreferenceUtils;
import com.leo.wifi.wificonsole.ApConnection;
import com.leo.wifi.wificonsole.WifiController;
import com.leo.wifi.wificonsole.fetcher.APInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J4 AP detail, J5 blacklist, J14 Wi-Fi settings (auto sleep). */
@RunWith(RobolectricTestRunner.class)
public class WifiSettingsScreensTest {

    private static ApConnection ap(String ssid) {
        APInfo info = new APInfo();
        info.ssid = ssid;
        info.sec_level = 3;
        return new ApConnection(info);
    }

    /** Starts the screen the way its caller does: from the intent the caller handed out. */
    static <T extends android.app.Activity> T follow(Class<T> cls) {
        Intent next = started(cls);
        T activity = Robolectric.buildActivity(cls, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The next intent (from any context) that starts cls; earlier ones are skipped. */
    static Intent started(Class<?> cls) {
        Intent next;
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && (next.getComponent() == null
                || !cls.getName().equals(next.getComponent().getClassName())));
        assertTrue("no start of " + cls.getSimpleName(), next != null);
        return next;
    }

    @Test
    public void detailAddsTheApToTheBlacklistAndTheBlacklistRemovesIt() {
        ApConnection cafe = ap("Cafe");
        // The home list's detail icon hands the AP over through the controller, then starts the screen.
        WifiController.getInstance().setPendingAp(cafe);
        WifiDetailActivity detail = Robolectric.buildActivity(WifiDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WifiDetailActivity.class)).setup().get();

        detail.findViewById(R.id.wifi_detail_btn_right).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dlg_right_btn).performClick();
        assertTrue(WifiController.getInstance().getShieldedAps().contains(cafe));
        assertTrue(detail.isFinishing());

        ToolboxActivity settings = Robolectric.buildActivity(ToolboxActivity.class).setup().get();
        settings.findViewById(R.id.toolbox_black_list_container).performClick();
        BlackListActivity blackList = follow(BlackListActivity.class);
        ListView list = (ListView) blackList.findViewById(R.id.black_list_view);
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.black_list_delete_btn).performClick();
        assertFalse(WifiController.getInstance().getShieldedAps().contains(cafe));
    }

    @Test
    public void autoSleepSwitchStoresThePrefAndArmsTheAlarms() {
        ToolboxActivity settings = Robolectric.buildActivity(ToolboxActivity.class).setup().get();
        settings.findViewById(R.id.toolbox_wifi_auto_sleep_container).performClick();
        WifiAutoSleepActivity sleep = follow(WifiAutoSleepActivity.class);

        sleep.findViewById(R.id.auto_sleep_switch).performClick();
        assertTrue(PreferenceUtils.getPreference(sleep, "wifi_auto_sleep", false));
        AlarmManager alarms = (AlarmManager) sleep.getSystemService(Context.ALARM_SERVICE);
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());

        // Picking a window: the picker starts at 12:30; the first press takes the start, the second the end.
        sleep.findViewById(R.id.auto_sleep_time_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.wifi_sleep_time_setting_bottom).performClick();
        picker.findViewById(R.id.wifi_sleep_time_setting_bottom).performClick();
        assertEquals("12:30", PreferenceUtils.getPreference(sleep, "wifi_auto_sleep_start_time", ""));
        assertEquals("12:30", PreferenceUtils.getPreference(sleep, "wifi_auto_sleep_end_time", ""));
    }
}
