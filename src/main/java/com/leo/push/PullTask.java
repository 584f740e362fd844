/*
 * Pull timer callback posted by schedulePull. Without network it re-arms itself after
 * pullInterval. Otherwise it starts a DirectiveClient request whose result arrives at
 * ScheduleDataListener.
 */
package com.leo.push;

import com.leo.push.util.DeviceUtils;
import com.leo.push.util.PushLog;

/**
 * For pull request
 *
 */
final class PullTask extends GuardedTask {
  PullTask(PushService service2) {
    super(service2);
    this.service2 = service2;
  }

  @Override
  protected final void onRun() {
    // Cleared first so the service sees no pending pull while this one runs.
    service2.pendingPull = null;

    if (!DeviceUtils.isNetworkConnected(service2.getApplicationContext())) {
      PushLog.logDebug(PushService.LOG_TAG, "pull failed for no network, wait next interval" + service2.pullInterval);
      service2.schedulePull(service2.pullInterval);
      return;
    }

    DirectiveClient.getInstance(service2.getApplicationContext()).startScheduleTask(service2.requestTopic,
        service2.scheduleListener);
  }

  final PushService service2;
}
