package com.leo.wifi.ui.speedup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.leo.wifi.R;
import com.leo.wifi.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** J9: memory speed-up from the toolbox and from its launcher shortcut. */
@RunWith(RobolectricTestRunner.class)
public class SpeedupActivityTest {

    @Before
    public void framesRunOnlyAsTheClockMoves() {
        // endless view animations (rocket rings, step spinners) would otherwise keep idle() busy
        ShadowChoreographer.setPaused(true);
    }

    private static void otherAppInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo(
                "com.example.other", 4321, new String[]{"com.example.other"});
        other.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(Collections.singletonList(other));
    }

    @Test
    public void toolboxSpeedupStopsBackgroundAppsThenShowsResult() {
        Application app = RuntimeEnvironment.getApplication();
        otherAppInBackground(app);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);

        // ToolboxFragment: Utility.startActivityByClass(getActivity(), SpeedupActivity.class)
        SpeedupActivity activity = Robolectric.buildActivity(SpeedupActivity.class,
                new Intent(app, SpeedupActivity.class)).setup().get();
        assertNull(shadowOf(am).getBackgroundPackage());

        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        assertEquals("com.example.other", shadowOf(am).getBackgroundPackage());
        assertEquals(View.GONE, activity.findViewById(R.id.speedup_rocket).getVisibility());
        assertEquals(app.getString(R.string.speedup_result_in_optimum_state),
                ((TextView) activity.findViewById(R.id.done_text)).getText().toString());
        // the speed-up ad (booster-test2 of the embedded ad config) under the result
        assertEquals("facebook ad fb_booster-test2",
                ((TextView) activity.findViewById(R.id.ad_title)).getText().toString());
    }

    @Test
    public void launcherShortcutShowsResultCardThatClosesTheScreen() {
        Application app = RuntimeEnvironment.getApplication();
        otherAppInBackground(app);
        AppUtils.addSpeedupShortcut(false);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent install = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);

        SpeedupShortcutActivity activity = Robolectric.buildActivity(SpeedupShortcutActivity.class, shortcut)
                .setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        View card = activity.findViewById(R.id.speedup_result);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals(app.getString(R.string.speedup_result_in_optimum_state),
                ((TextView) card.findViewById(R.id.resultTitle)).getText().toString());
        card.findViewById(R.id.signal_enhance_shortcut_result_close).performClick();
        assertTrue(activity.isFinishing());
    }
}
