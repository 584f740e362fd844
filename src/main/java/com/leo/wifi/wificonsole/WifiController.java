/*
 * Keeps the app's view of nearby access points. When startScan has requested a scan, the scan
 * result is classified on a background executor into the current AP, free APs and near APs. The
 * lists are then swapped on the main thread before listeners get onApsChanged. Connection events
 * from ConnectionManager trigger rescans, connect-count bookkeeping in the WifiInfo database and
 * optional mobile-data switching. Near APs can be sent to WifiDigger; APs it returns as known go
 * into knownAps, and a new active scan is started so classification picks them up. Poster items
 * fetched by FindPosterTask are cached by lowercase BSSID and attached during classification,
 * while shielded APs, loaded from and saved to the database, are kept out of the free and near
 * lists.
 */
package com.leo.wifi.wificonsole;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.leo.wifi.WMApplication;
import com.leo.wifi.dao.WifiInfoDao;
import com.leo.wifi.hotspot.HotspotManager;
import com.leo.wifi.network.httpengine.HttpCallback;
import com.leo.wifi.network.httpengine.HttpCallback.ErrorType;
import com.leo.wifi.network.protocol.data.FindPosterData;
import com.leo.wifi.network.protocol.data.FindPosterData.Info;
import com.leo.wifi.network.protocol.data.FindPosterResult;
import com.leo.wifi.network.protocol.data.FindPosterResult.Item;
import com.leo.wifi.network.protocol.task.FindPosterTask;
import com.leo.wifi.toolbox.AppExecutor;
import com.leo.wifi.toolbox.debug.DebugLog;
import com.leo.wifi.utils.ConnectionManager;
import com.leo.wifi.utils.DatabaseManager;
import com.leo.wifi.utils.PreferenceUtils;
import com.leo.wifi.utils.RequestManager;
import com.leo.wifi.wificonsole.fetcher.APInfo;
import com.leo.wifi.wificonsole.fetcher.ApScanner;
import com.leo.wifi.wificonsole.fetcher.ScanHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 1，接受wifi扫描更新消息，转成更新的回调消息<br>
 * 2，接受wifi连接消息更新当前ap<br>
 * 3，请求wifi海报<br>
 *
 */
public class WifiController implements ConnectionManager.ConnectionListener {
	private final String tag = "WifiController";
	/**
	 * Delay before the scheduled MobileDataCloser runs after a connection.
	 */
	private final int timeoutMs = 10000;// 10s

	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully built instance.
	 */
	private static volatile WifiController instance;
	
	private WifiManager wifiManager;
	private ApConnection pendingAp;
	/**
	 * Value of currentAp before the last setCurrentAp call; only setCurrentAp updates it, and
	 * handleDisconnected disconnects it when it differs from the current AP.
	 */
	private ApConnection previousAp;
	private ApConnection currentAp;
	/**
	 * Refilled after each scan with APs that have sec_level 1, are known, or have a saved
	 * configuration.
	 */
	private List<ApConnection> freeAps; //active scan时发现最开始发现的免费wifi
	/**
	 * Refilled after each scan with all other non-shielded APs; handleDigResult reads it by index
	 * from the start, so its order matters.
	 */
	private List<ApConnection> nearAps;//最开始没被识别出来的wifi
	/**
	 * Created lazily by handleDigResult, so it stays null until a dig first turns a near AP known;
	 * entries leave only through removeKnownAp.
	 */
	private List<ApConnection> knownAps;//增量可用的wifi
	private List<ApConnection> shieldedAps;//被shield的wifi
	/**
	 * Poster items keyed by lowercase BSSID, merged by requestPosters and read in
	 * updateScanResults.
	 */
	private Map<String,Item> posters;

	private WifiDigger wifiDigger;
	private HotspotManager hotspotManager;
	private List<WifiListener> wifiListeners;
	private FindPosterTask posterRequest;

	/**
	 * Set before each scan request; the scan listener handles a result only while it is true and
	 * clears it, so one request yields at most one classification pass.
	 */
	private boolean scanning;
	private boolean autoCloseMobileData;
	/**
	 * Shadowed in handleDigResult by a local of the same name that counts only newly known APs.
	 */
	private int digCount;//dig的深度,用于提示
	
	
	/**
	 * Lazily creates the singleton; the constructor starts background loads and a scan, so the
	 * first call has side effects.
	 */
	public static WifiController getInstance() {
		if(instance == null){
			synchronized (WifiController.class) {
				if(instance ==null){
					instance = new WifiController();
				}
			}
		}
		return instance;
	}

