/*
 * Keeps a security status for the current Wi-Fi connection and posts it to SecurityCheckListeners
 * on the main thread. The singleton registers with ConnectionManager, SecurityChecker and
 * WifiPingManager, restores saved state if the connection matches the saved one, and runs a ping
 * check at a fixed 30-second delay while Wi-Fi is connected. Ping results set networkSafe,
 * SecurityChecker results set securityCheckStatus, and markSecurityCheckDone sets
 * hasDoSecurityCheck; getSecurityCheckStatus combines all three. State is saved with
 * PreferenceUtils together with the connection's start time and SSID.
 */
package com.leo.wifi.wificonsole;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.text.TextUtils;

import com.leo.wifi.WMApplication;
import com.leo.wifi.utils.ConnectionManager;
import com.leo.wifi.utils.PreferenceUtils;
import com.leo.wifi.utils.RequestManager;
import com.leo.wifi.toolbox.check.SecurityChecker;
import com.leo.wifi.toolbox.debug.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class WifiSecurityCheckManager implements SecurityChecker.ProcessListener,
		ConnectionManager.ConnectionListener, WifiPingManager.PingResultListener {
	private List<SecurityCheckListener> listeners;
	private static volatile WifiSecurityCheckManager instance;
	private boolean hasDoSecurityCheck;
	private ScheduledFuture scheduledCheck;
	private boolean networkSafe;
	/**
	 * 1000 is the value a reset writes; getSecurityCheckStatus treats it, together with
	 * hasDoSecurityCheck being false, as no check result.
	 */
	private int securityCheckStatus;
	private Context context;
	private int checkIntervalSeconds = 30;

	/**
	 * Listeners are registered before the saved state is restored, and the schedule starts
	 * immediately with zero initial delay.
	 */
	private WifiSecurityCheckManager(Context context) {
		this.context = context;

		// register network connection change listener
		ConnectionManager.getInstance().addListener(this);
		// register security check process listener
		SecurityChecker.getInstance().addListener(this);

		// register ping result listener
		WifiPingManager.getInstance().addListener(this);

		initSavedSecurityCheckStatus();
		scheduleCheckSecurity();
	}

	public static WifiSecurityCheckManager getInstance() {
		if (instance == null) {
			synchronized (WifiSecurityCheckManager.class) {
				if (instance == null) {
					instance = new WifiSecurityCheckManager(
							WMApplication.getInstance());
				}
			}
		}
		return instance;
	}

	/**
	 * The getters read saved preferences and return 0 or an empty string when nothing is stored.
	 */
	public static long getConnectSuccessStartTime() {
		return PreferenceUtils.getPreference(WMApplication.getInstance(),
				"wifi_connect_success_start_time", Long.valueOf(0L))
				.longValue();
	}

	public static String getConnectSuccessSsid() {
		return PreferenceUtils.getPreference(WMApplication.getInstance(),
				"wifi_connect_success_ssid", "");
	}

	public static long getLastConnectSuccessStartTime() {
		return PreferenceUtils.getPreference(WMApplication.getInstance(),
				"wifi_last_connect_success_start_time", Long.valueOf(0L))
				.longValue();
	}

	public static String getLastConnectSuccessSsid() {
		return PreferenceUtils.getPreference(WMApplication.getInstance(),
				"wifi_last_connect_success_ssid", "");
	}

	/**
	 * True only when Wi-Fi is connected, the saved start time is nonzero and equals the last saved
	 * one, and both saved SSIDs equal the live SSID. A start time of 0 gives false even when all
	 * SSIDs match.
	 */
	public static boolean isSameWifiConnection() {
		boolean bResult = false;
		if (ConnectionManager.getInstance().isWifiConnected()) { // 当前连接上WIFI
			String connectSuccessSsid = WifiUtils.getCurrentSsid();
			long thisConnectSuccessTime = getConnectSuccessStartTime();
			final String thisSavedConnectSuccessSsid = getConnectSuccessSsid();

			long lastConnectSuccessTime = getLastConnectSuccessStartTime();
			final String lastConnectedSsid = getLastConnectSuccessSsid();

			if ((thisConnectSuccessTime == lastConnectSuccessTime)
					&& thisConnectSuccessTime != 0
					&& TextUtils.equals(thisSavedConnectSuccessSsid,
							lastConnectedSsid)
					&& TextUtils.equals(thisSavedConnectSuccessSsid,
							connectSuccessSsid)) {
				bResult = true;
			}
		}

		DebugLog.log("WifiSecurityCheckManager", "isSameWifiConnection = "
				+ bResult);

		return bResult;
	}

	/**
	 * Copying the current connection's time and SSID to the last-connection keys marks the saved
	 * flags as belonging to this connection.
	 */
	public static void saveLastConnectSuccessStartTime() {
		PreferenceUtils.putPreference(WMApplication.getInstance(),
				"wifi_last_connect_success_start_time",
				Long.valueOf(getConnectSuccessStartTime()));
	}

	public static void saveLastConnectSuccessSsid() {
		PreferenceUtils.putPreference(WMApplication.getInstance(),
				"wifi_last_connect_success_ssid", getConnectSuccessSsid());
	}

	/**
	 * For the same connection, the saved flags are restored and the network is assumed safe.
	 * Otherwise the stored flags are overwritten with defaults, and resetSecurityCheck saves again
	 * through setSecurityCheckStatus, which records the current connection as last if Wi-Fi is
	 * connected.
	 */
	private void initSavedSecurityCheckStatus() {
		DebugLog.log("WifiSecurityCheckManager", "initSavedSecurityCheckStatus");

		if (isSameWifiConnection()) {
			hasDoSecurityCheck = PreferenceUtils.getPreference(context,
					"has_do_security_check", Boolean.valueOf(false))
					.booleanValue();
			securityCheckStatus = PreferenceUtils.getPreference(context,
					"wifi_last_security_check_status", Integer.valueOf(1000))
					.intValue();
			DebugLog.log("WifiSecurityCheckManager",
					"lastHasDoSecurityCheck = " + hasDoSecurityCheck
							+ ", lastWifiSecurityCheckStatus = "
							+ securityCheckStatus);
			networkSafe = true;
		} else {
			PreferenceUtils.putPreference(context, "has_do_security_check",
					Boolean.valueOf(false));
			PreferenceUtils.putPreference(context,
					"wifi_last_security_check_status",
					Integer.valueOf(1000));

			this.resetSecurityCheck();
		}
	}

	/**
	 * Saves nothing when Wi-Fi is disconnected; the connection identity is written alongside the
	 * flags so a later initSavedSecurityCheckStatus can tell whether they apply.
	 */
	private void saveSecurityCheckStatus() {
		if (ConnectionManager.getInstance().isWifiConnected()) {
			DebugLog.log("WifiSecurityCheckManager",
					"saveSecurityCheckStatus, mHasDoSecurityCheck = "
							+ hasDoSecurityCheck
							+ ", mCurrentWifiSecurityCheckStatus = "
							+ securityCheckStatus);

			saveLastConnectSuccessStartTime();
			saveLastConnectSuccessSsid();

			PreferenceUtils.putPreference(context, "has_do_security_check",
					Boolean.valueOf(hasDoSecurityCheck));
			PreferenceUtils.putPreference(context,
					"wifi_last_security_check_status",
					Integer.valueOf(securityCheckStatus));
		}
	}

	/**
	 * Leaves getSecurityCheckStatus returning 1002 and notifies no one.
	 */
	private void resetSecurityCheck() {
		DebugLog.log("WifiSecurityCheckManager", "reset");
		
		setSecurityCheckStatus(1000);
		networkSafe = true;
		hasDoSecurityCheck = false;
	}

	private void scheduleCheckSecurity() {
		DebugLog.log("WifiSecurityCheckManager", "scheduleCheckSecurity");

		// With a fixed delay, each run starts 30 seconds after the previous run ends; startPing
		// itself ignores calls while a round is running.
		scheduledCheck = RequestManager.getExecutor().scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				if (ConnectionManager.getInstance().isWifiConnected()) {
					startPingCheck();
				}
			}
		}, 0L, checkIntervalSeconds, TimeUnit.SECONDS);
	}

	public void markSecurityCheckDone() {
		DebugLog.log("WifiSecurityCheckManager", "hasDoSecurityCheck");

		// Listeners are notified, then the flag is saved for this connection.
		hasDoSecurityCheck = true;
		notifySecurityCheckStatus();
		saveSecurityCheckStatus();
	}

	private void startPingCheck() {
		DebugLog.log("WifiSecurityCheckManager", "checkPingResult");

		WifiPingManager.getInstance().startPing();
	}

	@Override
	public void onConnectionChanged(int event, WifiInfo param) {
		DebugLog.log("WifiSecurityCheckManager", "onConnectionStatusChanged event = " + event);
		
		// Event 1002 starts a ping round at once, 1003 resets the state, and other events do
		// nothing.
		switch (event) {
		case 1002:
			startPingCheck();
			break;
		case 1003:
			resetSecurityCheck();
		}
	}

	@Override
	public void onWifiStateChanged(int state) {
	}

	@Override
	public void onWifiApStateChanged(int state) {
	}

	@Override
	public void onProcess(int checkType, int result, int secState) {
		DebugLog.log("WifiSecurityCheckManager", "onProcess result = " + result);
		
		// Result 0 marks the network safe. Result 1 marks it unsafe with status 1003; otherwise
		// the status is 1005 when the current AP's sec_level is 1, and 1001 in all remaining
		// cases. Each status change is saved.
		if (result == 0) {
			networkSafe = true;
		}

		ApConnection connection = WifiController.getInstance()
				.getCurrentAp();

		if(result == 1) {	//UnSafe
			networkSafe = false;
			setSecurityCheckStatus(1003);
		} else if(connection != null && connection.apInfo != null && connection.apInfo.sec_level == 1) {
			setSecurityCheckStatus(1005);
		} else {
			setSecurityCheckStatus(1001);
		}
		
		notifySecurityCheckStatus();
	}

	@Override
	public void onPingResult(boolean result) {
		// Called on the main thread by WifiPingManager; a failed reachability check makes the
		// status 1003 once any check result exists.
		networkSafe = result;
		notifySecurityCheckStatus();
	}

	/**
	 * The status is read when the posted runnable runs, not when it is posted.
	 */
	private void notifySecurityCheckStatus() {
		WMApplication.getInstance().postToMainThread(new Runnable() {
			@Override
			public void run() {
				DebugLog.log("WifiSecurityCheckManager",
						"notifyWifiSecurityCheckStatus status = " + getSecurityCheckStatus());

				if (listeners != null && listeners.size() > 0) {
					Iterator<SecurityCheckListener> iterator = listeners
							.iterator();

					while (iterator.hasNext()) {
						SecurityCheckListener l = (SecurityCheckListener) iterator.next();
						l.onSecurityCheckStatus(getSecurityCheckStatus());
					}
				}
			}
		});
	}

	private void setSecurityCheckStatus(int status) {
		this.securityCheckStatus = status;
		saveSecurityCheckStatus();
	}

	/**
	 * Examples: status 1000 and no check done gives 1002 whatever networkSafe is; an unsafe
	 * network with status 1001 gives 1003; a safe network, status 1005 and the check done gives
	 * 1005; a safe network with status 1001 but the check not done gives 1002.
	 */
	public int getSecurityCheckStatus() {
		int status = 1002;

		if(securityCheckStatus != 1000 || hasDoSecurityCheck) { //Security check done
			if(!networkSafe) {	//UnSafe
				status = 1003;
			} else if (hasDoSecurityCheck){
				status = securityCheckStatus;
			}
		}
		
		return status;
	}

	/**
	 * Creates a synchronized list on first use and ignores listeners already registered.
	 */
	public void registerListener(SecurityCheckListener l) {
		DebugLog.log("WifiSecurityCheckManager", "registerListener");
		
		if (listeners == null) {
			listeners = Collections .synchronizedList(new ArrayList<SecurityCheckListener>());
		}

		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}

	public void unRegisterListener(SecurityCheckListener l) {
		DebugLog.log("WifiSecurityCheckManager", "unRegisterListener");
		
		if (listeners != null) {
			listeners.remove(l);
		}
	}

	public static abstract interface SecurityCheckListener {
		public abstract void onSecurityCheckStatus(int result);
	}

}
