package com.leo.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.leo.analytics.update.IUIHelper;
import com.leo.analytics.update.UpdateManager;
import com.leo.analytics.update2.UpdateMsgParser;
import com.leo.analytics.util.SdkPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * The analytics library through LeoAgent, as the app calls it, against the stub servers
 * (stubs/server/AnalyticsRoute.java).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LeoAgentTest {
    private static final File STORE = new File("target/stub-store");

    private Application app;
    private String marker;

    @Before
    public void setUp() throws Exception {
        resetSingletons();
        app = RuntimeEnvironment.getApplication();
        marker = UUID.randomUUID().toString();
        // half of the data partition free: uploads are not forced by low storage
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 50, 50);
        setNetwork(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() throws Exception {
        resetSingletons();
    }

    /** J24: custom events are cached to a file; the 200th packs it and it is uploaded on Wi-Fi. */
    @Test
    public void eventsAreCachedThenUploaded() throws Exception {
        LeoAgent.init(app, "direct", "wifimaster");
        for (int i = 0; i < 199; i++) {
            LeoAgent.addEvent("home_open", marker + "#" + i);
        }
        final File cached = new File(app.getFilesDir(), "_leosdk_log_cached_");
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return countMarked(cached) == 199;
            }
        });
        assertEquals(0, serverEvents("wifimaster").size());

        LeoAgent.addEvent("home_open", marker + "#199");
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return serverEvents("wifimaster").size() == 200;
            }
        });
        String first = serverEvents("wifimaster").get(0);
        assertTrue(first, first.contains("\"ei\":\"home_open\"") && first.contains("\"ai\":\"wifimaster\"")
                && first.contains("\"c\":\"2\""));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return new File(app.getFilesDir(), "_leosdk_cached_need_send_").list().length == 0;
            }
        });
        assertEquals(0, countMarked(cached));
    }

    /** J24: a session becomes a launch event in the period file, which the upload alarm sends. */
    @Test
    public void sessionIsSentByTheUploadAlarm() throws Exception {
        long now = System.currentTimeMillis();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("_leo_analytics_sdk_last_show", now - 120000)
                .putLong("_leo_analytics_sdk_last_hide", now - 60000).commit();
        // a market of its own, so the launch event can be found on the server
        LeoAgent.init(app, marker, "wifimaster");
        LeoAgent.onResume();
        final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(alarms).peekNextScheduledAlarm() != null;
            }
        });
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return serverEvents("wifimaster").toString().contains("\"c\":\"1\"");
            }
        });
        // the launch event: start of the last session and its length
        assertTrue(serverEvents("wifimaster").toString().contains("\"t\":\"" + (now - 120000) + "\",\"d\":\"60000\""));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getLong("_leo_analytics_sdk_last_show", 0) >= now);
    }

    /** J24: the server config is fetched, kept and applied: its instant event ids skip the cache. */
    @Test
    public void serverConfigIsFetchedAndApplied() throws Exception {
        LeoAgent.init(app, "direct", "wifimaster");
        final SdkPreferences prefs = SdkPreferences.getInstance(null);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return prefs.getConfiguration().contains("\"ui\":21600");
            }
        });
        assertTrue(prefs.getLastCheckConfig() != 0);

        LeoAgent.addEvent("diaodu_select", marker);
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return serverEvents("wifimaster").size() == 1;
            }
        });
        assertEquals(0, countMarked(new File(app.getFilesDir(), "_leosdk_log_cached_")));
    }

    /** J24 domain choice, once a day: with no candidate answering ping, the main collector is kept. */
    @Test
    public void dailyDomainChoiceFallsBackToMainCollector() throws Exception {
        assertEquals("api1.analytics.example", LeoAgent.getBestServerDomain());
        LeoAgent.init(app, "direct", "wifimaster");
        final SdkPreferences prefs = SdkPreferences.getInstance(null);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return prefs.getLastCheckDomainTime() != 0;
            }
        });
        assertEquals("main.collector.example", LeoAgent.getBestServerDomain());
        assertEquals("main.collector.example", prefs.getChosenDomain());
        assertEquals(System.currentTimeMillis() / 86400000L, prefs.getLastCheckDomainTime());
    }

    /** No network: packed events stay on the device; Wi-Fi coming up sends them. */
    @Test
    public void withoutNetworkTheCacheWaitsForWifi() throws Exception {
        setNetwork(-1);
        LeoAgent.init(app, "direct", "wifimaster");
        for (int i = 0; i < 200; i++) {
            LeoAgent.addEvent("home_open", marker + "#" + i);
        }
        final File needSend = new File(app.getFilesDir(), "_leosdk_cached_need_send_");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return needSend.list().length == 1;
            }
        });
        Thread.sleep(1000);
        assertEquals(1, needSend.list().length);
        assertEquals(0, serverEvents("wifimaster").size());

        setNetwork(ConnectivityManager.TYPE_WIFI);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return serverEvents("wifimaster").size() == 200 && needSend.list().length == 0;
            }
        });
    }

    /** Servers refusing: a packed file is kept, an instant event goes to the cache file, an update check fails. */
    @Test
    public void refusedUploadsKeepTheCache() throws Exception {
        final String unknownApp = "app" + marker.substring(0, 8);
        LeoAgent.init(app, "direct", unknownApp);
        final File cached = new File(app.getFilesDir(), "_leosdk_log_cached_");
        // the daily device info is sent at once; refused, it is kept in the cache file
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return read(cached).contains("\"c\":\"0\"");
            }
        });
        for (int i = 0; i < 199; i++) {
            LeoAgent.addEvent("home_open", marker + "#" + i);
        }
        final File refused = new File(STORE, "collect.log-host.example/logupload/" + unknownApp);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return refused.list() != null && refused.list().length == 3;
            }
        });
        File needSend = new File(app.getFilesDir(), "_leosdk_cached_need_send_");
        Thread.sleep(500);
        assertEquals(1, needSend.list().length);
        assertEquals(0, SdkPreferences.getInstance(null).getLastPatchUpload());

        // the release server does not know the app either: the user's check reports a failure
        RecordingUi ui = new RecordingUi();
        LeoAgent.initUpdateEngine(ui, false, false);
        LeoAgent.checkUpdate();
        ui.await();
        assertEquals("none:true", ui.calls.get(0));
        assertFalse(LeoAgent.isUpdateAvailable());
    }

    /** J12: a background check finds a newer release of the market and tells the IUIHelper. */
    @Test
    public void updateCheckFindsNewerRelease() throws Exception {
        LeoAgent.init(app, "google_play", "wifimaster");
        RecordingUi ui = new RecordingUi();
        LeoAgent.initUpdateEngine(ui, true, false);
        ui.await();
        assertEquals(1, ui.calls.size());
        assertEquals("new:false", ui.calls.get(0));
        assertEquals(3, ui.info.getVersionCode());
        assertEquals("1.2", ui.info.getVersion());
        assertEquals(2, ui.info.getDownloads().size());
        assertTrue(LeoAgent.isUpdateAvailable());
        assertFalse(LeoAgent.checkForceUpdate());
        assertTrue(SdkPreferences.getInstance(null).getBgUpdateCheckTime() > 0);

        // the user's check reports too; a second background check within 4 hours is skipped
        LeoAgent.checkUpdate();
        ui.await();
        LeoAgent.getUpdateManager().checkUpdate4Hours();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ui.calls.size());
        assertEquals("new:true", ui.calls.get(1));
    }

    /** J12 rules: a forced release; no newer release for the market. */
    @Test
    public void updateCheckOutcomes() throws Exception {
        LeoAgent.init(app, "beta", "wifimaster");
        RecordingUi ui = new RecordingUi();
        LeoAgent.initUpdateEngine(ui, true, false);
        ui.await();
        assertTrue(LeoAgent.checkForceUpdate());

        resetSingletons();
        LeoAgent.init(app, "other", "wifimaster");
        ui = new RecordingUi();
        LeoAgent.initUpdateEngine(ui, false, false);
        LeoAgent.checkUpdate();
        ui.await();
        assertEquals("none:false", ui.calls.get(0));
        assertFalse(LeoAgent.isUpdateAvailable());

    }

    static class RecordingUi implements IUIHelper {
        final List<String> calls = new ArrayList<>();
        UpdateMsgParser info;
        private int seen;

        @Override
        public void onNewVersion(UpdateMsgParser info, boolean manual) {
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            this.info = info;
            calls.add("new:" + manual);
        }

        @Override
        public void onNoNewVersion(boolean failed) {
            calls.add("none:" + failed);
        }

        /** Waits for one more report. */
        void await() throws Exception {
            final int expected = ++seen;
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    shadowOf(Looper.getMainLooper()).idle();
                    return calls.size() >= expected;
                }
            });
        }
    }

    private void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Lines with this test's marker that the collector stub unpacked for the app. */
    private List<String> serverEvents(String appName) throws Exception {
        List<String> out = new ArrayList<>();
        File[] files = new File(STORE, "collect.log-host.example/events/" + appName).listFiles();
        if (files != null) {
            for (File f : files) {
                for (String line : read(f).split("\n")) {
                    if (line.contains(marker)) {
                        out.add(line);
                    }
                }
            }
        }
        return out;
    }

    private int countMarked(File dir) throws Exception {
        int n = 0;
        for (String line : read(dir).split("\n")) {
            if (line.contains(marker)) {
                n++;
            }
        }
        return n;
    }

    /** A file's text, or the text of all files in a folder. */
    private static String read(File f) throws Exception {
        StringBuilder sb = new StringBuilder();
        File[] files = f.isDirectory() ? f.listFiles() : new File[] {f};
        for (File one : files) {
            if (one.isFile()) {
                sb.append(new String(Files.readAllBytes(one.toPath()), StandardCharsets.UTF_8));
            }
        }
        return sb.toString();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }

    /** The library keeps one instance of each part per process; every test starts afresh. */
    private static void resetSingletons() throws Exception {
        Object collector = staticField("com.leo.analytics.cache.EventCollector", "instance", null);
        if (collector != null) {
            ((HandlerThread) collector).quit();
        }
        staticField("com.leo.analytics.LeoAgent", "tracker", null);
        staticField("com.leo.analytics.Tracker", "instance", null);
        staticField("com.leo.analytics.util.SdkPreferences", "sInstance", null);
        staticField("com.leo.analytics.cache.SdkConfiguration", "instance", null);
        staticField("com.leo.analytics.cache.EventGenerator", "instance", null);
        staticField("com.leo.analytics.cache.DataCenter", "instance", null);
        staticField("com.leo.analytics.cache.EventCollector", "instance", null);
        staticField("com.leo.analytics.cache.LaunchChecker", "instance", null);
        staticField("com.leo.analytics.update.UpdateManager", "instance", null);
    }

    /** Sets a static field to null and returns its old value. */
    private static Object staticField(String cls, String name, Object unused) throws Exception {
        Field f = Class.forName(cls).getDeclaredField(name);
        f.setAccessible(true);
        Object old = f.get(null);
        f.set(null, null);
        return old;
    }
}