	private WifiController() {
		DebugLog.traceBegin();
		wifiManager = (WifiManager) WMApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
		freeAps = Collections.synchronizedList(new ArrayList<ApConnection>());
		nearAps = Collections.synchronizedList(new ArrayList<ApConnection>());
		shieldedAps = Collections.synchronizedList(new ArrayList<ApConnection>());
		
		ApScanner.getInstance().addListener(new ApScanner.ScanListener() {
			@Override
			public void onScanResult(final List<APInfo> infos) {
				
				// Results that arrive when no scan is pending, or while wifi is off, are dropped;
				// scanning is cleared before dispatch so a second result for the same request is
				// ignored.
				if(scanning && WifiUtils.isWifiEnabled2()){
					scanning = false;
					RequestManager.getExecutor().execute(new Runnable() {
						
						@Override
						public void run() {
							updateScanResults(infos);
						}
					});
				}
			}
		});
		
		wifiDigger = new WifiDigger(new WifiDigger.DigListener() {
			
			@Override
			public void onDigResult(final List<APInfo> infos) {
				RequestManager.getExecutor().execute(new Runnable() {
					
					@Override
					public void run() {
						handleDigResult(infos,false);
					}
				});
			}
			
			@Override
			public void onDigError(int errorCode, final boolean acitve) {
				RequestManager.getExecutor().execute(new Runnable() {
					
					@Override
					public void run() {
						// Passes null infos, so handleDigResult skips merging and only notifies
						// listeners, carrying the failure flag.
						handleDigResult(null, acitve);
					}
				});
			}
		});
		
		scanning = false;
		// Defaults to false, so mobile data is left alone unless the preference or
		// setAutoCloseMobileData turns this on.
		autoCloseMobileData = PreferenceUtils.getPreference(WMApplication.getInstance(), 
				"auto_close_mobile_data", false);
		
		hotspotManager = new HotspotManager(wifiManager);

		ConnectionManager.getInstance().addListener(this);
		
		posters = Collections.synchronizedMap(new HashMap<String, Item>());
		// Loads on the request executor, so shieldedAps can still be empty when the first scan is
		// classified.
		loadShieldedAps();
		
		AppExecutor.execute(new Runnable() {
			@Override
			public void run() {
				refresh(true);
			}
		});
		
		DebugLog.traceEnd();
	}

	public HotspotManager getHotspotManager() {
		return hotspotManager;
	}

	
	/*****************************************************************************
	 * Connection Events
	 ******************************************************************************/
	@Override
	public void onConnectionChanged(int connState, WifiInfo connInfo) {
		// Only three state codes are acted on: 1002 goes to onWifiConnected, 1003 to
		// handleDisconnected and 1005 to handleConnectFail.
		switch (connState) {
		case 1002:
			onWifiConnected(connInfo);
			break;
		case 1003:
			//断开
			handleDisconnected(connInfo);
			break;
		case 1005:
			// The SSID is unquoted so it can be compared with the stored apInfo.ssid.
			handleConnectFail(connInfo != null ? WifiUtils.unquoteSsid(connInfo.getSSID()) : null);
			break;

		default:
			break;
		}

	}

	@Override
	public void onWifiStateChanged(int state) {
	}
	
	@Override
	public void onWifiApStateChanged(int state_code) {
	}

	/**
	 * wifi连接成功时调用：重新扫描，增加连接次数，延时关闭移动数据
	 * 
	 * @param wifiInfo
	 */
	public void onWifiConnected(WifiInfo wifiInfo) {
		// Rescans first so the newly connected network can be marked CURRENT in the next
		// classification.
		startScan(true);
		// Runs on the executor and takes the SSID from the live connection info rather than from
		// currentAp.
		incrementConnectCount();
		scheduleMobileDataClose();
		ScanHelper.getInstance().stopScan();
		// getInstance returns this same singleton.
		getInstance().getHotspotManager().refresh();
	}
	
