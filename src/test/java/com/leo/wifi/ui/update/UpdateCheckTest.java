package com.leo.wifi.ui.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.leo.analytics.Tracker;
import com.leo.wifi.ConsoleEnv;
import com.leo.wifi.R;
import com.leo.wifi.sdk.UpdateState;
import com.leo.wifi.ui.HomeActivity;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** J12: "check update" in the Settings tab asks the release server through the update engine; J10 red dot. */
// by name: the update found last stays with the process's update engine
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    private static HomeActivity openSettingsTab() {
        Intent settings = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("EXTRA_SWITCH_FRAG", "SettingsFragment");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, settings).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    @Test
    public void userIsToldTheRunningVersionIsTheLatest() throws Exception {
        HomeActivity home = openSettingsTab();

        home.findViewById(R.id.check_update).performClick();
        // stubs/data/analytics/release: this channel's newest release is version code 1, the app's own
        String latest = home.getString(R.string.update_latest);
        assertTrue("no answer from the update check",
                ConsoleEnv.idleUntil(() -> latest.equals(ShadowToast.getTextOfLatestToast()), 10000, 0));
        assertFalse(UpdateState.isUpdateAvailable());
        assertEquals(View.GONE, home.findViewById(R.id.update_red_point).getVisibility());
    }

    @Test
    public void whenAnUpdateIsFoundTheSettingsTabShownAgainHasTheRedDot() throws Exception {
        HomeActivity home = openSettingsTab();
        assertEquals(View.GONE, home.findViewById(R.id.update_red_point).getVisibility());
        // the app as installed from a market with a newer release (stubs/data/analytics/release: 1.2 on google_play)
        Field market = Tracker.class.getDeclaredField("market");
        market.setAccessible(true);
        market.set(Tracker.getInstance(null, null, null), "google_play");

        home.findViewById(R.id.check_update).performClick();
        assertTrue("no update found", ConsoleEnv.idleUntil(UpdateState::isUpdateAvailable, 10000, 0));
        home.findViewById(R.id.btn_wifi).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.btn_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.update_red_point).getVisibility());
    }
}
