/*
 * Runs on the service's single-thread executor. It connects a fresh MQTT client, subscribes to the
 * request topic at QoS 1 and publishes a device-info JSON message. It then returns control to the
 * main-thread handler: ConnectSuccessTask when all steps succeed, ConnectFailTask on any
 * MqttException. The fields carry this attempt's state, including tryCount, into those follow-up
 * tasks.
 */
package com.leo.push;

import android.content.Context;
import android.os.Build;

import com.leo.push.util.DeviceUtils;
import com.leo.push.util.PushLog;

import java.util.Locale;
import java.util.TimeZone;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * start the mqtt connection
 * 
 */
final class ConnectTask implements Runnable {
  final PushService service;
  final MqttClient client;
  final MqttConnectOptions connectOptions;
  final String topic;
  final Context context;
  final int tryCount;

  ConnectTask(PushService service, MqttClient client, MqttConnectOptions options, String topic, Context context, int tryCount) {
    this.service = service;
    this.client = client;
    this.connectOptions = options;
    this.topic = topic;
    this.context = context;
    this.tryCount = tryCount;
  }

  @Override
  public final void run() {
    try {
      client.connect(connectOptions);
      // Subscribing happens only after connect returns, and a failure in either step jumps
      // straight to the catch block.
      client.subscribe(topic, 1);

      if (client != null) {
        // The device-info payload uses single-letter keys plus subject "deviceinfo". The last show
        // time is turned into a string by concatenation.
        JSONObject msg = new JSONObject();
        try {
          msg.put("a", topic);
          msg.put("b", DeviceUtils.getAndroidId(context));
          msg.put("c", DeviceUtils.getAppVersionName(context));
          msg.put("d", service.appId);
          msg.put("e", Build.VERSION.RELEASE);
          msg.put("f", Locale.getDefault().getLanguage());
          msg.put("g", TimeZone.getDefault().getID());
          msg.put("h", CloudPushHelper.getLastShowTime() + "");
          msg.put("subject", "deviceinfo");
        } catch (JSONException e) {
          // Wrapping the JSONException sends a payload-building failure down the same
          // disconnect-and-retry path as a network failure.
          throw new MqttException(e);
        }
        MqttMessage mqttmessage = new MqttMessage(msg.toString().getBytes());
        // This runs on the executor thread, which satisfies publishToServer's not-main-thread
        // assertion.
        PushService.publishToServer(topic, client, mqttmessage);

      }
    
      service.handler.post(new ConnectSuccessTask(this));
    } catch (MqttException exception) {
      try {
        // The half-open client is disconnected before the failure is reported. Its own error is
        // only logged, so ConnectFailTask is still posted.
        client.disconnect();
      } catch (MqttException e) {
        PushLog.logError(PushService.LOG_TAG, "close connection unfinished mqtt client error", e);
      }
      PushLog.logError(PushService.LOG_TAG, "mqtt connect", exception);
      service.handler.post(new ConnectFailTask(this));
    }
  }
}