	/*****************************************************************************
	 * connect error
	 ******************************************************************************/
	public void handleConnectFail(String ssid) {
		// The rescan is issued even when the method returns early for a missing SSID or currentAp.
		startScan(true);
		if (ssid == null) {
			DebugLog.error(tag, "handleConnectFail ssid is null!!!");
			return;
		}
		if(currentAp ==null){
			DebugLog.error(tag, "handleConnectFail currentAp is null!!!");
			return;
		}
		
		//如果是knownAp，连接失败重置数据
		if (currentAp.isKnown()) {
			currentAp.reset();
		}

		//currentAp ssid与失败的相同,标记当前失败
		if(ssid.equals(currentAp.apInfo.ssid)){
			currentAp.markConnectFailed();
		}

		closeMobileDataNow();
	}

	/**
	 * 连接断开时调用 <br>
	 * 
	 * @param wifiInfo
	 */
	public void handleDisconnected(WifiInfo wifiInfo) {
		// A disconnect is sent to previousAp only when it is a different object from the current
		// AP.
		if (previousAp != null
				&& previousAp != getCurrentAp()) {
			previousAp.disconnect();
		}
		closeMobileDataNow();
	}

	/** 10秒之后自动关闭移动数据 */
	private void scheduleMobileDataClose() {
		// Runs closeTask 10000 ms later with closeNow false, which calls
		// WifiUtils.setMobileData(false) only if wifi is still connected at that moment.
		if(autoCloseMobileData){
			closeTask.setCloseNow(false);
			RequestManager.getExecutor().schedule(closeTask, timeoutMs, TimeUnit.MILLISECONDS);
		}
	}

	/** 立刻关闭移动数据 */
	private void closeMobileDataNow() {
		if(autoCloseMobileData){
			// With closeNow true, closeTask calls WifiUtils.setMobileData(true) at once, without
			// checking the connection.
			closeTask.setCloseNow(true);
			RequestManager.getExecutor().execute(closeTask);
		}
	}
	
	/**
	 * Its single flag chooses between an unconditional call and a connection-checked call to
	 * WifiUtils.setMobileData.
	 */
	public class MobileDataCloser implements Runnable{
		private boolean closeNow;

		public void setCloseNow(boolean closeNow) {
			this.closeNow = closeNow;
		}

		@Override
		public void run() {
			//closeNow之后不论是否连接, 最高优先级
			if(closeNow || (!closeNow && ConnectionManager.getInstance().isWifiConnected())){
				WifiUtils.setMobileData(closeNow);
			}
		}
	}
	
	/**
	 * One shared instance: scheduled and immediate runs read the flag when they run, so the value
	 * set last wins.
	 */
	private MobileDataCloser closeTask = new MobileDataCloser();


	/*****************************************************************************
	 * Posters update
	 ******************************************************************************/
	public void requestPosters() {
		// The task and its callback are built once and reused; each later call only replaces the
		// request data.
		if (posterRequest == null) {
			posterRequest = new FindPosterTask(new HttpCallback<FindPosterResult>() {
				
				@Override
				public void onSuccess(FindPosterResult result) {
					// Merges by lowercase BSSID: an unseen BSSID is added, and an existing entry
					// has only its poster field replaced.
					if(result!=null && result.isOk()){
						boolean hasChange = false;
						for (Item item : result.data.infos) {
							// Items without a BSSID cannot be keyed and are skipped.
							if(TextUtils.isEmpty(item.bssid)){
								continue;
							}
							String bssid = item.bssid.toLowerCase();
							
							if(posters.containsKey(bssid)){
								Item oldItem = posters.get(bssid);
								// Example: an old null poster with a new non-null one is set; an
								// old poster with a new null poster or null normal is overwritten;
								// two posters whose normal values differ are replaced.
								if(oldItem.poster == null){
									if(item.poster!=null){
										oldItem.poster = item.poster;
										hasChange = true;
									}
								}else{
									if(item.poster==null || item.poster.normal ==null){
										oldItem.poster =item.poster;
										hasChange = true;
									}else{
										if(!item.poster.normal.equals(oldItem.poster.normal)){
											//poster变化，更新
											oldItem.poster = item.poster;
											hasChange = true;
										}
									}
								}
							}else{
								posters.put(bssid, item);
								hasChange = true;
							}
						}
						// Any change triggers an active rescan, so updateScanResults reattaches
						// posters to the lists.
						if(hasChange){
							//海报数据发生变化，刷新wifi列表
							getInstance().refresh(true);
						}
						
						if(wifiListeners!=null){
							for (WifiListener listener: wifiListeners) {
								// Reports the number of items returned, not the number that
								// changed.
								listener.onPosterCount(result.data.infos.size());
							}
						}
					}
				}
				
				@Override
				public void onError(ErrorType type) {
				}
			});
		}
		// The request lists the current AP first, then free APs, then near APs; shielded APs are
		// not sent.
		FindPosterData data = new FindPosterData();
		data.infos = new ArrayList<FindPosterData.Info>();
		if(currentAp!=null){
			data.infos.add(new Info(currentAp.apInfo._id, currentAp.apInfo.bssid));
		}
		if(freeAps!=null && freeAps.size()>0){
			for(ApConnection ap :freeAps){
				data.infos.add(new Info(ap.apInfo._id, ap.apInfo.bssid));
			}
		}
		if(nearAps!=null && nearAps.size()>0){
			for(ApConnection ap :nearAps){
				data.infos.add(new Info(ap.apInfo._id, ap.apInfo.bssid));
			}
		}
		posterRequest.setData(data);
		posterRequest.execute();
	}

