package com.leo.platformlib.business;

import android.content.Context;

/** Told by NetworkStateReceiver when connectivity changes. */
public interface NetworkChangeListener {
    void onNetworkChanged(Context context, boolean isOnline);
}
