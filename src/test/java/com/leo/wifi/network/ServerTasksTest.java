package com.leo.wifi.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.leo.wifi.ConsoleEnv;
import com.leo.wifi.HostState;
import com.leo.wifi.bootstrp.AppBootstrap;
import com.leo.wifi.dao.Feedback;
import com.leo.wifi.network.httpengine.HttpAsyncTask;
import com.leo.wifi.network.httpengine.HttpCallback;
import com.leo.wifi.network.httpengine.HttpResult;
import com.leo.wifi.network.protocol.data.AdConfigResult;
import com.leo.wifi.network.protocol.data.CommonConfigResult;
import com.leo.wifi.network.protocol.data.ConfigResult;
import com.leo.wifi.network.protocol.data.FeedbackResult;
import com.leo.wifi.network.protocol.data.FindPosterData;
import com.leo.wifi.network.protocol.data.FindPosterResult;
import com.leo.wifi.network.protocol.data.HotspotReportData;
import com.leo.wifi.network.protocol.data.HotspotReportResult;
import com.leo.wifi.network.protocol.data.ImageUploadData;
import com.leo.wifi.network.protocol.data.ImageUploadResult;
import com.leo.wifi.network.protocol.data.SpeedTestAddressResult;
import com.leo.wifi.network.protocol.data.SpeedUrlStatusUploadData;
import com.leo.wifi.network.protocol.data.SpeedUrlStatusUploadResult;
import com.leo.wifi.network.protocol.data.ToolboxData;
import com.leo.wifi.network.protocol.data.WifiData;
import com.leo.wifi.network.protocol.data.WifiDigResult;
import com.leo.wifi.network.protocol.task.AdConfigTask;
import com.leo.wifi.network.protocol.task.CommonConfigTask;
import com.leo.wifi.network.protocol.task.ConfigTask;
import com.leo.wifi.network.protocol.task.FeedbackTask;
import com.leo.wifi.network.protocol.task.FindPosterTask;
import com.leo.wifi.network.protocol.task.GetSpeedTestAddressTask;
import com.leo.wifi.network.protocol.task.HotspotReportTask;
import com.leo.wifi.network.protocol.task.ImageUploadTask;
import com.leo.wifi.network.protocol.task.SpeedUrlStatusUploadTask;
import com.leo.wifi.network.protocol.task.ToolboxTask;
import com.leo.wifi.network.protocol.task.WifiDigTask;
import com.leo.wifi.toolbox.jni.JniHelper;
import com.leo.wifi.utils.AesUtils;
import com.leo.wifi.utils.PreferenceUtils;
import com.leo.wifi.wificonsole.fetcher.APInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** The app's server tasks against the backend stand-in (J1 configs, J6, J11, J17, hotspot, dig). */
@RunWith(RobolectricTestRunner.class)
public class ServerTasksTest {

    /** What a task reported: its result, or its error. */
    static class Outcome<T extends HttpResult> implements HttpCallback<T> {
        volatile boolean done;
        volatile T result;
        volatile ErrorType error;

        @Override
        public void onSuccess(T httpResult) {
            result = httpResult;
            done = true;
        }

        @Override
        public void onError(ErrorType errorType) {
            error = errorType;
            done = true;
        }

        Outcome<T> await() throws Exception {
            assertTrue("no answer", ConsoleEnv.idleUntil(() -> done, 20000));
            return this;
        }
    }

    @Before
    public void setUp() {
        ConsoleEnv.reset();
        HostState.apply();
    }

    @After
    public void tearDown() throws Exception {
        ConsoleEnv.fault("api.service.example/wifi/v1/toolbox", null);
        ConsoleEnv.fault("api.service.example/wifi/v1/config/dlslist", null);
    }

    @Test
    public void startFetchesTheRemoteConfigsIntoPreferences() throws Exception {
        final android.content.Context app = RuntimeEnvironment.getApplication();
        AppBootstrap.fetchRemoteConfigs();
        assertTrue(ConsoleEnv.idleUntil(() -> PreferenceUtils.getPreference(app,
                "key_full_screen_native_ad_showing_interval", -1L) == 3600000L
                && PreferenceUtils.getPreference(app, "ad_status_result_security", -1) == 1
                && PreferenceUtils.getPreference(app, "show_free_wifi_count", -1) == 3, 15000));
    }