	/**
	 * 增加链接次数
	 */
	private void incrementConnectCount() {
		// Looks up the row by SSID only: the first match gets connect_conunt plus one; otherwise a
		// row built from currentAp is inserted with count 1, and nothing is written when currentAp
		// is null.
		RequestManager.getExecutor().execute(new Runnable() {
			
			@Override
			public void run() {
				DebugLog.traceBegin();
				// 连接采集点
				WifiInfo wi = wifiManager.getConnectionInfo();//连接的wifi信息
				if(wi!=null){
					String ssid = WifiUtils.unquoteSsid(wi.getSSID());
					@SuppressWarnings("unused")
					String bssid = WifiUtils.unquoteSsid(wi.getBSSID());
					WifiInfoDao dao = DatabaseManager.getInstance().getWifiInfoDao();
					List<com.leo.wifi.dao.WifiInfo> dbList = dao.queryBuilder().
							where(WifiInfoDao.Properties.Ssid.eq(ssid)).list();
					
					//先从数据库中查找，如果数据库中存在，进行connect_count+1操作，否则插入数据库
					if(dbList!=null && dbList.size()>0){
						DebugLog.log(tag, "incConnectCount load from db" + dbList.toString());
						com.leo.wifi.dao.WifiInfo wifiInfo = dbList.get(0);
						wifiInfo.setConnect_conunt(wifiInfo.getConnect_conunt()+1);
						dao.update(wifiInfo);
					}else if(currentAp!=null){
						com.leo.wifi.dao.WifiInfo wifiInfo = currentAp.toWifiInfoEntity();
						wifiInfo.setConnect_conunt(1);
						dao.insert(wifiInfo);
						
					}
				}
			}
		});
	
	}

	/*****************************************************************************
	 * Public APIs
	 ******************************************************************************/
	public void resetScan(){
		// Unlike startScan, this does not set scanning.
		WifiUtils.scanWifiAsync();
	}
	
	/**
	 * Delegates directly to startScan.
	 */
	public void refresh(boolean active) {
		startScan(active);
	}

	private void startScan(boolean active) {
		DebugLog.traceBegin();
		// The flag is set before the request, so a result that arrives right away is still
		// processed.
		getInstance().setScanning(true);
		ApScanner.getInstance().scan(active);
		DebugLog.traceEnd();
	}

	public ApConnection getPendingAp() {
		return pendingAp;
	}

	public void setPendingAp(ApConnection pendingAp) {
		this.pendingAp = pendingAp;
	}

	public void setCurrentAp(ApConnection selectedAp) {
		// Keeps the replaced value for handleDisconnected.
		previousAp = currentAp;
		currentAp = selectedAp;
	}

	public WifiManager getWifiManager() {
		return wifiManager;
	}

	/**
	 * Changes only the in-memory flag; the preference read in the constructor is not written here.
	 */
	public void setAutoCloseMobileData(boolean autoCloseMobileData) {
		this.autoCloseMobileData = autoCloseMobileData;
	}

