package com.leo.wifi.ui.speedtest;

import com.leo.wifi.ConsoleEnv;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import com.leo.wifi.HostState;
import com.leo.wifi.R;
import com.leo.wifi.ui2.Ui2Env;
import com.leo.wifi.utils.SpeedTester;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** J17: the speed test, opened from the status-bar toolbox. */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestActivityTest {

    @Before
    public void framesRunOnlyAsTheClockMoves() {
        // endless view animations (rocket rings, step spinners) would otherwise keep idle() busy
        ShadowChoreographer.setPaused(true);
    }

    private static Intent fromNotification(Context context) {
        Intent intent = new Intent("com.leo.wifi.notification.SpeedTest");
        intent.setClass(context, SpeedTestActivity.class);
        intent.putExtra("is_from_notification", true);
        return intent;
    }

    private static List<Intent> listen(Application app) {
        final List<Intent> results = new ArrayList<Intent>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent);
            }
        }, new IntentFilter("com.leo.wifi.action.WIFI_SPEED_TEST_COMPLETE"));
        return results;
    }

    @Test
    public void measuredSpeedIsShownAndBroadcast() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostState.apply();
        Ui2Env.scannedConsole(app);
        final List<Intent> results = listen(app);
        final File uploads = new File("target/stub-store/api.service.example/wifi/v1/config/dlsstatus");
        final int uploadsBefore = count(uploads);

        SpeedTestActivity activity = Robolectric.buildActivity(SpeedTestActivity.class, fromNotification(app))
                .setup().get();

        // the clock moves with real time here: the tester measures real time on its own thread
        assertTrue(ConsoleEnv.idleUntil(() -> !results.isEmpty(), 40000, 20));
        Intent result = results.get(0);
        assertEquals(2, result.getIntExtra("key_speed_test_status", 0));
        int speed = result.getIntExtra("key_speed_test_value", -1);
        // the stub paces its files at 512 KB/s (stubs/data/backend/speedtest.properties)
        assertTrue(String.valueOf(speed), speed > 256 && speed < 1024);
        assertEquals(String.valueOf(speed),
                ((TextView) activity.findViewById(R.id.speed_test_result_speed)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.speed_test_result_container).getVisibility());
        // the URL status is uploaded with the measured speed
        assertTrue(ConsoleEnv.idleUntil(() -> count(uploads) > uploadsBefore, 10000, 20));
        String body = new String(Files.readAllBytes(new File(uploads, String.valueOf(uploadsBefore)).toPath()),
                StandardCharsets.UTF_8);
        assertTrue(body, body.contains("wifi/v1/speedtest/speed_a.bin"));
    }

    @Test
    public void closedBeforeTheAddressesArriveNoTestRunsAndNothingIsBroadcast() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostState.apply();
        Ui2Env.scannedConsole(app);
        final List<Intent> results = listen(app);

        ConsoleEnv.fault("api.service.example/wifi/v1/config/dlslist", "delay 2000");
        try {
            SpeedTestActivity activity = Robolectric.buildActivity(SpeedTestActivity.class, fromNotification(app))
                    .setup().pause().stop().destroy().get();

            // a test started by the late reply would end within maxTestSeconds of it
            assertFalse(ConsoleEnv.idleUntil(() -> !results.isEmpty(), (SpeedTester.maxTestSeconds + 5) * 1000));
            assertTrue(activity.isDestroyed());
        } finally {
            ConsoleEnv.fault("api.service.example/wifi/v1/config/dlslist", null);
        }
    }

    private static int count(File dir) {
        String[] names = dir.list();
        return names == null ? 0 : names.length;
    }

    @Test
    public void withoutWifiTheNoNetworkViewShowsAndNothingIsBroadcast() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Ui2Env.wifiOff(app);
        final List<Intent> results = listen(app);

        SpeedTestActivity activity = Robolectric.buildActivity(SpeedTestActivity.class, fromNotification(app))
                .setup().get();
        ConsoleEnv.idleUntil(() -> false, 1000, 200);

        View fail = activity.findViewById(R.id.view_fail_network);
        assertEquals(View.VISIBLE, fail.getVisibility());
        assertEquals(1f, fail.getAlpha(), 0.01f);
        assertTrue(results.isEmpty());
    }
}
