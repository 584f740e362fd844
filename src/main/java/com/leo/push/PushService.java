/*
 * Android service that delivers push messages either by polling a server or by holding an MQTT
 * connection. Most state lives in fields used on the main thread. Blocking MQTT work (connect,
 * publish) runs on a single-thread executor, and results return as tasks posted to the handler.
 * onCreate enters pull mode at once, and schedulePull keeps at most one PullTask pending.
 * ScheduleDataListener may switch to push and call connect(5); each failed attempt retries with
 * one less try until connect(0) falls back to pull. onDestroy sets stopped so queued GuardedTasks
 * do nothing.
 */
package com.leo.push;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.leo.push.util.DeviceUtils;
import com.leo.push.util.PushLog;

import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * The Infrastructure of the push service
 * This service can work in two mode - Pull and Push  
 * In pull mode, repeatedly request the push server to get messages
 * In push mode, keep a mqtt connection to the server
 * The service switches to push mode when a pull result carries an mqtt host and no message,
 * and falls back to pull mode when the mqtt connection cannot be made
 */
public class PushService extends Service implements MessagePublisher {
  @Override
  public IBinder onBind(Intent arg0) {
    return null;
  }

  /**
   * Disconnects on a new thread because disconnect blocks. The local copy keeps that thread
   * working on the old client after mqttClient is cleared below. mqttClient must be non-null here,
   * which stopMqtt checks.
   */
  final void closeMqtt() {
    CloudPushHelper.assertMainThread();
    final MqttClient client = mqttClient;
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          client.disconnect();
          PushLog.logDebug(LOG_TAG, "mqtt client closed");
        } catch (MqttException e) {
          PushLog.logError(LOG_TAG, "close mqtt client", e);
        }
      }
    }).start();
    mqttClient = null;
  }

  /**
   * tryCount counts the attempts left. ScheduleDataListener starts at 5, and each ConnectFailTask
   * then RetryConnectTask cycle passes one less, so five failed attempts lead to connect(0) and
   * pull mode. A fresh client is built for each attempt from mqttHost and clientId, and a rejected
   * host or id falls back to pull immediately.
   */
  void connect(int tryCount) {
    CloudPushHelper.assertMainThread();
    if (tryCount == 0) {
      PushLog.logDebug(LOG_TAG, " try connection last time failed");
      fallbackToPull();
      return;
    }
    PushLog.logDebug(LOG_TAG, "initMqtt");
    PushLog.logDebug(LOG_TAG, "trying connect to: " + mqttHost + "; CID = " + clientId);
    MqttClient client;
    try {
      client = new MqttClient(mqttHost, clientId, new MemoryPersistence());
    } catch (MqttException e) {
      PushLog.logError(LOG_TAG, "new mqtt client error, wait next pull request", e);
      fallbackToPull();
      return;
    } catch (IllegalArgumentException e) {
      PushLog.logError(LOG_TAG, "new mqtt client error, wait next pull request", e);
      fallbackToPull();
      return;
    }
    client.setCallback(mqttCallback);
    // Blocking client calls wait at most 15 000 ms.
    client.setTimeToWait(15 * 1000);

    PushLog.logDebug(LOG_TAG, "connecting with tryCount = " + tryCount);
    PushLog.logDebug(LOG_TAG, "MQTT_HOST:" + mqttHost);
    PushLog.logDebug(LOG_TAG, "REQUEST_TOPIC:" + requestTopic);

    PushLog.logDebug(LOG_TAG, "connect runs on " + Thread.currentThread().getName());

    connectTimeout = DEFAULT_CONNECT_TIMEOUT;
    // The connect leaves the main thread here; this service doubles as the Context used to read
    // device info.
    executor.execute(new ConnectTask(this, client, mqttOptions, requestTopic, this, tryCount));
  }

  /**
   * Only an actual mode change schedules a pull, so calling this while already in Pull leaves the
   * current timer untouched.
   */
  private void enterPullMode(long delay) {
    CloudPushHelper.assertMainThread();
    if (!mode.equals(PushMode.Pull)) {
      mode = PushMode.Pull;
      schedulePull(delay);
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();

    mode = PushMode.None;

    handler = new Handler();
    mqttHost = "tcp://push.example:80";
    // These are the same default preferences the tasks use for stats, the pull interval and the
    // client id.
    prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    appId = CloudPushHelper.getAppId();
    requestTopic = CloudPushHelper.getAppKey();
    mqttOptions = new MqttConnectOptions();
    // Clean session, 15 s connect timeout and 20 s keep-alive, shared by every connect attempt.
    mqttOptions.setCleanSession(true);
    mqttOptions.setConnectionTimeout(15);
    mqttOptions.setKeepAliveInterval(20);

    PushLog.logDebug(LOG_TAG, "onCreate");

    // A single worker thread runs connects and publishes in the order they are submitted.
    executor = Executors.newSingleThreadExecutor();
    // The server-supplied pull interval survives restarts; the default is one hour (3 600 000 ms).
    pullInterval = prefs.getLong(PREF_KEY_PULL_INTERVAL, DEFAULT_PULL_INTERVAL);
    statSwitch = prefs.getInt(PREF_KEY_STAT_SWITCH, 0);

    // Unregistered in onDestroy.
    registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

    lifecycleHelper = new ClickEventManager(this);
    lifecycleHelper.loadFromPrefs();

    messageHandler = new PushHandler(lifecycleHelper, this, getApplicationContext(),
        CloudPushHelper.getStatSwitch(), CloudPushHelper.getPullInterval(), CloudPushHelper.getReportInterval(),
        CloudPushHelper.getResendInterval());

    // A delay of 0 runs the first pull as soon as the main looper reaches it.
    enterPullMode(0);
  }

  @Override
  public void onDestroy() {
    PushLog.logDebug(LOG_TAG, "onDestroy");
    // The pending pull is removed before stopped is set; any GuardedTask already queued will see
    // stopped and skip its work.
    if (pendingPull != null) {
      handler.removeCallbacks(pendingPull);
      pendingPull = null;
    }
    stopped = true;
    unregisterReceiver(connectivityReceiver);
    stopMqtt();
    if (messageHandler != null) {
      messageHandler.release();
      messageHandler = null;
    }
    // shutdownNow drops queued executor tasks and interrupts the one running.
    executor.shutdownNow();
    executor = null;
  }

  @Override
  public int onStartCommand(final Intent intent, int flags, int startId) {
    CloudPushHelper.assertMainThread();
    String action = null;
    String message = null;
    // The service-start event is sent only when the stored day number differs from today, so at
    // most once per day.
    int todayDaysSinceEpoch = DeviceUtils.daysSinceEpoch();
    int prefDaysSinceEpoch;
    prefDaysSinceEpoch = prefs.getInt(PREF_KEY_SERVICE_START, 0);
    if (prefDaysSinceEpoch != todayDaysSinceEpoch) {
      prefs.edit().putInt(PREF_KEY_SERVICE_START, todayDaysSinceEpoch).commit();
      sendSdkEvent("push_service_start", TimeZone.getDefault().getID());
    }
    // A sticky restart delivers a null intent, which skips action handling.
    if (intent != null) {
      action = intent.getAction();
      PushLog.logDebug(LOG_TAG, "action=" + action + "; startId = " + startId);
      if (ACTION_MESSAGE_CLICKED.equals(action)) {
        if (messageHandler != null) {
          messageHandler.handleNotificationClick(intent);
        }
      } else if (ACTION_MESSAGE_DEBUG.equals(action)) {
        // The debug action feeds two canned messages through the normal MQTT handling path. Their
        // ids come from the current time modulo Integer.MAX_VALUE, and the second id is the first
        // plus 2.
        int msgId = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
        message = "{\"a\": \"" + msgId
            + "\",\"b\":\"app raise up \",\"c\": \"raise up app ! \", \"d\":\"3\", \"e\": \"null\",\"f\": \"2\",\"z\": \"msg\"}";

        MqttMessage mqttmessage = new MqttMessage(message.getBytes());
        messageHandler.handleMqttMessage(mqttmessage);
        message = "{\"a\": \"" + (msgId + 2)
            + "\",\"b\":\"CooBrowser \",\"c\": \"show baidu in coobrowser!!!! \", \"g\":\"http://img.xiaba.cvimage.cn/4cbc24bbeb373bb06c600000.jpg\", \"h\":\"http://img2.cache.netease.com/game/2012/4/18/20120418092951823d2.jpg\", \"d\":\"4\", \"e\": \"http://www.baidu.com#Intent;component=com.cool.coolbrowser/com.leo.browser.framework.ui.LeoStartActivity;end\",\"f\": \"2\",\"z\": \"msg\"}";

        mqttmessage = new MqttMessage(message.getBytes());
        messageHandler.handleMqttMessage(mqttmessage);
      }
    }

    // START_STICKY asks Android to recreate the service if it is killed.
    return START_STICKY;
  }

  /**
   * Events go out only when the server-set statSwitch is nonzero and a stat helper is registered.
   */
  final void sendSdkEvent(String event, String timezone) {
    CloudPushHelper.assertMainThread();
    if (statSwitch == 0 || CloudPushHelper.getStatHelper() == null) {
      return;
    }
    CloudPushHelper.getStatHelper().onPushSDKEvent(event, timezone);
  }

  /**
   * At most one PullTask is kept queued: an earlier one is cancelled before the new one is posted.
   * For example, schedulePull(10000) followed by schedulePull(3600000) leaves only the one-hour
   * pull.
   */
  final void schedulePull(long interval) {
    CloudPushHelper.assertMainThread();
    if (pendingPull != null) {
      handler.removeCallbacks(pendingPull);
      pendingPull = null;
    }
    pendingPull = new PullTask(this);
    handler.postDelayed(pendingPull, interval);
  }

  final void stopMqtt() {
    CloudPushHelper.assertMainThread();
    PushLog.logDebug(LOG_TAG, "stopMQTT");
    if (mqttClient == null) {
      PushLog.logDebug(LOG_TAG, "stopMQTT err for no mqtt client running");
    } else {
      closeMqtt();
    }
  }

  /**
   * Static so ConnectTask and PublishTask can call it from the executor thread, as its assertion
   * requires. A null client or message is ignored. Every message is forced to QoS 0 and not
   * retained.
   */
  public static void publishToServer(String topic, MqttClient client, MqttMessage mqttMessage) throws MqttException {
    CloudPushHelper.assertNotMainThread();

    PushLog.logDebug(LOG_TAG, "publishToServer-execute runs on " + Thread.currentThread().getName());
    if (client == null || mqttMessage == null) {
      return;
    }
    mqttMessage.setQos(0);
    mqttMessage.setRetained(false);
    PushLog.logDebug(LOG_TAG, ">> ack back to server: " + mqttMessage);
    client.publish(topic, mqttMessage);
    PushLog.logDebug(LOG_TAG, "<< ack back to server done");
  }

  /**
   * After a connect failure, the next pull waits a full pullInterval instead of running at once.
   */
  private void fallbackToPull() {
    CloudPushHelper.assertMainThread();
    PushLog.logError(LOG_TAG, "enter pull mode for mqtt connect failed");
    enterPullMode(pullInterval);
  }

  @Override
  public final void publish(MqttMessage message) {
    CloudPushHelper.assertMainThread();

    final String topic = this.requestTopic;
    final MqttMessage mqttMessage = message;
    final MqttClient client = mqttClient;

    PushLog.logDebug(LOG_TAG, "publishToServer runs on " + Thread.currentThread().getName() + ";   msg=" + message.toString());

    executor.execute(new PublishTask(this, topic, client, mqttMessage));
  }

  /**
   * Intent actions handled in onStartCommand.
   */
  static final String ACTION_MESSAGE_DEBUG = "com.leo.push.debug";
  static final String ACTION_MESSAGE_CLICKED = "com.leo.push.click";
  /**
   * One hour in milliseconds.
   */
  static final long DEFAULT_PULL_INTERVAL = 60 * 60 * 1000;
  static final long DEFAULT_CONNECT_TIMEOUT = 60 * 1000;

  final static String LOG_TAG = "LeoPushService";
  final static String PREF_KEY_PULL_INTERVAL = "pull_time_interval";
  final static String PREF_KEY_STAT_SWITCH = "push_stat_switch";
  final static String PREF_KEY_SERVICE_START = "leo_push_stat_service_start";
  final static String PREF_KEY_CLIENT_ID = "push_client_id";
  final static String PREF_KEY_MQTT_LOST_CONNECTION_TIME = "last_lost_connection_time";
  final static String PREF_KEY_MQTT_RECONNECT_INTERVAL = "reconnect_interval";

  String appId = "";
  String requestTopic = "";
  private long connectTimeout = DEFAULT_CONNECT_TIMEOUT;
  Handler handler;
  SharedPreferences prefs;
  String clientId;
  private MqttConnectOptions mqttOptions;
  MqttClient mqttClient;
  String mqttHost = "tcp://push.example:80";
  private ExecutorService executor = null;
  PushHandler messageHandler;
  /**
   * Set only in onDestroy; GuardedTask and ScheduleDataListener check it before acting.
   */
  boolean stopped = false;
  long pullInterval = DEFAULT_PULL_INTERVAL;
  /**
   * The PullTask currently posted to the handler, or null; PullTask clears it when it runs.
   */
  Runnable pendingPull;
  Long lastPullTime = null;
  /**
   * Counts consecutive failed pulls; ScheduleDataListener resets it after the quick retries run
   * out or on any parsed result.
   */
  int retryCount = 0;
  PushMode mode = PushMode.None;
  int statSwitch = 0;
  private MqttCallback mqttCallback = new PushMqttCallback(this);
  private BroadcastReceiver connectivityReceiver = new NetworkChangeReceiver(this);
  DirectiveCallback scheduleListener = new ScheduleDataListener(this);

  ClickEventManager lifecycleHelper;
}