	/*****************************************************************************
	 * 处理扫描之后的逻辑，对信号分类等操作
	 * @param scanResults
	 ******************************************************************************/
	private void updateScanResults(final List<APInfo> scanResults) {
		DebugLog.traceBegin();

		// Fresh lists are filled on this worker thread and copied into freeAps and nearAps in one
		// main-thread step.
		final List<ApConnection> freeList = new ArrayList<ApConnection>();
		final List<ApConnection> nearList = new ArrayList<ApConnection>();

		// Find current connected network info for comparison later!
		int currentNetworkId = -1;
		// currentNetworkId stays -1 unless the active network is wifi and fully CONNECTED, so a
		// network that is still associating is not marked connected.
		WifiInfo currentWifiInfo = wifiManager.getConnectionInfo();
		if (currentWifiInfo != null) {
			DebugLog.log(tag, "currentWifiInfo = " + currentWifiInfo.getSSID()
					+ ", networkId = " + currentWifiInfo.getNetworkId()
					+ ", status " + currentWifiInfo.getBSSID() + ",["
					+ currentWifiInfo.toString());
			ConnectivityManager connManager = (ConnectivityManager) WMApplication
					.getInstance().getSystemService(
							Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = connManager.getActiveNetworkInfo();
			if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI
					&& netInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
				currentNetworkId = currentWifiInfo.getNetworkId();
				DebugLog.log(tag, "currentNetwork = "
						+ currentWifiInfo.getNetworkId());
			}
		}

		// Saved configurations give each scanned AP its networkId, or -1 when none matches.
		final List<WifiConfiguration> configs = wifiManager
				.getConfiguredNetworks();
		boolean hasChange = false;//currentAp是否得到更新
		
		for (APInfo sr : scanResults) {
			ApConnection connector = new ApConnection(sr);
			WifiConfiguration conf = WifiUtils.findConfigurationForAp(configs,
					sr, null);
			// which only collects log text describing the decision for this AP.
			String which = "";

			// Find if we have saved configurations and save their status
			findKnownAp(connector);
			// findKnownAp above has already copied any dug network id; the saved configuration id
			// is set here separately.
			if (conf != null) {
				which += " conf_status = " + conf.status;
				connector.setNetworkId(conf.networkId);
			} else {
				which += " conf_status = " + -1;
				connector.setNetworkId(-1);
			}

			// Check if we are already in connected state and iff yes, then
			// update!
			if (currentNetworkId > -1
					&& currentNetworkId == connector.getNetworkId()) {
				connector.setConnected(true);
			}
			which += ", status = ";

			// Update wifi poster
			Item poster = posters.get(connector.apInfo.bssid);
			// Any AP with a poster entry is flagged is_hotspot, even when that entry has no
			// poster.
			if(poster!=null){
				if(poster.poster!=null){
					connector.apInfo.poster = poster.poster;
				}
				connector.apInfo.is_hotspot =true;
			}
			
			which += ",bssid=" + connector.apInfo.bssid + ", poster = " + connector.apInfo.poster;
			// Compare and find state and group!
			if (connector.isConnected()
					&& (currentAp == null
							|| currentAp.apInfo.ssid.equals(connector.apInfo.ssid) || currentAp
								.isConnected())) { 
				// An AP becomes CURRENT only when it is connected and there is no current AP, or
				// the current AP has the same SSID, or the current AP is itself connected; this
				// assignment does not update previousAp.
				currentAp = connector;
				hasChange = true;
				which += " CURRENT";
			} else if (currentAp != null
					&& currentAp.apInfo.ssid.equals(connector.apInfo.ssid)) {
				if(poster!=null &&poster.poster!=null){
					connector.apInfo.poster = poster.poster;
					connector.apInfo.is_hotspot =true;
				}
				// A same-SSID AP that is not connected leaves currentAp unchanged but counts as a
				// change, so currentAp is not cleared after the loop.
				hasChange = true;
				which += " CURRENT_TRY";
			} else if (!isShielded(sr)) {
				// Example: sec_level 2, not known and networkId -1 goes to NEAR; the same AP with
				// a saved configuration (networkId 5), or with sec_level 1, goes to FREE.
				if (sr.sec_level != 1 && !connector.isKnown() && connector.getNetworkId() <= -1) {
					nearList.add(connector);
					which += " NEAR";
				} else {
					freeList.add(connector);
					which += " FREE";
				}
			}

			if (currentAp != null) {
				DebugLog.log(tag, "current ap = " + currentAp.toString());
			}
			DebugLog.log(tag, "ssid = " + sr.ssid + which);
		}
		// No scanned AP matched currentAp, so it is cleared and moved to previousAp.
		if(!hasChange){
			setCurrentAp(null);
		}

		// Change lists
		WMApplication.getInstance().postToMainThread(new Runnable() {
			@Override
			public void run() {
				DebugLog.log(tag, "ui thread");
				if (freeAps != null || nearAps != null) {
					// Clears and refills in place, keeping the same list objects that getFreeAps
					// and getNearAps hand out.
					freeAps.clear();
					nearAps.clear();

					for (ApConnection fc : freeList) {
						freeAps.add(fc);
					}
					for (ApConnection nc : nearList) {
						nearAps.add(nc);
					}

					if (wifiListeners != null && wifiListeners.size() > 0) {
						for (final WifiListener listener : wifiListeners) {
							listener.onApsChanged();
						}
					}
				}
			}
		});
		DebugLog.traceEnd();
		
	}
	
