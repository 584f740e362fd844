/*
 * Relays domain probe results into the configuration: a picked domain becomes the best domain,
 * which also stores today as the last domain check, while finding none only logs.
 */
package com.leo.analytics.cache;

import com.leo.analytics.Tracker;

final class ConfigDomainListener implements DomainListener {

	private SdkConfiguration config;

	ConfigDomainListener(SdkConfiguration config) {
		this.config = config;
	}

	@Override
	public final void onNoDomainFound() {
		Tracker.logVerbose("SDKConfiguration",
				"check domain failed, do nothing");
	}

	@Override
	public final void onDomainPicked(String domain) {
		this.config.setBestDomain(domain);
	}
}
