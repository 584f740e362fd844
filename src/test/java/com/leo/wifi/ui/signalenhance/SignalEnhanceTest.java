package com.leo.wifi.ui.signalenhance;

import com.leo.wifi.ConsoleEnv;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.leo.wifi.HostState;
import com.leo.wifi.R;
import com.leo.wifi.ui.HomeActivity;
import com.leo.wifi.ui2.Ui2Env;
import com.leo.wifi.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.List;

/** J16: signal boost (from the float window tip) and its shortcut popup (from the toolbox). */
@RunWith(RobolectricTestRunner.class)
public class SignalEnhanceTest {

    @Before
    public void framesRunOnlyAsTheClockMoves() {
        // endless view animations (rocket rings, step spinners) would otherwise keep idle() busy
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void boostBroadcastsBeforeAndAfterValuesThenShowsTips() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        HostState.apply();
        final List<Intent> boosts = new ArrayList<Intent>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boosts.add(intent);
            }
        }, new IntentFilter("com.leo.wifi.action.SIGNAL_BOOST_SUCCESS"));

        // FloatWindowHelper.onInfoClicked -> Utility.startActivityByClass(app, SignalEnhanceActivity)
        SignalEnhanceActivity activity = Robolectric.buildActivity(SignalEnhanceActivity.class,
                new Intent(app, SignalEnhanceActivity.class)).setup().get();

        assertTrue(ConsoleEnv.idleUntil(() -> !boosts.isEmpty(), 30000, 200));
        Intent boost = boosts.get(0);
        assertTrue(boost.hasExtra("key_signal_boost_before_value"));
        assertTrue(boost.hasExtra("key_signal_boost_after_value"));
        if (activity.findViewById(R.id.fromToView).getVisibility() == android.view.View.VISIBLE) {
            assertEquals(String.valueOf(boost.getIntExtra("key_signal_boost_after_value", -1)),
                    ((TextView) activity.findViewById(R.id.resultTo)).getText().toString());
        }
        assertTrue(ConsoleEnv.idleUntil(() -> !PreferenceUtils.getPreference(app,
                "first_enter_signal_enhance_result_page", true), 5000, 200));
    }

    @Test
    public void shortcutWithWifiOffAsksToOpenHome() {
        Application app = RuntimeEnvironment.getApplication();
        Ui2Env.wifiOff(app);
        // NotificationHelper's signal boost button
        Intent intent = new Intent("com.leo.wifi.notification.SignalEnhance");
        intent.setClass(app, SignalEnhanceShortcutActivity.class);
        intent.putExtra("is_from_notification", true);

        SignalEnhanceShortcutActivity activity = Robolectric.buildActivity(SignalEnhanceShortcutActivity.class, intent)
                .setup().get();
        assertEquals(app.getString(R.string.dlg_switch_on_wifi_content),
                ((TextView) activity.findViewById(R.id.dlg_content)).getText().toString());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.dlg_right_btn).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
