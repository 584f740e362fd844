/*
 * Background job that posts the prepared config request and hands the reply to a response handler
 * carrying this task's configuration and the request's start time in seconds.
 */
package com.leo.analytics.cache;

import com.leo.analytics.Tracker;
import com.leo.analytics.update2.ListUpdateItem;

final class ConfigRequestTask implements Runnable {
	private final ListUpdateItem request;
	private final long startTime;
	SdkConfiguration config;

	ConfigRequestTask(SdkConfiguration config, ListUpdateItem req,
			long start) {
		this.config = config;
		this.request = req;
		this.startTime = start;
	}
	
	@Override
	public final void run() {
		Tracker.sendPostRequest(this.request, new ConfigResponseHandler(this,
				this.startTime), null);
	}
}
