/*
 * Derives app sessions from the stored last-show and last-hide times. Each check decides whether
 * the previous session has ended, builds a launch event for it through the data center, queues it
 * with the event sender and resets the show time to now. recordHide stores the hide time that the
 * next check compares against.
 */
package com.leo.analytics.cache;

import com.leo.analytics.Tracker;
import com.leo.analytics.util.FileUtil;

public final class LaunchChecker {

	private static LaunchChecker instance = null;
	private Tracker analytics;
	/**
	 * Gap in milliseconds after the last show or hide beyond which a check ends the previous
	 * session.
	 */
	private long checkIntervalMillis;

	/**
	 * The tracker is used only on the first call; later calls return the existing instance
	 * whatever they pass.
	 */
	public static LaunchChecker getInstance(Tracker tracker) {
		if (instance == null) {
			instance = new LaunchChecker(tracker);
		}
		return instance;
	}

	private LaunchChecker(Tracker tracker) {
		long startMillis = System.currentTimeMillis();
		this.analytics = tracker;
		this.checkIntervalMillis = 30000L;
		Tracker.logVerbose("INIT_TIME", "LaunchChecker ms cost = "
				+ (System.currentTimeMillis() - startMillis));
	}

	private void recordSession(long start, long duration) {
		String str = this.analytics.getDataCenter().buildLaunchEvent(start,
				duration);
		// A null or empty event string from the data center queues nothing.
		if ((str == null) || (str.length() == 0)) {
			return;
		}
		this.analytics.getEventSender().addEvent(1, str,
				FileUtil.getEpochDay());
	}

	public final void check() {
		long lastShowTime = this.analytics.getConfiguration()
				.getLastShow();
		long lastHideTime = this.analytics.getConfiguration()
				.getLastHide();
		long milliseconds = System.currentTimeMillis();
		Tracker.logVerbose("LaunchChecker", "lastShow=" + lastShowTime
				+ "; lastHide=" + lastHideTime + "; now=" + milliseconds);
		if ((lastShowTime == 0L) && (lastHideTime == 0L)) { // start for first
															// time
			this.analytics.getConfiguration().setLastShow(
					milliseconds);
		} else if (lastShowTime > lastHideTime) { // has not hide
			// Shown and not hidden since: a gap over 30 s records a session with duration 0
			// starting at the show time.
			if (milliseconds - lastShowTime > this.checkIntervalMillis) {
				recordSession(lastShowTime, 0L);
				this.analytics.getConfiguration().setLastShow(
						milliseconds);
			}
		} else { // onHide and restart
			// Example: show 1000, hide 5000, now 40000; 40000 - 5000 = 35000 > 30000, so a session
			// starting at 1000 lasting 4000 ms is recorded and show becomes 40000.
			if (milliseconds - lastHideTime > this.checkIntervalMillis) {
				recordSession(lastShowTime, lastHideTime - lastShowTime);
				this.analytics.getConfiguration().setLastShow(
						milliseconds);
			}
		}

	}

	public final void recordHide() {
		this.analytics.getConfiguration()
				.setLastHide(System.currentTimeMillis());
	}

}
