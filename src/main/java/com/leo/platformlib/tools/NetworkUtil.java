/*
 * Reports whether any known network is in the connected state.
 */
package com.leo.platformlib.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
	/**
	 * Returns true as soon as one network is connected, and false for a null context, a missing
	 * manager, no networks, or a missing permission.
	 */
	public static boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = null;
			NetworkInfo[] mNetworkInfo = null;
			try {
				mConnectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (mConnectivityManager != null) {
					mNetworkInfo = mConnectivityManager.getAllNetworkInfo();
					if (mNetworkInfo != null) {
						for (NetworkInfo element : mNetworkInfo) {
							if ((element != null)
									&& (element.getState() == NetworkInfo.State.CONNECTED)) {
								return true;
							}
						}
					}
				}
			} catch (SecurityException e) {
				Debug.e("", "error when get network info:" + e.getMessage());
			}
		}
		return false;
	}

}
