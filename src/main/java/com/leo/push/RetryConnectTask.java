/*
 * Posted 10 s after a failed connect. It calls connect with one less try, unless the service has
 * stopped in the meantime.
 */
package com.leo.push;

/**
 * 
 * runable for connect retry callback
 * 
 */
final class RetryConnectTask extends GuardedTask {
  final ConnectFailTask failTask;

  RetryConnectTask(ConnectFailTask task) {
    super(task.connectTask.service);
    failTask = task;
  }

  @Override
  public final void onRun() {
    failTask.connectTask.service.connect(failTask.connectTask.tryCount - 1);
  }

}
