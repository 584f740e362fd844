/*
 * Handles the reply to the config request: on success it stores the request's start second as the
 * last config check and passes the body to the configuration to apply; a failure only logs.
 */
package com.leo.analytics.cache;

import com.leo.analytics.Tracker;
import com.leo.analytics.callback.UploadCallback;

final class ConfigResponseHandler extends UploadCallback {
	private ConfigRequestTask task;
	private final long startTime;
	
	ConfigResponseHandler(ConfigRequestTask task, long startTime) {
		this.task = task;
		this.startTime = startTime;
	}
	
	@Override
	public final void onFailure(int code,
			String response) {
		Tracker.logDebug("SDKConfiguration",
				"REQFailed!!!-----" + response);
	}

	@Override
	public final void onSuccess(String response) {
		Tracker.logDebug("SDKConfiguration",
				"REQSuccessed!!!-----" + response);
		// The time is stored only on success, so after a failure the last check stays old and the
		// next SdkConfiguration construction sends the request again.
		this.task.config.analytics
				.getConfiguration().setLastCheckConfig(this.startTime);
		this.task.config.applyServerResponse(response);
	}
}
