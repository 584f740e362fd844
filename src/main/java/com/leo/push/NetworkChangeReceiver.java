package com.leo.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.leo.push.util.DeviceUtils;
import com.leo.push.util.PushLog;

/**
 * When the network comes back: sends the click events kept while offline and, in pull mode, pulls
 * now instead of waiting for the next interval.
 */
final class NetworkChangeReceiver extends BroadcastReceiver {
  final PushService service;

  NetworkChangeReceiver(PushService service) {
    this.service = service;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    if (service.stopped || !DeviceUtils.isNetworkConnected(context)) {
      return;
    }
    PushLog.logDebug(PushService.LOG_TAG, "network connected");
    if (service.lifecycleHelper != null) {
      service.lifecycleHelper.flushEvents();
    }
    if (service.mode.equals(PushMode.Pull)) {
      service.schedulePull(0);
    }
  }
}
