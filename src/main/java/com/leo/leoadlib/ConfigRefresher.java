/*
 * Decides whether a config refresh is due and, if so, runs a RefreshTask on this object's own
 * thread pool. fillParams gathers the advertising id and CPU info into the shared params map and
 * then fires the given completion callback. The appId, context, prefs and params fields are
 * package-visible so other classes in this package can read them.
 */
package com.leo.leoadlib;

import android.content.Context;

import com.leo.leoadlib.util.DeviceInfo;
import com.leo.leoadlib.util.Prefs;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ConfigRefresher {
	String appId;
	Context context;
	private boolean needsRefresh;
	LinkedBlockingQueue taskQueue = new LinkedBlockingQueue();
	
	private ThreadPoolExecutor executor;
	Prefs prefs;
	/**
	 * A TreeMap keeps keys sorted, and each fillParams call overwrites the same two keys.
	 */
	Map params = new TreeMap();
	
	public ConfigRefresher(Context context, String appId) {
		this.appId = appId;
		this.context = context;
		
		executor = new ThreadPoolExecutor(2, 8,
				1L, TimeUnit.SECONDS, taskQueue);
		
		prefs = Prefs.get(context);
	}
	
	final void fillParams(Context context, CompletionCallback complete) {
		params.put("advertising_Id",
				DeviceInfo.fetchAdvertisingId(context));
		params.put("cpu", DeviceInfo.getCpuInfo());
		if (complete != null) {
			complete.onComplete();
		}
	}
	
	public void refreshIfDue() {
		long passed = System.currentTimeMillis() - prefs.getLastRefreshTime();
		int ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;

		// refresh at most once a day
		needsRefresh = ONE_DAY_MILLIS <= passed;

		if (needsRefresh) {
			executor.execute(new RefreshTask(this));
		}
	}
	
}
