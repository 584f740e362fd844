/*
 * Receives each pull result on the main thread and decides the service's next step. A failed or
 * unparseable result retries every 10 s up to five times, then waits a full pullInterval. A parsed
 * result first updates the persisted pull interval and stat switch. Messages are handed to
 * PushHandler and another pull is scheduled. No messages plus a push URL switch the service to
 * Push mode, cancel pending pulls, ensure a client id and call connect(5). Otherwise the next pull
 * waits pullInterval.
 */
package com.leo.push;

import android.text.TextUtils;

import com.leo.push.util.PushLog;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * when get pull request back from server side 
 * 
 */
final class ScheduleDataListener implements DirectiveCallback {
  final PushService service;

  ScheduleDataListener(PushService service2) {
    service = service2;
  }

  @Override
  public final void onScheduleDataFinish(String result, boolean success) {
    CloudPushHelper.assertMainThread();
    // A result that arrives after onDestroy is ignored, so it cannot reschedule pulls or start a
    // connection.
    if (service.stopped) {
      return;
    }
    PushLog.logDebug(PushService.LOG_TAG, "getScheduleDataFinish success=" + success);

    PushLog.logDebug(PushService.LOG_TAG, "getScheduleDataFinish runs on " + Thread.currentThread().getName());
    JSONObject json = null;
    try {
      if (success) {
        // success false leaves json null, handled the same way as bad JSON.
        json = new JSONObject(result);
      }
    } catch (JSONException e) {
      PushLog.logError(PushService.LOG_TAG, "OnGetScheduledataTaskListener", e);
    }

    if (json == null) {
      // With retryCount 0 to 4 a quick retry follows, so the first five failures retry after 10 s.
      // The sixth consecutive failure (count 5) resets the count and waits pullInterval.
      if (service.retryCount < 5) {
        PushLog.logDebug(PushService.LOG_TAG, "pull failed retry next");
        service.schedulePull(PENDING_PULL_INTERVAL);
        service.retryCount++;
      } else {
        PushLog.logDebug(PushService.LOG_TAG, "pull failed max retry count, wait next interval");
        CloudPushHelper.assertMainThread();
        service.retryCount = 0;
        service.schedulePull(service.pullInterval);
      }

    } else {
      service.lastPullTime = System.currentTimeMillis();
      CloudPushHelper.assertMainThread();
      service.retryCount = 0;

      ArrayList<JSONObject> msgs = DirectiveClient.getMsgArrayFromResult(json);
      long newPullInterval = DirectiveClient.getPullIntervalFromResult(json);
      int newStatSwitch = DirectiveClient.getStatSwitchFromResult(json);

      CloudPushHelper.assertMainThread();
      // Server values are stored only when they change, and onCreate reads them back after a
      // restart.
      if (service.pullInterval != newPullInterval) {
        service.prefs.edit().putLong(PushService.PREF_KEY_PULL_INTERVAL, newPullInterval).apply();
        service.pullInterval = newPullInterval;
      }
      
      CloudPushHelper.assertMainThread();
      if (service.statSwitch != newStatSwitch) {
        service.prefs.edit().putInt(PushService.PREF_KEY_STAT_SWITCH, newStatSwitch).apply();
        service.statSwitch = newStatSwitch;
      }

      // While results carry messages the service stays in pull mode, and the next pull is armed
      // before the messages are dispatched.
      if (msgs != null && msgs.size() != 0) {
        PushLog.logDebug(PushService.LOG_TAG, "pull result got message, wait next interval");
        service.schedulePull(service.pullInterval);
        if (service.messageHandler != null) {
          int i = 0;
          while (i < msgs.size()) {
            service.messageHandler.handlePullMessage(msgs.get(i));
            i = i + 1;
          }
        }
      } else {
        // mqttHost is overwritten even when the result holds no URL.
        service.mqttHost = DirectiveClient.getPushUrlFromResult(json);

        if (!TextUtils.isEmpty(service.mqttHost)) {
          PushLog.logDebug(PushService.LOG_TAG, "pull result has mqtt host and no message, enter push mode");
          CloudPushHelper.assertMainThread();
          // Already in Push means no new connection, and no pull is scheduled on this path either.
          if (service.mode.equals(PushMode.Push)) {
            PushLog.logDebug(PushService.LOG_TAG, "already in push mode , do nothing");
          } else {
            service.mode = PushMode.Push;

            // Polling stops here; it resumes only through fallbackToPull once connect attempts run
            // out.
            if (service.pendingPull != null) {
              service.handler.removeCallbacks(service.pendingPull);
              service.pendingPull = null;
            }
            PushLog.logDebug(PushService.LOG_TAG, "startMQT, host=" + service.mqttHost);
            if (service.mqttClient != null) {
              PushLog.logDebug(PushService.LOG_TAG, "nothing to do for mqtt client already here");
            } else {
              // These two stored values are only logged on this path.
              long reconnectInterval = service.prefs.getLong(PushService.PREF_KEY_MQTT_RECONNECT_INTERVAL, 0);
              long lastLostConnectionTime = service.prefs.getLong(PushService.PREF_KEY_MQTT_LOST_CONNECTION_TIME, 0);
                PushLog.logDebug(PushService.LOG_TAG,
                    "cur time = " + System.currentTimeMillis()
                        + "      lastLostConnectionTime = " + lastLostConnectionTime
                        + "     reconnectInterval = " + reconnectInterval);
                if (service.clientId == null) {
                  String clientId = service.prefs.getString(PushService.PREF_KEY_CLIENT_ID, null);
                  // A client id over 23 characters, the MQTT 3.1 limit, is regenerated.
                  if (clientId == null || clientId.length() > CLIENT_ID_MAX_LEN) {
                    Random random = new Random();
                    // The id joins requestTopic, a random 0 to 999 and the current millis, then
                    // keeps the last 23 characters so the time-based tail survives. For example, a
                    // 20-character topic plus "123" plus a 13-digit time is 36 characters, cut to
                    // its last 23.
                    clientId = service.requestTopic + random.nextInt(1000) + System.currentTimeMillis();
                    int clientIdLength = clientId.length();
                    if (clientIdLength > CLIENT_ID_MAX_LEN) {
                      clientId = clientId.substring(clientIdLength - CLIENT_ID_MAX_LEN);
                    }
                    // commit writes synchronously, so the id is stored before the connection
                    // starts.
                    service.prefs.edit().putString(PushService.PREF_KEY_CLIENT_ID, clientId).commit();

                  }
                  service.clientId = clientId;
                }
                // Five attempts, 10 s apart, before falling back to pull.
                service.connect(5);
              }
          }
          
        } else {
          PushLog.logDebug(PushService.LOG_TAG,
              "pull result without message, wait next interval : " + service.pullInterval);
          service.schedulePull(service.pullInterval);
        }
      }
    }
  }

  /**
   * Delay in ms before a quick retry after a failed pull.
   */
  private static final int PENDING_PULL_INTERVAL = 10000;
  private static final int CLIENT_ID_MAX_LEN = 23;
}
