/*
 * Handles a failed MQTT connect on the main thread. It stores today's day number as the last
 * failure day and reports a connect-failed event at most once per day. It then schedules a retry
 * 10 seconds later through RetryConnectTask.
 */
package com.leo.push;

import com.leo.push.util.DeviceUtils;

import java.util.TimeZone;

/**
 * 
 * call back of mqtt connect fail
 * 
 */
final class ConnectFailTask extends GuardedTask {
  ConnectFailTask(ConnectTask task) {
    super(task.service);
    connectTask = task;
  }

  @Override
  protected final void onRun() {
    int connectSuccessDaysSinceEpoch;
    int connectFailDaysSinceEpoch;
    int todayDaysSinceEpoch;
    CloudPushHelper.assertMainThread();
    connectSuccessDaysSinceEpoch = connectTask.service.prefs.getInt("leo_push_stat_connect_success", 0);
    connectFailDaysSinceEpoch = connectTask.service.prefs.getInt("leo_push_stat_connect_failed", 0);
    todayDaysSinceEpoch = DeviceUtils.daysSinceEpoch();
    if (todayDaysSinceEpoch > connectFailDaysSinceEpoch) {
      connectTask.service.prefs.edit().putInt("leo_push_stat_connect_failed", todayDaysSinceEpoch).commit();
      // No event is sent on the first recorded failure (stored 0), or when the previous failure
      // day equals the stored success day. For example, fail day 19000 and success day 19000 stay
      // silent.
      if (connectFailDaysSinceEpoch != 0 && connectFailDaysSinceEpoch != connectSuccessDaysSinceEpoch)
        connectTask.service.sendSdkEvent("push_connect_failed", TimeZone.getDefault().getID());
    }
    // RetryConnectTask calls connect with tryCount minus one, so this loop ends when connect
    // receives zero and falls back to pull.
    connectTask.service.handler.postDelayed(new RetryConnectTask(this), 10000L);
  }

  final ConnectTask connectTask;
}