	/**
	 * Returns the first free AP whose SSID equals the argument; a null or empty SSID, or no match,
	 * gives null.
	 */
	public ApConnection findFreeApBySsid(String ssid) {
		if (freeAps != null && freeAps.size() > 0) {
			for (ApConnection connector : freeAps) {
				if (!TextUtils.isEmpty(ssid)
						&& ssid.equals(connector.apInfo.ssid)) {
					return connector;
				}
			}
		}
		return null;

	}
	
	/**
	 * Matches by SSID against knownAps and copies that entry's networkId into the given AP as its
	 * known network id.
	 */
	private ApConnection findKnownAp(ApConnection connection) {
		if (knownAps != null && knownAps.size() > 0) {
			for (ApConnection connector : knownAps) {
				if (!TextUtils.isEmpty(connection.apInfo.ssid)
						&& connection.apInfo.ssid.equals(connector.apInfo.ssid)) {
					connection.setKnownNetworkId(connector.networkId);
					return connector;
				}
			}
		}
		return null;

	}
	
	/**
	 * Removes by SSID; when several known entries share the SSID, only the last one found is
	 * removed.
	 */
	public void removeKnownAp(ApConnection apConnection) {
		if (knownAps == null || knownAps.size() <= 0) {
			return;
		}
	
		ApConnection oldAp = null;
		for (ApConnection connector : knownAps) {
			if (TextUtils.isEmpty(apConnection.apInfo.ssid)
					|| !apConnection.apInfo.ssid.equals(connector.apInfo.ssid)) {
				continue;
			}
			oldAp = connector;
		}
		if (oldAp != null) {
			knownAps.remove(oldAp);
		}
	}
	/*****************************************************************************
	 * WifiDigger
	 ******************************************************************************/
	private void handleDigResult(final List<APInfo> infos, boolean failed) {
		DebugLog.log(tag, "infos =" +infos);
		int digCount = 0;
		if (infos != null && infos.size() != 0) {
			//两者取小
			WifiController.this.digCount = nearAps.size();
			if(this.digCount>wifiDigger.getMaxDigCount()){
				this.digCount = wifiDigger.getMaxDigCount();
			}
			if (nearAps.size() < this.digCount) {
				this.digCount = nearAps.size();
			}
			
			// dig成功的更新到nearAps中，nearAps在处理dig时不会变化，所以只更新到knownAps中即可。
			for (int i = 0; i < this.digCount; i++) {
				// Examines the first digCount near APs, the same leading entries that
				// WifiDigger.dig sends when it is given nearAps.
				ApConnection apNear = nearAps.get(i);
				Iterator<APInfo> iti = infos.iterator();
				while (iti.hasNext()) {
					APInfo apTemp = iti.next();
					// Hotspot entries are dropped from infos and never matched.
					if(apTemp.is_hotspot){
						iti.remove();
						continue;
					}
					if (!TextUtils.isEmpty(apTemp.ssid)
							&& apTemp.ssid.equals(apNear.apInfo.ssid)) {
						// Each result with this SSID is merged into this near AP and removed from
						// infos, so a later near AP cannot claim it.
						apNear.setApInfo(apTemp);
						iti.remove();
					}
				}
				
				// Only APs that report known after the merge are added to knownAps and counted.
				if(apNear.isKnown()){
					if(knownAps==null){
						knownAps = new ArrayList<ApConnection>();
					}
					knownAps.add(apNear);
					digCount++;
				}
			}	
		}
		
		// Values are captured here because the runnable runs later on the main thread.
		final int count = digCount;
		final int knownSize = knownAps!=null ?knownAps.size():0;
		WMApplication.getInstance().postToMainThread(new Runnable() {
			@Override
			public void run() {
				//有新增的knownap，重新扫描一次
				if(count>0){
					// A fresh active scan lets findKnownAp give the new known APs their ids, so
					// the next classification moves them into the free list.
					startScan(true);
				}
				if (wifiListeners != null && wifiListeners.size() > 0) {
					for (final WifiListener listener : wifiListeners) {
						// knownSize is the total size of knownAps, not just this pass's additions;
						// failed is true only for a network error on a dig started with showError.
						listener.onAutoDig(knownSize,failed);//收到dig消息之后刷新数据
					}
				}
			}
		});
	}