    @Test
    public void remoteConfigsParseIntoTheirResults() throws Exception {
        Outcome<ConfigResult> config = new Outcome<>();
        new ConfigTask(config).execute();
        Outcome<AdConfigResult> ads = new Outcome<>();
        new AdConfigTask(ads).execute();
        Outcome<CommonConfigResult> common = new Outcome<>();
        new CommonConfigTask(common).execute();

        JsonObject data = new Gson().fromJson(new String(Files.readAllBytes(
                new File("stubs/data/backend/client_config.json").toPath()), "UTF-8"), JsonObject.class)
                .getAsJsonObject("data");
        ConfigResult c = config.await().result;
        assertTrue(c.isOk());
        assertEquals(data.get("showFreeWifiCount").getAsInt(), c.data.showFreeWifiCount);
        assertEquals(data.get("gatherWifiCountOnce").getAsInt(), c.data.gatherWifiCountOnce);
        // the material urls point at images the stub serves
        String splash = c.data.materials.splash_bg.get(0).getUrl();
        assertTrue(splash, splash.startsWith("http://api.service.example/"));
        try (InputStream in = new URL(splash).openStream()) {
            assertTrue(in.read() >= 0);
        }
        assertEquals(1, ads.await().result.result_security);
        assertEquals(3600000L, common.await().result.wififull_screen_ad_interval);
    }

    @Test
    public void toolboxSpeedListPostersAndDigAnswerFromTheStub() throws Exception {
        Outcome<ToolboxData> toolbox = new Outcome<>();
        new ToolboxTask(toolbox).execute();
        Outcome<SpeedTestAddressResult> speed = new Outcome<>();
        new GetSpeedTestAddressTask(speed).execute();

        FindPosterData posterData = new FindPosterData();
        posterData.infos = Arrays.asList(new FindPosterData.Info("a1", "02:00:00:00:01:01"),
                new FindPosterData.Info("a2", "02:00:00:00:09:09"));
        Outcome<FindPosterResult> posters = new Outcome<>();
        FindPosterTask posterTask = new FindPosterTask(posters);
        posterTask.setData(posterData);
        posterTask.execute();

        WifiData dig = new WifiData();
        dig.device_id = "test-device";
        dig.infos = new ArrayList<>();
        for (String ssid : new String[]{"CoffeeHouse", "Nobody-Knows"}) {
            APInfo ap = new APInfo();
            ap.ssid = ssid;
            ap.bssid = "02:00:00:00:02:0" + dig.infos.size();
            ap.sec_level = 3;
            dig.infos.add(ap);
        }
        Outcome<WifiDigResult> dug = new Outcome<>();
        new WifiDigTask(dug, dig).execute();

        ToolboxData t = toolbox.await().result;
        assertEquals("internal_personal_hotspot", t.data.infos.get(0).type);
        assertEquals("toolbox_native", t.data.infos.get(4).content.ADId);

        // the listed speed-test files are served by the stub: real bytes come back
        String url = speed.await().result.data.infos.get(0);
        try (InputStream in = new URL(url).openStream()) {
            assertEquals(8192, in.readNBytes(8192).length);
        }

        FindPosterResult p = posters.await().result;
        assertEquals(1, p.data.infos.size());
        assertEquals("02:00:00:00:01:01", p.data.infos.get(0).bssid);
        assertNotNull(p.data.infos.get(0).poster.normal);

        WifiDigResult d = dug.await().result;
        assertTrue(d.isOk());
        assertEquals(1, d.data.infos.size());
        assertEquals("CoffeeHouse", d.data.infos.get(0).ssid);
        assertEquals("latte2024", d.data.infos.get(0).password);
    }

