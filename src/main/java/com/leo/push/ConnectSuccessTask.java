/*
 * Runs on the main thread after ConnectTask has connected and subscribed. It publishes the live
 * client as the service's mqttClient, which publish and stopMqtt then use.
 */
package com.leo.push;

import com.leo.push.util.PushLog;

/**
 * 
 * call back of mqtt connect success
 * 
 */
final class ConnectSuccessTask extends GuardedTask {
  ConnectSuccessTask(ConnectTask task) {
    super(task.service);
    connectTask = task;
  }

  @Override
  protected final void onRun() {
    CloudPushHelper.assertMainThread();
    PushLog.logDebug(PushService.LOG_TAG, "onMqttConnectSuccess " + connectTask.client);
    connectTask.service.mqttClient = connectTask.client;
  }

  final ConnectTask connectTask;
}