	private void loadShieldedAps() {
	 DebugLog.log(tag, "syncWifiInfo");
		//从数据库中获取屏蔽的ap
		RequestManager.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				WifiInfoDao dao = DatabaseManager.getInstance().getWifiInfoDao();
				List<com.leo.wifi.dao.WifiInfo> dbList = dao.queryBuilder().
						where(WifiInfoDao.Properties.Is_shield.eq(true)).list();
				
				//存在被屏蔽的ap
				DebugLog.log(tag, "syncWifiInfo loadFromdb" + dbList.toString());
				if(dbList!=null && dbList.size()>0){
					for(int i =0 ;i<dbList.size();i++){
						com.leo.wifi.dao.WifiInfo dbApInfo = dbList.get(i);
						APInfo ap = new APInfo();
						ap.ssid = dbApInfo.getSsid();
						ap.bssid = dbApInfo.getBssid();
						ap.capabilities = dbApInfo.getBssid();
						ap.sec_level = dbApInfo.getSec_level();
						
						ApConnection conn = new ApConnection(ap);
						shieldedAps.add(conn);
					}
				}
			}
		});
	}
	
	/**
	 * 扫描结果是否在屏蔽ap中
	 * @param sr
	 * @return
	 */
	private boolean isShielded(APInfo sr) {
		// Matches by SSID only, so every BSSID that shares a shielded SSID is hidden; an empty
		// SSID never matches.
		for (ApConnection connector : shieldedAps) {
			if (!TextUtils.isEmpty(sr.ssid)
					&& sr.ssid.equals(connector.apInfo.ssid)) {
				return true;
			}
		}
		return false;
	}
	
	public List<ApConnection> getFreeAps() {
		// Returns the live synchronized list, which updateScanResults clears and refills on the
		// main thread.
		return freeAps == null ? null : freeAps;
	}

	public Map<String, Item> getPosters() {
		return posters == null ? null : posters;
	}

	public List<ApConnection> getNearAps() {
		return nearAps;
	}
	
	public List<ApConnection> getShieldedAps() {
		return shieldedAps;
	}

	
	
	public ApConnection getCurrentAp() {
		return currentAp;
	}

	public void setScanning(boolean scanning) {
		this.scanning = scanning;
	}
	
	/**
	 * 屏蔽wifi
	 * @param ap
	 */
	public void shieldAp(final ApConnection ap) {
		DebugLog.traceBegin();
		// The AP is removed from the free or near list by equality; if it is in neither and its
		// SSID matches currentAp, the current AP is cleared instead.
		if(ap!=null && ap.apInfo!=null && freeAps !=null && nearAps!=null && shieldedAps !=null){
			//从freeAps和nearAps中找到该ap移除
			if(freeAps.contains(ap)){
				freeAps.remove(ap);
			}else if(nearAps.contains(ap)){
				nearAps.remove(ap);
			}else if(currentAp!=null && currentAp.apInfo!=null && currentAp.apInfo.ssid.equals(ap.apInfo.ssid)){
				setCurrentAp(null);
			}
			// Reset happens before the AP joins shieldedAps, whichever list held it.
			ap.reset();
			
			shieldedAps.add(ap);
			
			//更新wifiInfo的is_shield状态为true
			RequestManager.getExecutor().execute(new Runnable() {
				
				@Override
				public void run() {
					// Looks up the row by SSID: the first match is flagged, otherwise a new
					// flagged row built from the AP is inserted.
					WifiInfoDao dao = DatabaseManager.getInstance().getWifiInfoDao();
					List<com.leo.wifi.dao.WifiInfo> dbList = dao.queryBuilder().
							where(WifiInfoDao.Properties.Ssid.eq(ap.apInfo.ssid)).list();
					
					//先从数据库中查找，如果数据库中存在，设置shield标志为true否则插入数据库
					DebugLog.log(tag, "shieldAP loadFromdb" + dbList.toString());
					if(dbList!=null && dbList.size()>0){
						com.leo.wifi.dao.WifiInfo wifiInfo = dbList.get(0);
						wifiInfo.setIs_shield(true);
						dao.update(wifiInfo);
					}else{
						com.leo.wifi.dao.WifiInfo wifiInfo = ap.toWifiInfoEntity();
						wifiInfo.setIs_shield(true);
						dao.insert(wifiInfo);
					}
				}
			});
			
			//刷新ui
			if (wifiListeners != null) {
				// Listeners are called on the caller's thread right after the in-memory change,
				// without waiting for the database write.
				for (WifiListener listener : wifiListeners) {
					listener.onApsChanged();
				}
			}
		}
		DebugLog.traceEnd();
	
	}

	/**
	 * Removes by equality, so a different object with the same SSID stays in shieldedAps; in the
	 * database the flag is cleared on the first row with this SSID, and nothing is inserted when
	 * no row exists.
	 */
	public void unshieldAp(ApConnection ap) {
		//shieldedAps中找到该ap移除
		shieldedAps.remove(ap);
		
		final String ssid = ap.apInfo.ssid;
		
		//更新wifiInfo的is_shield状态为false
		RequestManager.getExecutor().execute(new Runnable() {
			
			@Override
			public void run() {
				WifiInfoDao dao = DatabaseManager.getInstance().getWifiInfoDao();
				List<com.leo.wifi.dao.WifiInfo> dbList = dao.queryBuilder().
						where(WifiInfoDao.Properties.Ssid.eq(ssid)).list();
				if(dbList!=null && dbList.size()>0){
					com.leo.wifi.dao.WifiInfo wifiInfo = dbList.get(0);
					wifiInfo.setIs_shield(false);
					
					dao.update(wifiInfo);
				}
			}
		});
		
		//刷新ui
		if (wifiListeners != null) {
			// The AP is not put back into the free or near list here; that happens at the next
			// classification.
			for (WifiListener listener : wifiListeners) {
				listener.onApsChanged();
			}
		}
	}
	
	/**
	 * 手动dig,抽取方法，底层是wifiDigger的dig。
	 * @param digList
	 */
	public void digAps(List<ApConnection> digList,boolean active) {
		// active is passed on as showError, so a network error both shows a toast and reaches
		// listeners as failed.
		wifiDigger.dig(digList,active);
	}
	
	/*****************************************************************************
	 * WifiListener
	 ******************************************************************************/
	public interface WifiListener {
		/**
		 * Called on the main thread after a scan, and on the caller's thread after shielding or
		 * unshielding.
		 */
		void onApsChanged();
	
		/**
		 * Receives the number of poster items in a successful response.
		 */
		void onPosterCount(int count);
		
		/**
		 * Receives the total size of knownAps and whether the dig failed with errors shown.
		 */
		void onAutoDig(int knownSize, boolean hasChained);
	}

	/**
	 * Creates the synchronized list lazily and ignores a listener that is already registered.
	 */
	public void addWifiListener(WifiListener listener) {
		if(wifiListeners==null){
			wifiListeners = Collections.synchronizedList(new ArrayList<WifiController.WifiListener>());
		}
		if(!wifiListeners.contains(listener)){
			wifiListeners.add(listener);
		}
	}

	public void removeWifiListener(WifiListener listener) {
		if(wifiListeners!=null){
			wifiListeners.remove(listener);
		}
	}

}
