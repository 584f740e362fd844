package com.leo.push;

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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import com.leo.push.data.PushInvokeHelper;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * J25: PushManager.startPush as the app calls it, the service it starts, the stub push server
 * (pull and feedback over HTTPS) and the mosquitto broker at tcp://push.example:80.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushManagerTest {
    private static final File STORE = new File("target/stub-store");

    @org.junit.Rule
    public final org.junit.rules.TestName name = new org.junit.rules.TestName();
    private Application app;
    private ServiceController<PushService> controller;
    private MqttClient server;
    private final List<JSONObject> fromDevice = new CopyOnWriteArrayList<JSONObject>();
    private final List<String> invoked = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the sdk's log, kept for looking into a failure
        ShadowLog.stream = new java.io.PrintStream(new java.io.FileOutputStream("target/push-test.log", true), true);
        ShadowLog.stream.println("==== " + System.currentTimeMillis() + " " + name.getMethodName());
        reset(PushManager.class, "instance");
        reset(DirectiveClient.class, "instance");
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.destroy();
        }
        if (server != null && server.isConnected()) {
            server.disconnect();
        }
    }

    private static void reset(Class<?> c, String field) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** The app's own start (wifi sdk.UpdateState.initPush), then the service Android would run. */
    private PushService startAsTheApp() {
        PushManager pm = PushManager.getInstance(app);
        pm.setUiHelper(new PushInvokeHelper() {
            @Override
            public void onInvoke(String json) {
                invoked.add(json);
            }

            @Override
            public void addTimeFilter(String json) {
            }
        });
        pm.setIcon(0);
        pm.setDebugLevel(6);
        pm.startPush("channel_test", 0, 0, 0);
        pm.registerStatHelper(new IPushStatHelper() {
            @Override
            public void onPushSDKEvent(String eventName, String args) {
            }
        });
        return runStartedService();
    }

    private PushService runStartedService() {
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("startPush starts a service", started);
        assertEquals(PushService.class.getName(), started.getComponent().getClassName());
        controller = Robolectric.buildService(PushService.class, started).create().startCommand(0, 1);
        return controller.get();
    }

    private static void waitFor(String what, Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!cond.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Operator side of the stub push server. */
    private static String post(String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static int stored(String hostPath) {
        String[] names = new File(STORE, hostPath).list();
        int n = 0;
        if (names != null) {
            for (String name : names) {
                if (name.matches("\\d+")) {
                    n++;
                }
            }
        }
        return n;
    }

    /** The push server's side of the broker: reads what devices publish on the app's topic. */
    private void connectServer(String topic) throws Exception {
        server = new MqttClient("tcp://push.example:80", "srv" + System.nanoTime() % 100000000, new MemoryPersistence());
        server.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
            }

            @Override
            public void messageArrived(String t, MqttMessage message) throws Exception {
                fromDevice.add(new JSONObject(new String(message.getPayload(), StandardCharsets.UTF_8)));
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        MqttConnectOptions o = new MqttConnectOptions();
        o.setCleanSession(true);
        server.connect(o);
        server.subscribe(topic, 1);
    }

    private boolean deviceSent(String key, String value) {
        for (JSONObject m : fromDevice) {
            if (value.equals(m.optString(key))) {
                return true;
            }
        }
        return false;
    }

    private void serverPush(String topic, String json) throws Exception {
        MqttMessage m = new MqttMessage(json.getBytes(StandardCharsets.UTF_8));
        m.setQos(1);
        server.publish(topic, m);
    }

    private Notification onlyNotification() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }

    private int notificationCount() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications().size();
    }

    /** Pull answer without messages -> mqtt; a pushed message becomes a notification and is acked. */
    @Test
    public void mqttMessageShowsNotification() throws Exception {
        final String topic = app.getPackageName();
        connectServer(topic);
        final PushService service = startAsTheApp();
        waitFor("device info on connect", () -> deviceSent("subject", "deviceinfo"));
        assertEquals(PushMode.Push, service.mode);
        assertTrue(deviceSent("d", "channel_test"));

        final String id = "m" + System.nanoTime();
        serverPush(topic, "{\"a\":\"" + id + "\",\"z\":\"msg\",\"b\":\"Hello\",\"c\":\"pushed text\","
                + "\"d\":2,\"e\":\"http://www.push.example/page\",\"f\":0}");
        waitFor("shown ack", () -> deviceSent("push_id", id));

        Notification n = onlyNotification();
        assertEquals("Hello", shadowOf(n).getContentTitle().toString());
        assertEquals("pushed text", shadowOf(n).getContentText().toString());
        for (JSONObject m : fromDevice) {
            if (id.equals(m.optString("push_id"))) {
                assertEquals("msg", m.getString("subject"));
                assertEquals(1, m.getInt("status_type"));
            }
        }
        assertFalse("the device hears no echo of its own acks", deviceSent("subject", "err"));
    }

    private static String queueMsg(String topic, String id, String url) throws Exception {
        return post("https://pull.push.example/pull/queue/" + topic, "{\"a\":\"" + id
                + "\",\"z\":\"msg\",\"b\":\"Pulled\",\"c\":\"pulled text\",\"d\":2,\"e\":\"" + url
                + "\",\"f\":0}");
    }

    /** A pull answer with a message: notification, and the next pull at the answer's interval. */
    @Test
    public void pullAnswerDeliversItsMessagesAndSchedulesTheNext() throws Exception {
        final String id = "p" + System.nanoTime();
        queueMsg(app.getPackageName(), id, "http://www.push.example/pulled");
        final int pulls = stored("pull.push.example/pull/schedule");
        final PushService service = startAsTheApp();
        waitFor("pulled notification", () -> notificationCount() == 1);
        assertEquals("Pulled", shadowOf(onlyNotification()).getContentTitle().toString());
        assertEquals(pulls + 1, stored("pull.push.example/pull/schedule"));
        assertEquals(PushMode.Pull, service.mode);
        assertEquals(3600000L, service.pullInterval);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600000L - 1000));
        Thread.sleep(300);
        assertEquals("no pull before the interval", pulls + 1, stored("pull.push.example/pull/schedule"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        waitFor("next pull, which finds no message: mqtt", () -> service.mode == PushMode.Push
                && stored("pull.push.example/pull/schedule") == pulls + 2);
    }

    /** Clicking the notification opens its url and uploads the click to the feedback server. */
    @Test
    public void notificationClickUploadsFeedback() throws Exception {
        final String id = "c" + System.nanoTime();
        queueMsg(app.getPackageName(), id, "http://www.push.example/clicked");
        startAsTheApp();
        waitFor("pulled notification", () -> notificationCount() == 1);
        final int posts = stored("feedback.push.example/pull/feedback");

        onlyNotification().contentIntent.send();
        Intent click = shadowOf(app).getNextStartedService();
        assertEquals(PushService.ACTION_MESSAGE_CLICKED, click.getAction());
        controller.withIntent(click).startCommand(0, 2);

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://www.push.example/clicked", opened.getDataString());
        waitFor("feedback posted and dropped from the queue", () ->
                stored("feedback.push.example/pull/feedback") == posts + 1
                        && "[]".equals(PreferenceManager.getDefaultSharedPreferences(app)
                        .getString("leo_push_stat_event_to_post", null)));
        JSONArray events = new JSONArray(new String(Files.readAllBytes(
                new File(STORE, "feedback.push.example/pull/feedback/" + posts).toPath()), StandardCharsets.UTF_8));
        assertEquals(1, events.length());
        JSONObject e = events.getJSONObject(0);
        assertEquals(id, e.getString("c"));
        assertEquals("msg", e.getString("i"));
        assertEquals("2", e.getString("g"));
        assertEquals("1", e.getString("h"));
        assertEquals("channel_test", e.getString("e"));
        assertEquals(app.getPackageName(), e.getString("a"));
    }

    /** A directive reaches the app's PushInvokeHelper once per push id, and is acked. */
    @Test
    public void directiveReachesInvokeHelperOncePerPushId() throws Exception {
        final String topic = app.getPackageName();
        connectServer(topic);
        startAsTheApp();
        waitFor("device info on connect", () -> deviceSent("subject", "deviceinfo"));

        String d1 = "d" + System.nanoTime();
        serverPush(topic, "{\"a\":\"" + d1 + "\",\"z\":\"directive\",\"b\":\"test\"}");
        serverPush(topic, "{\"a\":\"" + d1 + "\",\"z\":\"directive\",\"b\":\"test\"}");
        serverPush(topic, "{\"a\":\"" + d1 + "x\",\"z\":\"directive\",\"b\":\"other\"}");
        waitFor("second directive", () -> invoked.size() >= 2);
        assertEquals(java.util.Arrays.asList("test", "other"), invoked);
        waitFor("acks", () -> deviceSent("push_id", d1 + "x"));
        int acks = 0;
        for (JSONObject m : fromDevice) {
            if (d1.equals(m.optString("push_id"))) {
                assertEquals("directive", m.getString("subject"));
                acks++;
            }
        }
        assertEquals(1, acks);
    }

    /** Broker down: five connect attempts 10 s apart, then back to pulling at the pull interval. */
    @Test
    public void brokerDownRetriesThenFallsBackToPull() throws Exception {
        String topic = "com.leo.push.brokerdown";
        post("https://pull.push.example/pull/config/" + topic,
                "{\"pull_interval\": 1800000, \"stat_switch\": 0, \"push_url\": \"tcp://push.example:81\"}");
        PushManager.getInstance(app).setDebugLevel(6);
        PushManager.getInstance(app).startPush(topic, "channel_test", 0, 0, 0);
        final PushService service = runStartedService();
        for (int attempt = 1; attempt <= 5; attempt++) {
            final int n = attempt;
            // the failure is logged on the connect thread; the retry is queued on the main thread
            waitFor("failed attempt " + n, () -> connectFailures() == n
                    && shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis()
                    > android.os.SystemClock.uptimeMillis());
            assertEquals(PushMode.Push, service.mode);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        }
        assertEquals(PushMode.Pull, service.mode);
        assertNotNull(service.pendingPull);
        assertEquals(1800000L, service.pullInterval);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, connectFailures());
        assertFalse(service.mqttClient != null);
    }

    private static int connectFailures() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PushSdk")) {
            if (item.msg.endsWith(PushService.LOG_TAG + ":mqtt connect")) {
                n++;
            }
        }
        return n;
    }

    /** An "ad" push: a reachable page becomes the web banner (acked, click opens the offer); a
     * missing page is reported as a bad url. */
    @Test
    public void adPushShowsBannerOrReportsBadUrl() throws Exception {
        final String topic = app.getPackageName();
        connectServer(topic);
        final PushService service = startAsTheApp();
        waitFor("device info on connect", () -> deviceSent("subject", "deviceinfo"));

        final String shown = "b" + System.nanoTime();
        final String bad = shown + "x";
        serverPush(topic, adMessage(shown, "http://page.push.example/ad/banner"));
        serverPush(topic, adMessage(bad, "http://page.push.example/ad/missing"));
        waitFor("acks", () -> deviceSent("push_id", shown) && deviceSent("push_id", bad));
        for (JSONObject m : fromDevice) {
            if (shown.equals(m.optString("push_id"))) {
                assertEquals("ad", m.getString("subject"));
                assertEquals(1, m.getInt("status_type"));
            } else if (bad.equals(m.optString("push_id"))) {
                assertEquals("badurl", m.getString("subject"));
            }
        }
        PushView banner = service.messageHandler.bannerView;
        assertNotNull(banner);
        assertEquals("http://page.push.example/ad/banner", shadowOf(banner).getLastLoadedUrl());

        final int posts = stored("feedback.push.example/pull/feedback");
        service.messageHandler.onPushClick(banner);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("http://www.push.example/offer", opened.getDataString());
        assertEquals(null, service.messageHandler.bannerView);
        waitFor("banner click feedback", () -> stored("feedback.push.example/pull/feedback") == posts + 1
                && "[]".equals(PreferenceManager.getDefaultSharedPreferences(app)
                .getString("leo_push_stat_event_to_post", null)));
        JSONObject e = new JSONArray(new String(Files.readAllBytes(new File(STORE,
                "feedback.push.example/pull/feedback/" + posts).toPath()), StandardCharsets.UTF_8)).getJSONObject(0);
        assertEquals(shown, e.getString("c"));
        assertEquals("ad", e.getString("i"));
        assertEquals("0", e.getString("h"));
    }

    private static String adMessage(String id, String page) {
        return "{\"a\":\"" + id + "\",\"z\":\"ad\",\"b\":\"" + page + "\",\"c\":1,\"d\":24,\"e\":24,"
                + "\"f\":1,\"g\":2,\"h\":\"http://www.push.example/offer\",\"i\":1,\"j\":0}";
    }

    /** A click made offline stays queued and is uploaded when the network comes back. */
    @Test
    public void offlineClickIsUploadedWhenNetworkReturns() throws Exception {
        final String id = "o" + System.nanoTime();
        queueMsg(app.getPackageName(), id, "http://www.push.example/offline");
        startAsTheApp();
        waitFor("pulled notification", () -> notificationCount() == 1);
        final int posts = stored("feedback.push.example/pull/feedback");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);

        onlyNotification().contentIntent.send();
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        assertEquals(posts, stored("feedback.push.example/pull/feedback"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app)
                .getString("leo_push_stat_event_to_post", "").contains(id));

        shadowOf(cm).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("feedback posted once online", () ->
                stored("feedback.push.example/pull/feedback") == posts + 1
                        && "[]".equals(PreferenceManager.getDefaultSharedPreferences(app)
                        .getString("leo_push_stat_event_to_post", null)));
        assertTrue(new String(Files.readAllBytes(new File(STORE, "feedback.push.example/pull/feedback/" + posts).toPath()),
                StandardCharsets.UTF_8).contains(id));
    }
}
