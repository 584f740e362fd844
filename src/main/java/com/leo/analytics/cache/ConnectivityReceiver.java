/*
 * Turns two broadcasts into TriggerListener callbacks for the upload trigger: a connectivity
 * change whose active network is wifi calls onWifiConnected, and the trigger's own alarm action
 * calls onUploadAction.
 */
package com.leo.analytics.cache;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.leo.analytics.Tracker;

final class ConnectivityReceiver extends BroadcastReceiver {
	private PatchUploadTrigger owner;
	private String action = "";

	protected ConnectivityReceiver(PatchUploadTrigger owner, String intentAction) {
		this.owner = owner;
		this.action = intentAction;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String intentAction = intent.getAction();
		// Connectivity changes are checked first; any other action is compared with the alarm
		// action, and actions matching neither are ignored.
		if (intentAction
				.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			try {
				ConnectivityManager manager = (ConnectivityManager) this.owner.analytics
						.getContext().getSystemService(
								Context.CONNECTIVITY_SERVICE);

				NetworkInfo activeNetInfo = manager.getActiveNetworkInfo();
				// Type 1 is ConnectivityManager.TYPE_WIFI; with no active network, or any other
				// type, nothing is called.
				if ((activeNetInfo != null)
						&& (activeNetInfo.getType() == 1)) {
					Tracker.logDebug("PatchUploadTrigger", "Receive Wifi ON");
					// The listener is read from the owner on each broadcast and may be null, in
					// which case the event is dropped.
					if (this.owner.listener != null) {
						this.owner.listener.onWifiConnected();
					}
				}
			} catch (Exception e) {
				// Any exception while reading network state is logged here and not rethrown.
				Tracker.logError("PatchUploadTrigger",
						"Exception in mNetworkReceiver");
			}
		} else if (intentAction.equals(this.action)) {
			Tracker.logDebug("PatchUploadTrigger", "receive action = "
					+ intentAction);
			if (this.owner.listener != null) {
				this.owner.listener.onUploadAction();
			}
		}
	}
}
