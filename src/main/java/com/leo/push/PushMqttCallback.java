package com.leo.push;

import com.leo.push.util.PushLog;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * mqtt client events, moved to the main thread. A lost connection is recorded and the service goes
 * back to pulling after the reconnect interval the server set (a "config" message); the next pull
 * answer that carries the mqtt host connects again.
 */
final class PushMqttCallback implements MqttCallback {
  final PushService service;

  PushMqttCallback(PushService service) {
    this.service = service;
  }

  @Override
  public final void connectionLost(final Throwable cause) {
    PushLog.logDebug(PushService.LOG_TAG, "mqtt connection lost: " + cause);
    service.handler.post(new GuardedTask(service) {
      @Override
      protected void onRun() {
        service.prefs.edit()
            .putLong(PushService.PREF_KEY_MQTT_LOST_CONNECTION_TIME, System.currentTimeMillis()).apply();
        service.mqttClient = null;
        service.mode = PushMode.Pull;
        service.schedulePull(service.prefs.getLong(PushService.PREF_KEY_MQTT_RECONNECT_INTERVAL, 0));
      }
    });
  }

  @Override
  public final void messageArrived(String topic, final MqttMessage message) {
    PushLog.logDebug(PushService.LOG_TAG, "messageArrived on " + topic);
    service.handler.post(new GuardedTask(service) {
      @Override
      protected void onRun() {
        if (service.messageHandler != null) {
          service.messageHandler.handleMqttMessage(message);
        }
      }
    });
  }

  @Override
  public final void deliveryComplete(IMqttDeliveryToken token) {
    PushLog.logDebug(PushService.LOG_TAG, "deliveryComplete");
  }
}
