/*
 * Keeps the latest Wi-Fi speed test result and passes it on to listeners. One lazily created
 * instance listens for a speed-test-complete broadcast, records its status and rate, persists them
 * while Wi-Fi is connected, and calls each registered listener. At construction it restores the
 * saved result only when WifiSecurityCheckManager reports the same network. On connection event
 * 1003 it clears the result to status 0 and rate 0.
 */
package com.leo.wifi.wificonsole;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.text.TextUtils;

import com.leo.wifi.WMApplication;
import com.leo.wifi.toolbox.debug.DebugLog;
import com.leo.wifi.utils.ConnectionManager;
import com.leo.wifi.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WifiSpeedTestManager implements ConnectionManager.ConnectionListener {

    private final String logTag = "WifiSpeedTestManager";

    /**
     * The action the receiver filters on; the sender must broadcast this exact string.
     */
    private static final String WIFI_SPEED_TEST_COMPLETE = "com.leo.wifi.action.WIFI_SPEED_TEST_COMPLETE";

    private WifiSpeedTestReceiver speedTestReceiver;
    private Context context;
    private static volatile WifiSpeedTestManager instance;
    private List<SpeedTestListener> listeners;

    /**
     * Status 0 means reset or no result; the receiver only ever sets 1 or 2.
     */
    private int lastSpeedTestStatus;
    private int lastSpeedTestRate;

    private WifiSpeedTestManager(Context context) {
        this.context = context;
        // 注册WIFI测速的receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction(WIFI_SPEED_TEST_COMPLETE);
        speedTestReceiver = new WifiSpeedTestReceiver();
        context.registerReceiver(speedTestReceiver, filter);
        ConnectionManager.getInstance().addListener(this);
        initSavedState();
    }

    /**
     *
     * 方法名:getInstance
     * 功能描述:获取单例
     */
    public static WifiSpeedTestManager getInstance() {
        if (null == instance) {
            synchronized (WifiSpeedTestManager.class) {
                if (null == instance) {
                    instance = new WifiSpeedTestManager(WMApplication.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * The listener list is still null during construction, so the notify here and in
     * resetSpeedTest only updates and saves the fields. Listeners added later read the values
     * through the getters.
     */
    private void initSavedState() {
        DebugLog.log(logTag, "initSavedSignalStatus");
        if (WifiSecurityCheckManager.isSameWifiConnection()) {
            lastSpeedTestStatus = PreferenceUtils.getPreference(context,
                    "wifi_last_speed_test_status", 0);
            lastSpeedTestRate = PreferenceUtils.getPreference(context,
                    "wifi_last_speed_test_value", 0);
            DebugLog.log(logTag, "lastSpeedTestStatus = " + lastSpeedTestStatus
                    + ", lastSpeedTestRate = " + lastSpeedTestRate);
            notifyWifiSpeedTestResult(lastSpeedTestStatus, lastSpeedTestRate);
        } else {
            PreferenceUtils.putPreference(context, "wifi_last_speed_test_status", 0);
            PreferenceUtils.putPreference(context, "wifi_last_speed_test_value", 0);
            resetSpeedTest();
        }
    }

    /**
     * Saves only while Wi-Fi is connected, and records the connection start time and SSID along
     * with the result.
     */
    private void saveSpeedTestStatus() {
            boolean isWifiConnected = ConnectionManager.getInstance().isWifiConnected();
            if (isWifiConnected) {
            DebugLog.log(logTag, "saveSpeedTestStatus, mLastSpeedTestStatus = " + lastSpeedTestStatus
                        + ", mLastSpeedTestRate = " + lastSpeedTestRate);
                WifiSecurityCheckManager.saveLastConnectSuccessStartTime();
                WifiSecurityCheckManager.saveLastConnectSuccessSsid();
                 PreferenceUtils.putPreference(context, "wifi_last_speed_test_status", lastSpeedTestStatus);
            PreferenceUtils.putPreference(context, "wifi_last_speed_test_value", lastSpeedTestRate);
        }
    }

    /**
     * Goes through notifyWifiSpeedTestResult, so the zeros are also saved if connected and sent to
     * any listeners.
     */
    private void resetSpeedTest() {
        DebugLog.log(logTag, "reset");
        lastSpeedTestStatus = 0;
        lastSpeedTestRate = 0;
        notifyWifiSpeedTestResult(lastSpeedTestStatus, lastSpeedTestRate);
    }

    @Override
    public void onConnectionChanged(int event, WifiInfo wifiInfo) {
        DebugLog.log(logTag, "onConnectionStatusChanged event = " + event);
        switch (event) {
            case 1003:
                resetSpeedTest();
                break;
            default:
                break;
        }
    }

    @Override
    public void onWifiStateChanged(int wifiState) {
        
    }

    @Override
    public void onWifiApStateChanged(int wifiApState) {
        
    }
    
    private void setLastSpeedTestStatus(int lastSpeedTestStatus) {
        this.lastSpeedTestStatus = lastSpeedTestStatus;
    }

    public int getLastSpeedTestStatus() {
        return lastSpeedTestStatus;
    }

    /**
     * Public, and changes the rate without saving it or notifying listeners.
     */
    public void setLastSpeedTestRate(int lastSpeedTestRate) {
        this.lastSpeedTestRate = lastSpeedTestRate;
    }

    public int getLastSpeedTestRate() {
        return lastSpeedTestRate;
    }

    /**
     *
     * 方法名:addSpeedTestListener
     * 功能描述:注册WIFI测速监听
     */
    public void addSpeedTestListener(SpeedTestListener listener) {
        DebugLog.log(logTag, "registerListener");
        // The list is created on first registration and synchronized; adding the same listener
        // twice has no effect.
        if (listeners == null) {
            listeners = Collections.synchronizedList(new ArrayList<SpeedTestListener>());
        }

        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * 
     * 方法名:removeSpeedTestListener
     * 功能描述:反注册WIFI测速监听
     */
    public void removeSpeedTestListener(SpeedTestListener listener) {
        DebugLog.log(logTag, "unRegisterListener");
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Fields are updated first, then saved, then listeners are called, so a listener that reads
     * the getters sees the new result.
     */
    private void notifyWifiSpeedTestResult(int status, int rate) {
        DebugLog.log(logTag, "notifyWifiSpeedTestResult status = " + status + ", rate = " + rate);
        setLastSpeedTestStatus(status);
        setLastSpeedTestRate(rate);
        saveSpeedTestStatus();
        if (listeners != null && listeners.size() > 0) {
            for (SpeedTestListener listener : listeners) {
                listener.onSpeedTestResult(status, rate);
            }
        }
    }

    /**
     *
     * 类名称：WifiSpeedTestReceiver   
     * 类描述：
             * WIFI测速
     */
    public class WifiSpeedTestReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == context || null == intent) {
                return;
            }
            String action = intent.getAction();
            DebugLog.log(logTag, "WifiSpeedTestReceiver getAction = " + intent.toString());

            if (TextUtils.equals(WIFI_SPEED_TEST_COMPLETE, action)) {
                // Both extras default to -1, which marks them as missing.
                int status = intent.getIntExtra("key_speed_test_status", -1);
                int rate = intent.getIntExtra("key_speed_test_value", -1);

                // Status 1 is reported with rate 0 whatever rate was sent. Status 2 needs a rate,
                // for example status 2 with rate 350 gives notify(2, 350). Any other status, or
                // status 2 without a rate, is dropped.
                if (status == 1) {
                    notifyWifiSpeedTestResult(1, 0);
                } else if (rate != -1) {
                    if (status == 2) {
                        notifyWifiSpeedTestResult(2, rate);
                    }
                }
            }
        }
    }

    /**
     * 
     * 类名称：SpeedTestListener   
     * 类描述：
             * WIFI测速监听
     */
    public interface SpeedTestListener {
        /**
         * 回调函数，上报测速结果
         *
         * @param status 测速状态
         * @param rate 网速
         */
        void onSpeedTestResult(final int status, final int rate);
    };

}
