package com.leo.wifi.ui.securitycheck;

import com.leo.wifi.ConsoleEnv;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.leo.wifi.HostState;
import com.leo.wifi.R;
import com.leo.wifi.ui2.Ui2Env;
import com.leo.wifi.utils.PreferenceUtils;
import com.leo.wifi.wificonsole.ApConnection;
import com.leo.wifi.wificonsole.WifiController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowChoreographer;

/** J15: the security check, opened as the float window's tip opens it. */
@RunWith(RobolectricTestRunner.class)
public class SecurityCheckActivityTest {

    @Before
    public void framesRunOnlyAsTheClockMoves() {
        // endless view animations (rocket rings, step spinners) would otherwise keep idle() busy
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void finishedCheckIsRememberedAndItsResultShown() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        HostState.apply();
        // the console knows the connected AP, as it does when the float window offers the check
        assertNotNull(Ui2Env.scannedConsole(app).getCurrentAp());
        assertEquals(false, PreferenceUtils.getPreference(app, "has_do_security_check", false));

        // FloatWindowHelper.onInfoClicked -> Utility.startActivityByClass(app, SecurityCheckActivity)
        final SecurityCheckActivity activity = Robolectric.buildActivity(SecurityCheckActivity.class,
                new Intent(app, SecurityCheckActivity.class)).setup().get();

        assertTrue(ConsoleEnv.idleUntil(() -> PreferenceUtils.getPreference(app, "has_do_security_check", false),
                60000, 1000));
        // every step row is in the list, and one of the three results has faded in
        ConsoleEnv.idleUntil(() -> false, 500, 200);
        assertEquals(app.getResources().getStringArray(R.array.security_detector_process).length * 2 + 1,
                ((android.view.ViewGroup) activity.findViewById(R.id.llayout)).getChildCount());
        float shown = Math.max(activity.findViewById(R.id.view_done).getAlpha(),
                Math.max(activity.findViewById(R.id.view_fail).getAlpha(),
                        activity.findViewById(R.id.view_fail_network).getAlpha()));
        assertEquals(1f, shown, 0.01f);
        assertEquals(0f, activity.findViewById(R.id.view_busy).getAlpha(), 0.01f);
    }

    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void openConnectedApEndsInTheRiskThatCanBeDisconnected() throws Exception {
        // the connected AP, open: the host saved it as an open network
        HostState.give("scan.1", "HomeNet,00:1a:11:00:00:01,[ESS],-48,2437");
        final Application app = RuntimeEnvironment.getApplication();
        HostState.apply();
        assertNotNull(Ui2Env.scannedConsole(app).getCurrentAp());

        final SecurityCheckActivity activity = Robolectric.buildActivity(SecurityCheckActivity.class,
                new Intent(app, SecurityCheckActivity.class)).setup().get();
        assertTrue(ConsoleEnv.idleUntil(() -> activity.findViewById(R.id.view_fail).getAlpha() == 1f, 60000, 1000));
        // the AP the console holds now (a scan meanwhile may have made it anew)
        ApConnection ap = WifiController.getInstance().getCurrentAp();
        activity.findViewById(R.id.fail_textView3).performClick();
        assertFalse(ap.isConnected());
        assertTrue(activity.isFinishing());
    }
}
