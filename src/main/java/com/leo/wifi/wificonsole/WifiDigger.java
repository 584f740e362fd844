/*
 * Sends the first maxDigCount APs of a list, together with the device UUID, to the server through
 * WifiDigTask and reports the outcome to a single DigListener. A response that is ok and has data
 * goes to onDigResult. A missing response, a non-ok code or null data goes to onDigError, with the
 * active flag true only for a network error when showError was set.
 */
package com.leo.wifi.wificonsole;

import com.leo.wifi.R;
import com.leo.wifi.WMApplication;
import com.leo.wifi.network.httpengine.HttpCallback;
import com.leo.wifi.network.httpengine.HttpCallback.ErrorType;
import com.leo.wifi.network.protocol.data.WifiData;
import com.leo.wifi.network.protocol.data.WifiDigResult;
import com.leo.wifi.network.protocol.task.WifiDigTask;
import com.leo.wifi.toolbox.debug.DebugLog;
import com.leo.wifi.utils.DeviceInfo;
import com.leo.wifi.utils.PreferenceUtils;
import com.leo.wifi.utils.ToastUtils;
import com.leo.wifi.wificonsole.fetcher.APInfo;

import java.util.ArrayList;
import java.util.List;

public class WifiDigger {
	
	private DigListener listener;
	/**
	 * Read once at construction from the wifi_dig_count preference, default 10; WifiController
	 * also uses it to limit how many near APs it merges.
	 */
	private int maxDigCount;
	private static int retryCount = 3;

	
	public WifiDigger(DigListener listener) {
		this.listener = listener;
		maxDigCount = PreferenceUtils.getPreference(WMApplication.getInstance(),
				"wifi_dig_count", 10);
	}

	public int getMaxDigCount() {
		return maxDigCount;
	}

	public void dig(List<ApConnection> nearList,final boolean showError){
		WifiData data = new WifiData();
		data.device_id = DeviceInfo.getInstance().getUuid();

		List<APInfo> apInfoList = new ArrayList<APInfo>();
		//实际dig个数
		int digCount = 0;
		int nearCount = nearList.size();
		// Example: 14 APs with maxDigCount 10 sends 10; 3 APs sends all 3.
		if(nearCount>maxDigCount){
			digCount = maxDigCount;
		}else{
			digCount =nearCount;
		}
		for(int i=0;i<digCount;i++){
			APInfo apInfo = nearList.get(i).apInfo;
			apInfoList.add(apInfo);
		}
		
		data.infos = apInfoList;
		WifiDigTask task = new WifiDigTask(new HttpCallback<WifiDigResult>(){
		
			@Override
			public void onSuccess(WifiDigResult result) {
				DebugLog.log ("WifiDigger", "onResult = " + result);
				handleResult(result,false);
			}
		
			@Override
			public void onError(ErrorType type) {
				DebugLog.log ("WifiDigger", "onError = " + type);
				// A toast is shown only when the caller asked for errors to be shown.
				if(showError){
					ToastUtils.showToastRes(R.string.toast_network_error);
				}
				handleResult(null,showError);
			}
			
		}, data);
		task.setTimeout(retryCount);
		task.execute();
	}
	
	private void handleResult(WifiDigResult result, boolean acitve) {
		if(result == null){
			if (listener != null) {
				listener.onDigError(-1,acitve);
			}
		}else if (!result.isOk() || result.data == null) {
			if (listener != null) {
				// A non-ok response or one with null data passes the server code, with acitve
				// false.
				listener.onDigError(result.getCode(),acitve);
			}
		} else {
			notifyResults(result.data.infos);
		}
	}

	/**
	 * 更新dig结果
	 * @param infos
	 */
    private void notifyResults(List<APInfo> infos) {

		if (listener != null) {
			listener.onDigResult(infos);
		}
	}
	

	/**
	 * DigListener回调
	 * 
	 */
	public interface DigListener{
		public void onDigResult(List<APInfo> infos );
		public void onDigError(int errorCode, boolean acitve);
	}
}
