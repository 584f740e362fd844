/*
 * Tracks the signal strength of the current Wi-Fi connection and turns system RSSI broadcasts into
 * listener callbacks. One lazily created instance registers a receiver for RSSI changes and for a
 * boost-success action, and also subscribes to ConnectionManager events. Each RSSI update
 * refreshes the current access point and reports its simple level. It then checks, in this order,
 * for a first reading, a drop from the first recorded percent, and a value under a stored
 * threshold, and otherwise sends a debounced normal update. The fields signalState,
 * currentSignalPercent and signalPending carry state between broadcasts, and the prompt flag is
 * persisted so it can be restored on the same network.
 */
package com.leo.wifi.wificonsole;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.leo.wifi.WMApplication;
import com.leo.wifi.toolbox.debug.DebugLog;
import com.leo.wifi.utils.ConnectionManager;
import com.leo.wifi.utils.PreferenceUtils;
import com.leo.wifi.utils.RequestManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class WifiSignalManager implements ConnectionManager.ConnectionListener {

    private final String logTag = "WifiSignalManager";
    private WifiSignalChangeReceiver signalReceiver;
    private Context context;
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built object.
     */
    private static volatile WifiSignalManager instance;
    private List<WifiSignalListener> listeners;

    /**
     * Set to 0 by a normal report, 1 by a falling alert, 2 by a below-threshold alert and 3 after
     * a boost; getDisplayedSignalPercent switches on 3.
     */
    private int signalState;
    /**
     * Baseline percent captured once per connection, with -1 meaning not captured yet;
     * isSignalFalling measures drops against it.
     */
    private int firstSignalPercent;
    private int signalSimpleLevel;

    /**
     * Last reported percent, with -1 until the first report after a reset; the debounce in the
     * receiver compares new readings against it.
     */
    private int currentSignalPercent;
    private int boostValue;
    /**
     * Time in milliseconds of the last falling alert; 0 lets the first fall pass the interval
     * check at once.
     */
    private long lastFallingTime;
    /**
     * True after a falling or below-threshold alert until a normal report or a boost clears it.
     */
    private boolean signalPending = false;
    /**
     * Gates both alert checks; it is cleared only when a boost fires while an alert is pending and
     * the boosted value is still below the threshold.
     */
    private boolean needSignalBoostPrompt = true;
    /**
     * The delayed normal report; each new one cancels and replaces the previous one.
     */
    private ScheduledFuture pendingReport = null;

    private WifiSignalManager(Context context) {
        this.context = context;
        // 注册WIFI信号强度变化的receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        filter.addAction("com.leo.wifi.action.SIGNAL_BOOST_SUCCESS");
        signalReceiver = new WifiSignalChangeReceiver();
        // The constructor only runs from getInstance, so this registration and the
        // ConnectionManager subscription happen once per instance.
        context.registerReceiver(signalReceiver, filter);
        ConnectionManager.getInstance().addListener(this);
        initSavedState();
    }

    /**
     *
     * 方法名:getInstance
     * 功能描述:获取单例
     */
    public static WifiSignalManager getInstance() {
        if (null == instance) {
            synchronized (WifiSignalManager.class) {
                if (null == instance) {
                    // The application object is the context, so the receiver is registered on the
                    // application rather than on an activity.
                    instance = new WifiSignalManager(WMApplication.getInstance());
                }
            }
        }
        return instance;
    }

    private void initSavedState() {
        DebugLog.log(logTag, "initSavedSignalStatus");
        // On the same network as last saved, only the prompt flag is restored and the other fields
        // start as in resetParams. Otherwise the stored flag is reset to true and all state is
        // cleared.
        if (WifiSecurityCheckManager.isSameWifiConnection()) {
            needSignalBoostPrompt = PreferenceUtils.getPreference(context,
                "is_need_signal_boost_prompt", true);

            signalState = 0;
            firstSignalPercent = -1;
            signalSimpleLevel = -1;
            currentSignalPercent = -1;
            boostValue = -1;
            signalPending = false;

            lastFallingTime = 0;
            DebugLog.log(logTag, "lastIsNeedSignalBoostPrompt = " + needSignalBoostPrompt);
        } else {
            PreferenceUtils.putPreference(context, "is_need_signal_boost_prompt", true);
            resetParams();
        }
    }

    /**
     * Persists only while Wi-Fi is connected, and records the connection start time and SSID
     * together with the flag.
     */
    private void saveSignalStatus() {
        boolean isWifiConnected = ConnectionManager.getInstance().isWifiConnected();
        if (isWifiConnected) {
            DebugLog.log(logTag, "saveSignalStatus, mIsNeedSignalBoostPrompt = "
                + needSignalBoostPrompt);
            WifiSecurityCheckManager.saveLastConnectSuccessStartTime();
            WifiSecurityCheckManager.saveLastConnectSuccessSsid();
            PreferenceUtils.putPreference(context, "is_need_signal_boost_prompt",
                needSignalBoostPrompt);
        }
    }

    private void resetParams() {
        DebugLog.log(logTag, "resetParams");
        signalState = 0;
        firstSignalPercent = -1;
        signalSimpleLevel = -1;
        currentSignalPercent = -1;
        boostValue = -1;
        signalPending = false;
        needSignalBoostPrompt = true;

        lastFallingTime = 0;
    }

    /**
     * Sets the baseline only while it is -1, so only the first call after a reset with a non-null
     * access point takes effect. It is called both on event 1002 and on every RSSI broadcast.
     */
    private void saveFirstSignalPercent() {
        if (firstSignalPercent == -1) {
            ApConnection apConnection = WifiController.getInstance().getCurrentAp();
            if (apConnection != null) {
                DebugLog.log(logTag, "saveFirstSignalPercent, mFirstSignalPercent = "
                    + firstSignalPercent);
                firstSignalPercent = apConnection.signalPercent;
            }
        }
    }

    @Override
    public void onConnectionChanged(int event, WifiInfo wifiInfo) {
        DebugLog.log(logTag, "onConnectionStatusChanged event = " + event);
        // Event 1002 captures the baseline and event 1003 clears all signal state; other events
        // are ignored.
        switch (event) {
            case 1002:
                saveFirstSignalPercent();
                break;
            case 1003:
                resetParams();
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

    private void setSignalState(int signalState) {
        this.signalState = signalState;
    }

    public int getSignalState() {
        return signalState;
    }

    private void setCurrentSignalPercent(int currentSignalPercent) {
        this.currentSignalPercent = currentSignalPercent;
    }

    /**
     * 目前显示的信号量，信号增强后为增强后的信号量
     */
    public int getDisplayedSignalPercent() {
        // In state 3 this returns the boosted value. Otherwise it lazily computes a 0 to 99
        // percent from the live RSSI and caches it in currentSignalPercent. That cache also means
        // the next broadcast is no longer treated as a first reading.
        int displayPercent = 0;
        if (signalState == 3) {
            displayPercent = boostValue;
        } else {
            if (currentSignalPercent == -1) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo == null) {
                    return 0;
                }
                int rssi = wifiInfo.getRssi();
                currentSignalPercent = WifiManager.calculateSignalLevel(rssi, 100);
            }
            displayPercent = currentSignalPercent;
        }
        return displayPercent;
    }

    private void setSignalSimpleLevel(int signalSimpleLevel) {
        this.signalSimpleLevel = signalSimpleLevel;
    }

    public int getSignalSimpleLevel() {
        // Lazily computed on four levels (0 to 3) from the live RSSI when nothing has been
        // reported yet, then cached until reportSimpleLevel overwrites it.
        if (signalSimpleLevel == -1) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo == null) {
                return 0;
            }
            int rssi = wifiInfo.getRssi();
            signalSimpleLevel = WifiManager.calculateSignalLevel(rssi, 4);
        }
        return signalSimpleLevel;
    }

    /**
     *
     * 方法名:addSignalListener
     * 功能描述: * 注册WIFI信号变化监听
     */
    public void addSignalListener(WifiSignalListener listener) {
        DebugLog.log(logTag, "registerListener");
        // The list is created on first registration and synchronized; adding the same listener
        // twice has no effect.
        if (listeners == null) {
            listeners = Collections.synchronizedList(new ArrayList<WifiSignalListener>());
        }

        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     *
     * 方法名:removeSignalListener
     * 功能描述:反注册WIFI信号变化监听
     */
    public void removeSignalListener(WifiSignalListener listener) {
        DebugLog.log(logTag, "unRegisterListener");
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Minimum drop, in percent points, from the baseline that counts as falling; the default is
     * 20.
     */
    private int getFallingValue() {
        return PreferenceUtils.getPreference(context, "single_tip_reduce_threshold",
            20);
    }

    /**
     * Percent below which a below-threshold alert fires; the default is 60.
     */
    private int getBelowThreshold() {
        return PreferenceUtils.getPreference(context, "single_tip_low_threshold",
            60);
    }

    /**
     * Minimum change from the last reported percent needed to schedule a normal report; the
     * default is 5.
     */
    private int getSpeedUpdateThreshold() {
        return PreferenceUtils.getPreference(context, "single_REFRESH_threshold",
            5);
    }

    /**
     * Minimum minutes between two falling alerts; the default is 30.
     */
    private int getFallingIntervalMinutes() {
        return PreferenceUtils.getPreference(context, "single_tip_reduce_threshold_interval",
            30);
    }

    private void reportSimpleLevel(int signalSimpleLevel) {
        DebugLog.log(logTag, "reportRealTimeSignalSimpleLevel signalSimpleLevel = "
            + signalSimpleLevel);
        setSignalSimpleLevel(signalSimpleLevel);
        if (listeners != null && listeners.size() > 0) {
            for (WifiSignalListener listener : listeners) {
                listener.onRealTimeSignalLevel(signalSimpleLevel);
            }
        }
    }

    /**
     * A normal report returns to state 0 and clears any pending alert before notifying listeners.
     */
    private void reportNormalSignalPercent(final int signalPercent) {
        DebugLog.log(logTag, "reportSignalPercentNormal signalPercent = " + signalPercent);
        setSignalState(0);
        setCurrentSignalPercent(signalPercent);
        signalPending = false;
        if (listeners != null && listeners.size() > 0) {
            for (WifiSignalListener listener : listeners) {
                listener.onSignalPercentNormal(signalPercent);
            }
        }
    }

    /**
     * When nothing has been reported since a reset, the reading is reported as normal at once,
     * which bypasses both the alerts and the debounce.
     */
    private boolean isFirstSignalPercent(int signalPercent) {
        boolean result = false;
        if (currentSignalPercent == -1) {
            DebugLog.log(logTag, "isFirstSignalPercent signalPercent = " + signalPercent
                + ", mCurrentSignalPercent = " + currentSignalPercent);
            reportNormalSignalPercent(signalPercent);
            result = true;
        }
        return result;
    }

    /**
     * Example: baseline 80 and current 55 give a drop of 25, which is over 20. If more than 30
     * minutes (1,800,000 ms) have passed since the last fall, the state becomes 1. Math.abs also
     * lets the check pass if the clock has moved backwards.
     */
    private boolean isSignalFalling(int currentSignalPercent) {
        boolean result = false;
        long currentTime = System.currentTimeMillis();
        if (firstSignalPercent - currentSignalPercent > getFallingValue()
            && Math.abs(lastFallingTime - currentTime) > getFallingIntervalMinutes() * 60000L) {
            DebugLog.log(logTag, "isSignalFalling currentSignalPercent = " + currentSignalPercent
                + ", mFirstSignalPercent = " + firstSignalPercent + ", fallingValue = "
                + getFallingValue());
            lastFallingTime = currentTime;
            setSignalState(1);
            setCurrentSignalPercent(currentSignalPercent);
            signalPending = true;
            if (listeners != null && listeners.size() > 0) {
                for (WifiSignalListener listener : listeners) {
                    listener.onSignalFalling(currentSignalPercent);
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * Example: 45 is below 60, so the state becomes 2. Unlike falling, this has no time limit and
     * fires on every broadcast while the signal stays low and the prompt flag is set.
     */
    private boolean isSignalBelowThreshold(int currentSignalPercent) {
        boolean result = false;
        int threshold = getBelowThreshold();
        if (currentSignalPercent < threshold) {
            DebugLog.log(logTag, "isSignalBelowThreshold currentSignalPercent = "
                + currentSignalPercent + ", belowThreshold = " + getBelowThreshold());
            setSignalState(2);
            setCurrentSignalPercent(currentSignalPercent);
            signalPending = true;
            if (listeners != null && listeners.size() > 0) {
                for (WifiSignalListener listener : listeners) {
                    listener.onSignalBelowThreshold(currentSignalPercent);
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * Example: with an alert pending, a boost from 40 to 50 still leaves the value under 60. The
     * prompt flag is then turned off and saved, so no more alerts fire on this network until it is
     * reset.
     */
    private void processSignalBoost(int beforeValue, int afterValue) {
        DebugLog.log(logTag, "processSignalBoost beforeValue = " + beforeValue + ", afterValue = "
            + afterValue);
        setSignalState(3);
        boostValue = afterValue;
        if (signalPending) {
            signalPending = false;
            if (afterValue < getBelowThreshold()) {
                needSignalBoostPrompt = false;
                saveSignalStatus();
            }
        }
        if (listeners != null && listeners.size() > 0) {
            for (WifiSignalListener listener : listeners) {
                listener.onSignalBoost(beforeValue, afterValue);
            }
        }
    }

    /**
     *
     * 类名称：WifiSignalChangeReceiver   
     * 类描述：
             * WIFI信号变化
     */
    public class WifiSignalChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == context || null == intent) {
                return;
            }
            String action = intent.getAction();
            DebugLog.log(logTag, "WifiSignalChangeReceiver getAction = " + intent.toString());
            if (WifiManager.RSSI_CHANGED_ACTION.equals(action)) {
                int newRssi = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, 0);
                ApConnection apConnection = WifiController.getInstance().getCurrentAp();
                // An RSSI of 0 is the getIntExtra default here, so it is treated as a missing
                // extra.
                if (newRssi == 0 || apConnection == null) {
                    return;
                }
                // The new RSSI is set on the access point before its signalLevel and signalPercent
                // are read below.
                apConnection.setRssi(newRssi);
                saveFirstSignalPercent();
                reportSimpleLevel(apConnection.signalLevel);

                int currentSignalPercent = apConnection.signalPercent;
                DebugLog.log(logTag, "WifiSignalChangeReceiver currentSignalPercent = "
                    + currentSignalPercent);

                // Because of && short-circuiting, the below-threshold check runs only if no
                // falling alert fired. Both checks are skipped when the prompt flag is false. The
                // debounced normal report is reached only when neither alert fires.
                if (!isFirstSignalPercent(currentSignalPercent)) {
                    if (!(needSignalBoostPrompt && isSignalFalling(currentSignalPercent))
                        && !(needSignalBoostPrompt && isSignalBelowThreshold(currentSignalPercent))) {
                        // Example: last reported 70 and new 64 differ by 6, which is over 5, so a
                        // report is scheduled. A new value of 66 differs by only 4 and is ignored.
                        if (Math.abs(currentSignalPercent - WifiSignalManager.this.currentSignalPercent) > getSpeedUpdateThreshold()) {//默认值是5
                            // Cancelling the earlier pending report means only the latest
                            // qualifying reading within the one-second delay reaches listeners.
                            if (null != pendingReport) {
                                pendingReport.cancel(true);
                            }
                            pendingReport = RequestManager.getScheduledExecutor().schedule(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // The executor thread hands the report to the main thread,
                                        // so fields and listeners are touched there.
                                        WMApplication.getInstance().postToMainThread(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    reportNormalSignalPercent(currentSignalPercent);
                                                }
                                            });
                                    }
                                }, 1000, TimeUnit.MILLISECONDS);
                        }
                    }
                }

            } else if (TextUtils.equals("com.leo.wifi.action.SIGNAL_BOOST_SUCCESS", action)) {
                // Both extras are required, and the -1 defaults mark a value as missing.
                int beforeValue = intent.getIntExtra("key_signal_boost_before_value", -1);
                int afterValue = intent.getIntExtra("key_signal_boost_after_value", -1);
                if (beforeValue == -1 || afterValue == -1) {
                    return;
                }
                processSignalBoost(beforeValue, afterValue);
            }
        }
    }

    /**
     *
     * 类名称：WifiSignalListener   
     * 类描述：
             * WIFI信号变化监听
     */
    public interface WifiSignalListener {
        /**
         * 回调函数，信号是否跌落
         *
         * @param signalPercent 当前网络信号强度
         */
        void onSignalFalling(final int signalPercent);

        /**
         * 回调函数，信号是否低于阈值
         *
         * @param signalPercent 当前网络信号强度
         */
        void onSignalBelowThreshold(final int signalPercent);

        /**
         * 回调函数，信号增强结果
         *
         * @param beforeValue 增强前信号强度
         * @param afterValue 增强后信号强度
         */
        void onSignalBoost(final int beforeValue, final int afterValue);

        /**
         * 回调函数，实时普通信号级别
         *
         * @param signalLevel 当前网络信号级别
         */
        void onRealTimeSignalLevel(final int signalLevel);

        /**
         * 回调函数，返回信号强度给外界，普通处理
         *
         * @param signalPercent 当前网络信号强度
         */
        void onSignalPercentNormal(final int signalPercent);
    };
}