    @Test
    public void serverErrorAndTimeoutReachTheCallback() throws Exception {
        ConsoleEnv.fault("api.service.example/wifi/v1/toolbox", "500");
        Outcome<ToolboxData> failed = new Outcome<>();
        new ToolboxTask(failed).execute();
        assertEquals(HttpCallback.ErrorType.ERROR_NETWORK, failed.await().error);
        assertNull(failed.result);

        ConsoleEnv.fault("api.service.example/wifi/v1/config/dlslist", "delay 4000");
        Outcome<SpeedTestAddressResult> slow = new Outcome<>();
        HttpAsyncTask task = new GetSpeedTestAddressTask(slow);
        task.setTimeout(1);
        task.execute();
        assertEquals(HttpCallback.ErrorType.ERROR_TIMEOUT, slow.await().error);
        // the late answer is dropped
        ConsoleEnv.idleUntil(() -> false, 4000);
        assertNull(slow.result);
        assertEquals(HttpCallback.ErrorType.ERROR_TIMEOUT, slow.error);
    }

    @Test
    public void postedFeedbackReportsAndUploadsArriveAtTheStub() throws Exception {
        String feedbackPath = "api.backend.example/wifimaster/feedback.decoded";
        int before = ConsoleEnv.storedCount(feedbackPath);
        Feedback feedback = new Feedback(null, "Signal drops in the kitchen & hall", "me@example.com",
                "wifi", "2026-12-14");
        Outcome<FeedbackResult> sent = new Outcome<>();
        new FeedbackTask(sent, feedback).execute();
        assertTrue(sent.await().result.isOk());
        JsonObject got = new Gson().fromJson(ConsoleEnv.stored(feedbackPath, before), JsonObject.class);
        assertEquals("Signal drops in the kitchen & hall", got.get("content").getAsString());
        assertEquals("me@example.com", got.get("email").getAsString());
        assertEquals("wifi", got.get("category").getAsString());

        // the hotspot report travels encrypted with a key derived from its own body
        String reportPath = "api.service.example/wifi/v1/hotspot";
        int reports = ConsoleEnv.storedCount(reportPath);
        HotspotReportData report = new HotspotReportData();
        report.ssid = "MyHotspot";
        report.bssid = "02:00:00:00:03:01";
        report.sec_level = 3;
        Outcome<HotspotReportResult> reported = new Outcome<>();
        new HotspotReportTask(reported, report).execute();
        assertTrue(reported.await().result.isOk());
        String json = new Gson().toJson(report);
        assertEquals(json, AesUtils.decryptFromHex(ConsoleEnv.stored(reportPath, reports),
                new JniHelper().encrypt(json)));

        SpeedUrlStatusUploadData status = new SpeedUrlStatusUploadData();
        status.speed = "512.0";
        status.successUrl = "http://api.service.example/wifi/v1/speedtest/speed_a.bin";
        status.failureUrls = Collections.singletonList("http://api.service.example/wifi/v1/speedtest/gone.bin");
        String statusPath = "api.service.example/wifi/v1/config/dlsstatus";
        int statuses = ConsoleEnv.storedCount(statusPath);
        Outcome<SpeedUrlStatusUploadResult> uploaded = new Outcome<>();
        SpeedUrlStatusUploadTask statusTask = new SpeedUrlStatusUploadTask(uploaded);
        statusTask.setStatusData(status);
        statusTask.execute();
        assertTrue(uploaded.await().result.isOk());
        assertEquals(new Gson().toJson(status), ConsoleEnv.stored(statusPath, statuses));

        // the avatar comes back from the url the upload answers
        File image = File.createTempFile("avatar", ".png");
        byte[] bytes = Files.readAllBytes(new File("stubs/data/backend/images/poster.png").toPath());
        Files.write(image.toPath(), bytes);
        ImageUploadData upload = new ImageUploadData();
        upload.setBssid("02:00:00:00:03:01");
        upload.setImageName("avatar.png");
        upload.setPath(image.getPath());
        Outcome<ImageUploadResult> up = new Outcome<>();
        new ImageUploadTask(up, upload).execute();
        ImageUploadResult r = up.await().result;
        assertEquals(0, r.getCode());
        try (InputStream in = new URL(r.data.url).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }
}
