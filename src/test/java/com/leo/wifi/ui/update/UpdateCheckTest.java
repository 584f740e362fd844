package com.leo.wifi.ui.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.leo.wifi.R;
import com.leo.wifi.sdk.UpdateState;
import com.leo.wifi.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J12: "check update" in the Settings tab asks the release server through the update engine. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @Test
    public void userIsToldTheRunningVersionIsTheLatest() throws Exception {
        Intent settings = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("EXTRA_SWITCH_FRAG", "SettingsFragment");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, settings).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        home.findViewById(R.id.check_update).performClick();
        // stubs/data/analytics/release: this channel's newest release is version code 1, the app's own
        String latest = home.getString(R.string.update_latest);
        long deadline = System.currentTimeMillis() + 10000;
        while (!latest.equals(ShadowToast.getTextOfLatestToast())) {
            assertTrue("no answer from the update check", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(UpdateState.isUpdateAvailable());
        assertEquals(View.GONE, home.findViewById(R.id.update_red_point).getVisibility());
    }
}
