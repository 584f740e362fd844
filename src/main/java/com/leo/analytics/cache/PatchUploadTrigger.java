/*
 * Sets up both upload triggers when constructed. It registers a ConnectivityReceiver for
 * connectivity changes and for a package-specific action, then schedules a repeating wakeup alarm
 * that broadcasts that action every upload interval. The receiver reads this object's analytics
 * and listener fields to turn either broadcast into a TriggerListener callback.
 */
package com.leo.analytics.cache;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.leo.analytics.Tracker;

/**
 * Manage alarm and network receiver to trigger uploading.
 * 
 */
public final class PatchUploadTrigger {
	Tracker analytics;
	TriggerListener listener;
	private String intentAction = "";
	private BroadcastReceiver receiver;

	protected PatchUploadTrigger(Tracker tracker, TriggerListener listener) {
		this.analytics = tracker;
		this.listener = listener;
		// Add action filter that could listen both wifi and alarm.
		this.intentAction = this.analytics.getContext().getPackageName()
				+ ".leo.analytics.cachedeventhandler";
		this.receiver = new ConnectivityReceiver(this, this.intentAction);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.addAction(this.intentAction);
		this.analytics.getContext().registerReceiver(receiver, intentFilter);

		// Set up the alarm that repeats every intervalSeconds, aligned to
		// the interval boundary.
		int intervalSeconds = this.analytics.getEventGenerator()
				.getUploadInterval();
		// Example: 14400 s gives 14,400,000 ms; if now mod that is 4,000,000, the first alarm
		// fires 10,400,000 ms from now, on a multiple of the interval since the epoch. The
		// interval must be positive because it is used as a divisor.
		long nextTriggleTime = intervalSeconds
				* 1000
				- (System.currentTimeMillis() % (intervalSeconds * 1000));

		Tracker.logDebug("PatchUploadTrigger", "periodInSecond = "
				+ intervalSeconds + " sec ; nextTriggleTime = "
				+ nextTriggleTime + " mills");

		Intent intent = new Intent(this.intentAction);
		// FLAG_UPDATE_CURRENT reuses a matching pending intent instead of creating a second one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				this.analytics.getContext(), 111, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		AlarmManager alarmManager = (AlarmManager) this.analytics.getContext()
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, nextTriggleTime
				+ System.currentTimeMillis(), intervalSeconds * 1000,
				pendingIntent);
	}
}
