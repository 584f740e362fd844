/*
 * Turns system Wi-Fi, supplicant and hotspot broadcasts into numeric events and passes them to
 * registered ConnectionListener objects, and answers queries about the current network. One shared
 * instance is built on first use with the application context, and its constructor registers a
 * WifiChangeReceiver. onReceive picks a dispatch method by action; each dispatch method reads
 * fresh state from WifiController's WifiManager and calls every listener, in registration order,
 * while holding the lock of the listener list. That list is created lazily by the first
 * addListener call, so events dispatched before then reach no one.
 */
package com.leo.wifi.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.leo.wifi.WMApplication;
import com.leo.wifi.toolbox.debug.DebugLog;
import com.leo.wifi.wificonsole.WifiController;
import com.leo.wifi.wificonsole.WifiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConnectionManager {
	private static final String TAG = "ConnectionManager";
	
	private static volatile ConnectionManager instance = null;
	/**
	 * Double-checked locking: the volatile field lets the fast path skip the lock once the
	 * instance exists, and the second null check inside the lock stops two threads from both
	 * constructing and registering receivers.
	 */
	public static ConnectionManager getInstance() {
		if (instance == null) {
			synchronized (ConnectionManager.class) {
				if (instance == null)
					instance = new ConnectionManager(WMApplication.getInstance());
			}
		}
		return instance;
	}
	
    public static enum ConnectionType {
        NONE, WIFI, MOBILE
    }
    
    public static interface ConnectionListener {
        void onWifiStateChanged(int event);
        void onConnectionChanged(int event, WifiInfo info);
        void onWifiApStateChanged(int event);
    }
    
	private Context context;
	private List<ConnectionListener> listeners;
	private WifiChangeReceiver receiver;
	
	/**
	 * Some registered actions, such as CONNECTIVITY_ACTION and
	 * SUPPLICANT_CONNECTION_CHANGE_ACTION, have no branch in onReceive, so they are only logged.
	 */
	public ConnectionManager(Context context) {
		DebugLog.trace();
		this.context = context;
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
		filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
		filter.addAction(WifiManager.ACTION_PICK_WIFI_NETWORK);
		filter.addAction("android.net.wifi.NETWORK_IDS_CHANGED");
		
		filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		
		filter.addAction("com.leo.wifi.notification.AP_DEVICE_CHANGED");
		
		receiver = new WifiChangeReceiver();
		this.context.registerReceiver(receiver, filter);
	}

	/**
	 * Duplicate listeners are ignored through the contains check, so one listener never gets an
	 * event twice.
	 */
	public void addListener(ConnectionListener listener) {
		if (listeners == null)
			listeners = Collections
					.synchronizedList(new ArrayList<ConnectionListener>());
		synchronized (listeners) {
			if (listeners != null && !listeners.contains(listener))
				listeners.add(listener);
		}
	}

	public void removeListener(ConnectionListener listener) {
		if (listeners != null) {
			synchronized (listeners) {
				if (listeners != null)
					listeners.remove(listener);
			}
		}
	}

	/**
	 * Event codes come from the state: DISCONNECTED gives 1003, CONNECTED 1002, OBTAINING_IPADDR
	 * 1001, and any other state 1000. Listeners receive the WifiInfo read at dispatch time, not
	 * data from the broadcast; if that info is null no one is told.
	 */
	private void dispatchConnectionChanged(DetailedState state) {
		WifiController wifiController = WifiController.getInstance();
		WifiManager wifiManager= wifiController.getWifiManager();
		WifiInfo connectionInfo = wifiManager.getConnectionInfo();
		if (connectionInfo == null)
			return;
		// 1000 is the generic event code passed to listeners
		int event = 1000;
		if (state == DetailedState.DISCONNECTED) {
			event = 1003;
		} else if (state == DetailedState.CONNECTED) {
			event = 1002;
		} else if (state == DetailedState.OBTAINING_IPADDR) {
			event = 1001;
		}		

		DebugLog.debug(TAG, "dispatchConnectionChangedEvent event = " + event + ",DetailedState = " + state 
				         + ",ssid = " + connectionInfo.getSSID() 
				         + ",[info = " + connectionInfo.toString());
		if (listeners != null) {
			synchronized (listeners) {
				if (listeners != null) {
					for (int i = 0; i < listeners.size(); i++) {
						ConnectionListener listener = listeners.get(i);
						if (listener != null)
							listener.onConnectionChanged(event, connectionInfo);
					}
				}
			}
		}
	}

	private void dispatchSupplicantChanged(int supplicantErrorCode, SupplicantState newState) {
		WifiManager wifiManager = WifiController.getInstance().getWifiManager();
		WifiInfo connectionInfo = wifiManager.getConnectionInfo();
		if (connectionInfo == null)
			return;
		
		SupplicantState supplicatState = connectionInfo.getSupplicantState();

		// An authentication error gives 1005 whatever the state. Otherwise a new DISCONNECTED
		// state gives 1004 unless WifiInfo still reports ASSOCIATING, in which case it stays 1000;
		// e.g. DISCONNECTED with WifiInfo at COMPLETED gives 1004.
		int event = 1000;
		if (supplicantErrorCode == WifiManager.ERROR_AUTHENTICATING) {
			event = 1005;
		} else {
			if (newState == SupplicantState.DISCONNECTED && supplicatState != SupplicantState.ASSOCIATING) {
				event = 1004;
			}
		}

		DebugLog.debug(TAG, "dispatchSupplicationChangedEvent event = " + event + ",supplicatState = " + newState 
				         + ",ssid = " + connectionInfo.getSSID() 
				         + ",[info = " + connectionInfo.toString());
		if (listeners != null) {
			synchronized (listeners) {
				if (listeners != null) {

					for (int i = 0; i < listeners.size(); i++) {
						ConnectionListener listener = listeners.get(i);
						if (listener != null)
							listener.onConnectionChanged(event, connectionInfo);
					}
				}
			}
		}

	}

	/**
	 * The event is the raw WifiManager state constant read now, such as WIFI_STATE_ENABLED, not
	 * the value carried by the broadcast.
	 */
	private void dispatchWifiStatusChanged() {
		WifiController wifiController = WifiController.getInstance();
		WifiManager wifiManager = wifiController.getWifiManager();
		int wifiState = wifiManager.getWifiState();
		DebugLog.debug(TAG, "dispatchWifiStatusChangedEvent,event= " + wifiState);
		if (listeners != null) {
			synchronized (listeners) {
				if (listeners != null) {
					for (int i = 0; i < listeners.size(); i++) {
						ConnectionListener listener = listeners.get(i);
						if (listener != null)
							listener.onWifiStateChanged(wifiState);
					}
				}
			}
		}
	}
	
	/**
	 * The event is the hotspot broadcast's EXTRA_WIFI_STATE value, or 1000 when that extra is
	 * missing or when the device-changed broadcast fired.
	 */
	private void dispatchWifiApStatusChanged(int event) {
		DebugLog.debug(TAG, "dispatchWifiApStatusChangedEvent,event= " + event);
		if (listeners != null) {
			synchronized (listeners) {
				if (listeners != null) {
					for (int i = 0; i < listeners.size(); i++) {
						ConnectionListener listener = listeners.get(i);
						if (listener != null)
							listener.onWifiApStateChanged(event);
					}
				}
			}
		}
	}

	public class WifiChangeReceiver extends BroadcastReceiver {
		private NetworkInfo.State state = NetworkInfo.State.UNKNOWN;

		@Override
		public void onReceive(Context context, Intent intent) {
			if (context == null || intent == null)
				return;
			String action = intent.getAction();
			DebugLog.debug(TAG,	"EventReceiver getAction = " + intent.toString());
			
			// Connection and supplicant events are forwarded only while Wi-Fi is enabled, and
			// connection changes only for networks of the Wi-Fi type.
			if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
				if (WifiUtils.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
					NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
					if (info.getType() == ConnectivityManager.TYPE_WIFI)
						dispatchConnectionChanged(info.getDetailedState());
				}
			} else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
				dispatchWifiStatusChanged();
			} else if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action)) {
				int event = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 1000);
				dispatchWifiApStatusChanged(event);
			} else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
				if (WifiUtils.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
					// Defaults to -1 so that a broadcast with no error extra never matches
					// ERROR_AUTHENTICATING.
					int supplicantErrorCode = intent.getIntExtra(
							WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
					SupplicantState supState = intent
							.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
					dispatchSupplicantChanged(supplicantErrorCode, supState);
				}
			}
			else if ("com.leo.wifi.notification.AP_DEVICE_CHANGED".equals(action)) {
				dispatchWifiApStatusChanged(1000);
			}
		}

	}
	
	/**
	 * Checks the Wi-Fi network itself, whether or not it is the active one.
	 */
	public boolean isWifiConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetworkInfo != null)
			return wifiNetworkInfo.isConnected();
        return false;
    }
	
    /**
	 * get the network type
	 */
	public ConnectionType getNetworkType() {
		ConnectionType netType = ConnectionType.NONE;
		ConnectivityManager connectivity = getConnectivityManager();
		if (null == connectivity) {
			DebugLog.error(TAG, "ConnectivityManager is not exsited!");
			return netType;
		}

		NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
		// The do-while(false) block lets break jump straight to the return when there is no active
		// network.
		do {
			if (null == networkInfo) {
				break;
			}
			// Unavailable or roaming networks count as NONE, and so do types other than mobile and
			// Wi-Fi.
			if (networkInfo.isAvailable() && !networkInfo.isRoaming()) {
				switch (networkInfo.getType()) {
				case ConnectivityManager.TYPE_MOBILE:
					netType = ConnectionType.MOBILE;
					break;
				case ConnectivityManager.TYPE_WIFI:
					netType = ConnectionType.WIFI;
					break;
				default:
					break;
				}
			}
		} while (false);
		return netType;
	}

	/**
	 * True only when getNetworkType finds an available, non-roaming mobile or Wi-Fi network.
	 */
	public boolean isNetworkAvailable() {
		boolean blRet = false;
		if (null == getConnectivityManager()) {
			DebugLog.error(TAG, "ConnectivityManager is not exsited!");
		} else {
			ConnectionType connType = getNetworkType();
			if (connType != ConnectionType.NONE)
				blRet = true;
		}
		return blRet;
	}
	
	/**
	 * Checks only the type of the active network, not whether it is connected.
	 */
	public boolean isWifiNetwork() {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI)
			return true;
		return false;
	}
	
	private ConnectivityManager getConnectivityManager() {
		if (null == context)
			return null;
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

}
