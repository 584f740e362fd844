/*
 * Checks internet reachability in two stages and reports one boolean to registered
 * PingResultListeners. startPing runs a shell ping to each host in parallel on AppExecutor; the
 * first success, the failure of every host, or a 4-second timeout ends that stage through a
 * message to a Handler on the main looper. If ping does not succeed, the handler starts an HTTP
 * stage against each URL, which ends the same way with a 6-second timeout. The pingDone and
 * httpDone flags block a new round while either stage runs and make late worker results drop out.
 */
package com.leo.wifi.wificonsole;

import android.os.Handler;
import android.os.Message;

import com.leo.wifi.WMApplication;
import com.leo.wifi.toolbox.AppExecutor;
import com.leo.wifi.toolbox.debug.DebugLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class WifiPingManager {
	
	/**
	 * Each host gets its own ping task, and the ping stage fails only when the failure count
	 * reaches this array's length.
	 */
	String[] hosts = { "www.google.com", 
				"www.apple.com",
				"www.bing.com", 
				"www.microsoft.com" 
				};
	
	/**
	 * Probed only when the ping stage fails or times out; urls.length is the failure count that
	 * ends the HTTP stage.
	 */
	String[] urls = { 	"http://www.google.com",
						"http://www.apple.com", 
						"http://www.bing.com",
						"http://www.microsoft.com"	};

	private static volatile WifiPingManager instance;
	
	private boolean pingResult = false;
	/**
	 * Both done flags start true so the first startPing call is allowed through.
	 */
	private boolean pingDone = true;
	private boolean httpDone = true;
	private int pingFailCount = 0;
	private int httpFailCount = 0;
	
	/**
	 * Records the running ping processes so that finishPing or the timeout can destroy ones still
	 * waiting on their deadline.
	 */
	private List<Process> pingProcesses = new ArrayList<Process>();
	/**
	 * Static monitor shared by addListener, removeListener and notifyPingResult to guard the
	 * listeners list.
	 */
	private static final Object lock = new Object();
	private List<PingResultListener> listeners;
	
	private WifiPingManager() {
	}

	/**
	 * Double-checked locking; the volatile field makes the constructed instance visible to other
	 * threads.
	 */
	public static WifiPingManager getInstance() {
		if (instance == null) {
			synchronized (WifiPingManager.class) {
				if (instance == null) {
					instance = new WifiPingManager();
				}
			}
		}
		return instance;
	}

	private void setPingResult(boolean result) {
		this.pingResult = result;
	}

	private boolean getPingResult() {
		return pingResult;
	}
	
	private boolean isPingDone() {
		return pingDone;
	}
	
	private boolean isHttpDone() {
		return httpDone;
	}
	
	/**
	 * Runs on the main thread from the handler and reads pingResult once for each listener.
	 */
	private void notifyPingResult() {
		synchronized (lock) {
			DebugLog.log("WifiPingManager", "notifyPingResult result = " + getPingResult());

			if (listeners != null && listeners.size() > 0) {
				for (int i = 0; i < listeners.size(); i++) {
					PingResultListener listener = listeners.get(i);
					if (listener != null) {
						listener.onPingResult(getPingResult());
					}
				}
			}
		}
	}

	/**
	 * Returns without effect while either stage is running, so the 30-second scheduler and
	 * connection events cannot overlap rounds.
	 */
	public synchronized void startPing() {
		if (!isPingDone() || !isHttpDone()) {
			return ;
		}
		
		pingDone = false;
		httpDone = true;
		setPingResult(false);
		pingFailCount = 0;
		httpFailCount = 0;
		
		// The timeout is posted before any worker starts so finishPing can cancel it, and a stale
		// timeout from an earlier round is removed first.
		handler.removeMessages(MSG_PING_TIMEOUT);
		Message msg = handler.obtainMessage(MSG_PING_TIMEOUT);
		handler.sendMessageDelayed(msg, 4 * 1000);
		
		for (int i = 0; i < hosts.length; i++) {
			pingHostAsync(hosts[i]);
		}
	}
	
	private void pingHostAsync(final String host) {
		AppExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// A task that starts after the round has already ended skips launching a process.
				if (isPingDone()) {
					DebugLog.logError("WifiPingManager", "pingHostAsync should NEVER be here!!!!, host = " + host);

					return;
				}
				boolean bResult = pingHost(host);
				onPingHostResult(bResult, host);
			}
		});
	}

	/**
	 * Synchronized so that counting failures and finishing are atomic across worker threads. With
	 * 4 hosts, one success ends the round at once; four failures bring pingFailCount to 4 and end
	 * it as failed; any later result sees pingDone and returns.
	 */
	private synchronized void onPingHostResult(boolean result, String host) {
		DebugLog.log("WifiPingManager", "pingHostResult, host = " + host + ", result = " + result);
		DebugLog.trace();

		if (isPingDone()) {
			DebugLog.logError("WifiPingManager", "pingHostResult should NEVER be here!!!!");

			return;
		}

		if (result) {
			finishPing(true);
		} else {
			pingFailCount++;

			if (hosts.length == pingFailCount) {
				finishPing(false);
			}
		}
	}

	private void finishPing(boolean result) {
		DebugLog.trace();

		// pingDone is set before the processes are destroyed, so workers whose waitFor returns
		// because of the kill report into a finished round and are ignored.
		pingDone = true;

		destroyPingProcesses();
		
		handler.removeMessages(MSG_PING_TIMEOUT);
		Message msg = null;
		if (result) {
			msg = handler.obtainMessage(MSG_PING_COMPLETE_SUCCESS);
		} else {
			msg = handler.obtainMessage(MSG_PING_COMPLETE_FAILED);
		}
		handler.sendMessage(msg);
		
		DebugLog.traceEnd();
	}

	private boolean pingHost(String host) {
		DebugLog.trace();
		DebugLog.log("WifiPingManager", "start ping host : " + host);

		Process p = null;
		boolean bResult = false;
		// 99 remains as the logged status when exec or waitFor throws, and the result is then
		// false.
		int status = 99;
		long startTime = System.currentTimeMillis();
		try {
			// Sends 2 echo requests with a 4-second deadline; exit status 0 counts as reachable.
			p = Runtime.getRuntime().exec("/system/bin/ping -c 2 -w 4 " + host);
			
			// Guarded by the same string literal that destroyPingProcesses uses when it clears the
			// list.
			synchronized ("LOCK_PING_PROCESS") {
				pingProcesses.add(p);
			}
			
			status = p.waitFor();
			DebugLog.log("WifiPingManager", "ping status = " + status);

			if (status == 0) {
				bResult = true;
			} else {
				bResult = false;
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		long endTime = System.currentTimeMillis();

		DebugLog.log("WifiPingManager", host + " time cost : " + (endTime - startTime) + " , status is : " + status);

		return bResult;
	}

	/**
	 * Called from finishPing on a worker thread and from the timeout case on the main thread;
	 * exceptions are printed and swallowed.
	 */
	private void destroyPingProcesses() {
		DebugLog.traceBegin();

		try {
			if (pingProcesses.size() > 0) {
				for (int i = 0; i < pingProcesses.size(); i++) {
					pingProcesses.get(i).destroy();
				}
				
				synchronized ("LOCK_PING_PROCESS") {
					pingProcesses.clear();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		DebugLog.traceEnd();
	}

	private void startHttpDetect() {
		// httpDone is cleared before the tasks are queued, otherwise each task would see a
		// finished stage and return.
		httpDone = false;
		handler.removeMessages(MSG_HTTP_CONNECT_TIMEOUT);
		Message msg = handler.obtainMessage(MSG_HTTP_CONNECT_TIMEOUT);
		handler.sendMessageDelayed(msg, 6 * 1000);
		
		for (int i = 0; i < urls.length; i++) {
			httpConnectDetectAsync(urls[i]);
		}
	}

	private void httpConnectDetectAsync(final String url) {
		AppExecutor.executeNetwork(new Runnable() {
			@Override
			public void run() {
				if (isHttpDone()) {
					DebugLog.logError("WifiPingManager", "httpConnectDetect should NEVER be here!!!!, url = " + url);
					
					return;
				}
				boolean bResult = isHttpConnectOK(url);
				onHttpConnectResult(bResult, url);
			}
		});
	}

	/**
	 * Only a 200 response counts as success; any other code or any exception, including a connect
	 * or read timeout of 2.5 seconds, yields false.
	 */
	private boolean isHttpConnectOK(String url) {
		
		DebugLog.log("WifiPingManager", "isHttpConnectOK, connectUrl = " + url);

		HttpURLConnection connect;
		boolean bResult = false;
		
		try {
			connect = (HttpURLConnection) new URL(url).openConnection();
			connect.setConnectTimeout(2500);
			connect.setReadTimeout(2500);
			connect.connect();
			int responseCode = connect.getResponseCode();
			
			if (responseCode == 200) {
				bResult = true;
			}
			
			connect.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bResult;
	}
	
	/**
	 * Mirrors onPingHostResult: the first success wins, and all URLs failing ends the stage as
	 * failed.
	 */
	private synchronized void onHttpConnectResult(boolean result, String url) {
		DebugLog.log("WifiPingManager", "httpConnectResult, result = " + result + ", url = " + url);
		DebugLog.trace();
		
		if (isHttpDone()) {
			DebugLog.logError("WifiPingManager", "httpConnectResult should NEVER be here!!!!");
			return;
		}
		
		if (result) {
			finishHttpDetect(true);
		} else {
			httpFailCount++;

			if (urls.length == httpFailCount) {
				finishHttpDetect(false);
			}
		}
	}

	private synchronized void finishHttpDetect(boolean result) {
		DebugLog.traceBegin();
		
		httpDone = true;
		handler.removeMessages(MSG_HTTP_CONNECT_TIMEOUT);
		Message msg = null;
		if (result) {
			msg = handler.obtainMessage(MSG_HTTP_CONNECT_COMPLETE_SUCCESS);
		} else {
			msg = handler.obtainMessage(MSG_HTTP_CONNECT_COMPLETE_FAILED);
		}

		handler.sendMessage(msg);
		DebugLog.traceEnd();
	}

	/**
	 * The list is created on first use, and a listener that is already present is not added again.
	 */
	public void addListener(PingResultListener l) {
		synchronized (lock) {

			if (listeners == null) {
				listeners = new ArrayList<PingResultListener>();
			}

			if (!listeners.contains(l)) {
				listeners.add(l);
			}
		}
	}

	public void removeListener(PingResultListener l) {
		synchronized (lock) {
			if (listeners != null) {
				listeners.remove(l);
			}
		}
	}

	static final int MSG_PING_TIMEOUT = 0;
	static final int MSG_PING_COMPLETE_FAILED = 1;
	static final int MSG_PING_COMPLETE_SUCCESS = 2;

	static final int MSG_HTTP_CONNECT_TIMEOUT = 3;
	static final int MSG_HTTP_CONNECT_COMPLETE_FAILED = 4;
	static final int MSG_HTTP_CONNECT_COMPLETE_SUCCESS = 5;

	/**
	 * Bound to the application's main looper, so every stage transition and listener callback runs
	 * on the main thread; the application instance must exist when the singleton is created.
	 */
	private Handler handler = new Handler(WMApplication.getInstance().getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			DebugLog.trace();
			switch (msg.what) {
			case MSG_PING_TIMEOUT:
				DebugLog.log("WifiPingManager", "msg = MSG_PING_TIMEOUT");

				// Marking ping done lets results still arriving be dropped before the HTTP stage
				// starts.
				pingDone = true;
				destroyPingProcesses();
				startHttpDetect();
				break;
			case MSG_PING_COMPLETE_FAILED: 
				DebugLog.log("WifiPingManager", "msg = MSG_PING_COMPLETE_FAILED");
				startHttpDetect();
				break;
			// A ping success skips the HTTP stage entirely.
			case MSG_PING_COMPLETE_SUCCESS:
				DebugLog.log("WifiPingManager", "msg = MSG_PING_COMPLETE_SUCCESS");
				setPingResult(true);
				notifyPingResult();
				break;
			case MSG_HTTP_CONNECT_TIMEOUT:
				DebugLog.log("WifiPingManager", "msg = MSG_HTTP_CONNECT_TIMEOUT");

				// Setting httpDone drops HTTP results that arrive after the timeout and allows the
				// next startPing.
				httpDone = true;
				setPingResult(false);
				notifyPingResult();
				break;
			case MSG_HTTP_CONNECT_COMPLETE_FAILED:
				DebugLog.log("WifiPingManager", "msg = MSG_HTTP_CONNECT_COMPLETE_FAILED");

				setPingResult(false);
				notifyPingResult();
				break;
			case MSG_HTTP_CONNECT_COMPLETE_SUCCESS:
				DebugLog.log("WifiPingManager", "msg = MSG_HTTP_CONNECT_COMPLETE_SUCCESS");

				setPingResult(true);
				notifyPingResult();
				break;
			default:
				DebugLog.log("WifiPingManager", "msg = " + msg.what);

			}
		}
	};

	public static abstract interface PingResultListener {
		public abstract void onPingResult(boolean result);
	}
}
