package com.leo.push;

import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * Sends a status message back to the push server.
 */
interface MessagePublisher {
    void publish(MqttMessage message);
}
