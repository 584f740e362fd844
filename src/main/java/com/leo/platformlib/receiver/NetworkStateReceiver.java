/*
 * Forwards connectivity-change broadcasts to the platform's static network listener as a single
 * connected or disconnected flag. Broadcasts that arrive before the platform has an application
 * context are dropped, and so are actions other than the connectivity action.
 */
package com.leo.platformlib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.leo.platformlib.LeoAdPlatform;
import com.leo.platformlib.business.NetworkChangeListener;
import com.leo.platformlib.tools.Debug;

public class NetworkStateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The platform context is set during initialization, so an early broadcast is logged and
		// ignored rather than passed on to a listener that may not be ready.
		if (LeoAdPlatform.getAppContext() == null) {
			Debug.d("", "Platform waiting for initialization, just return");
			return;
		}
		String action = intent.getAction();
		if (action != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// This may be null when no network is active, which is reported below as disconnected.
			NetworkInfo activeNetworkInfo = connMgr.getActiveNetworkInfo();
			NetworkChangeListener networkListener = LeoAdPlatform.networkListener;
			if (networkListener != null) {
				if (activeNetworkInfo != null) {
					// 连通性改变，传递当前的连通状态，false表示网络断开，true表示网络连通
					networkListener.onNetworkChanged(context, activeNetworkInfo.isAvailable());
				} else {
					// No active network at all counts as a lost connection.
					networkListener.onNetworkChanged(context, false);
				}
			}
		}
	}

}
