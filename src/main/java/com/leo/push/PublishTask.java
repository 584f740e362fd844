/*
 * Moves one publish request from PushService.publish onto the executor thread, where
 * publishToServer is allowed to run. An MqttException is logged and the message is dropped, with
 * no retry.
 */
package com.leo.push;

import com.leo.push.util.PushLog;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * publish client operation to io thread
 *
 */
final class PublishTask implements Runnable {
  final PushService service;
  final String topic;
  final MqttClient client;
  final MqttMessage message;

  PublishTask(PushService service, String topic, MqttClient client, MqttMessage message) {
    this.service = service;
    this.topic = topic;
    this.client = client;
    this.message = message;

  }

  @Override
  public final void run() {

    try {
      // client is null when no connection existed at publish time, and publishToServer then
      // returns without sending.
      PushService.publishToServer(topic, client, message);
    } catch (MqttException e) {
      PushLog.logError(PushService.LOG_TAG, "publishToServer", e);
    }

  }
}
