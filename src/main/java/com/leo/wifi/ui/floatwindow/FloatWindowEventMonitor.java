/*
 * Turns callbacks from the connection, signal and security-check managers into status and
 * exception values for one HandleEventListener. startMonitor requires that listener, creates a new
 * FloatWindowInfo, seeds its exceptionState from the current connection and security status, then
 * registers all three callbacks; stopMonitor unregisters them. exceptionState is the shared memory
 * of the last exception or state pushed: dispatchException checks it through isBlockedBy,
 * canShowException and isSignalAllowed to drop repeats, treat the two signal exceptions as one,
 * and let security exceptions hold over signal ones. dispatchStatus passes plain statuses through,
 * except that a successful connection may be reported as a security exception instead.
 */
package com.leo.wifi.ui.floatwindow;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.leo.wifi.toolbox.debug.DebugLog;
import com.leo.wifi.utils.ConnectionManager;
import com.leo.wifi.wificonsole.WifiSecurityCheckManager;
import com.leo.wifi.wificonsole.WifiSignalManager;
import com.leo.wifi.wificonsole.WifiUtils;

// 1.关闭wifi 2.连接上wifi 3.信号减弱到某一程度 4.当前 wifi能 上访问互联网 5.热点开关
public class FloatWindowEventMonitor {

    private HandleEventListener listener;

    private FloatWindowInfo windowInfo;

    private String signalFallTag = "com.leo.wifi.ui.floatwindow.exception_singal_fall";
    private String signalBelowThresholdTag = "com.leo.wifi.ui.floatwindow.exception_singal_below_threshold";
    private String signalNormalTag = "com.leo.wifi.ui.floatwindow.exception_singal_normal";
    private String securityUnuseCheckTag = "com.leo.wifi.ui.floatwindow.exception_security_unuse_check";
    private String securitySafetyTag = "com.leo.wifi.ui.floatwindow.exception_secutiry_safety";
    private String securityPingFailedTag = "com.leo.wifi.ui.floatwindow.exception_secutiry_ping_failed";
    private String signalBoostTag = "com.leo.wifi.ui.floatwindow.singnal_boost";

    /**
     * Only events 1002 and 1003 are forwarded; any other connection event is just logged.
     */
    ConnectionManager.ConnectionListener connectionListener = new ConnectionManager.ConnectionListener() {
        @Override
        public void onConnectionChanged(int event, WifiInfo info) {
            DebugLog.printSeparator();
            DebugLog.log("FloatWindowEventMonitor", "event = " + event);
            if (info != null) {
                DebugLog.log("FloatWindowEventMonitor", "info = " + info.toString());
            } else {
                DebugLog.log("FloatWindowEventMonitor", "info = null");
            }
            switch (event) {
                case 1002:// 连wifi
                    dispatchStatus(FloatWindowType.STATUS_WIFI_CONNECT_SUCCESS);
                    break;
                case 1003:// 连wifi失败
                    dispatchStatus(FloatWindowType.STATUS_WIFI_CONNECT_FAILED);
                    break;
            }
        }

        @Override
        public void onWifiStateChanged(int event) {
            DebugLog.log("FloatWindowEventMonitor", "onWiFiStatusChanged-->>" + "event = " + event);
            switch (event) {
                // Only the disabled state is forwarded; other Wi-Fi states are ignored.
                case WifiManager.WIFI_STATE_DISABLED:
                    dispatchStatus(FloatWindowType.STATUS_WIFI_CLOSED);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onWifiApStateChanged(int event) {
            DebugLog.log("FloatWindowEventMonitor", "onWifiApStatusChanged-->>event:" + event);
            switch (event) {
                case 11:
                    // 热点关闭
                    boolean isWifiEnd = WifiUtils.isWifiEnabled2();
                    if (!isWifiEnd) {// wifi关闭了 显示wifi关闭了
                        dispatchStatus(FloatWindowType.STATUS_WIFI_CLOSED);
                    }
                    break;
                // Event 13 reports the hotspot status; other hotspot events are ignored.
                case 13:
                    dispatchStatus(FloatWindowType.STATUS_HOTPSOT);
                    break;
                default:
                    break;
            }
        }
    };

    WifiSecurityCheckManager.SecurityCheckListener securityListener = new WifiSecurityCheckManager.SecurityCheckListener() {
        @Override
        public void onSecurityCheckStatus(int securityCheckStatus) {
            // Security status 1001 becomes the safety state and 1003 the ping-failed exception,
            // both through dispatchException so they are filtered against exceptionState; other
            // codes are ignored.
            switch (securityCheckStatus) {
                case 1001:
                    dispatchException(FloatWindowType.STATUS_WIFI_SECURITY_SAFETY);
                    break;
                case 1003:
                    DebugLog.log("FloatWindowEventMonitor", "onWifiSecurityCheckStatus-->>" + "security ping failed");
                    dispatchException(FloatWindowType.EXCEPTION_WIFI_SECURITY_PING_FAILED);

                    break;
            }
        }
    };

    /**
     * Falling and below-threshold signals become exceptions; normal percent and boost both become
     * the normal-signal state, and real-time levels are ignored.
     */
    private WifiSignalManager.WifiSignalListener signalListener = new WifiSignalManager.WifiSignalListener() {

        @Override
        public void onSignalFalling(int signal) {
            DebugLog.log("FloatWindowEventMonitor", "onWifiSignalFalling");
            dispatchException(FloatWindowType.EXCEPTION_WIFI_SINGAL_FALL);
        }

        @Override
        public void onSignalBelowThreshold(int signal) {
            DebugLog.log("FloatWindowEventMonitor", "onWifiSignalBelowThreshold");
            dispatchException(FloatWindowType.EXCEPTION_WIFI_SINGAL_BELOW_THRESHOLD);
        }

        @Override
        public void onRealTimeSignalLevel(int realTimeSignalLevel) {
        }

        @Override
        public void onSignalPercentNormal(int signalPercent) {
            dispatchException(FloatWindowType.STATUS_WIFI_SINGAL_NORMAL);
        }

        @Override
        public void onSignalBoost(int beforeSignal, int afterSignal) {
            dispatchException(FloatWindowType.STATUS_WIFI_SINGAL_NORMAL);
        }

    };

    public void startMonitor() {
        DebugLog.log("FloatWindowEventMonitor", "startProcess");
        // Every dispatch calls the listener without a null check, so it must be set before any
        // callback can arrive.
        if (listener == null) {
            throw new IllegalStateException(" must set HandleEventListener before start process");
        }
        // A new info per start clears the suppression memory, and it is created before the
        // listeners are registered so no callback finds it null.
        windowInfo = new FloatWindowInfo();
        initFloatWindowState();
        // 注册wifi连接状态变化的监听
        ConnectionManager.getInstance().addListener(connectionListener);
        //注册信号变化的监听
        WifiSignalManager.getInstance().addSignalListener(signalListener);
        //注册可疑热点的监听
        WifiSecurityCheckManager.getInstance().registerListener(securityListener);
    }

    public void stopMonitor() {
        DebugLog.log("FloatWindowEventMonitor", "stopProcess");
        ConnectionManager.getInstance().removeListener(connectionListener);
        WifiSignalManager.getInstance().removeSignalListener(signalListener);
        WifiSecurityCheckManager.getInstance().unRegisterListener(securityListener);
    }

    /**
     * Only seeds exceptionState and never notifies the listener. When connected, status 1003 gives
     * ping failed, 1002 gives unused check, and anything else gives the safety state; when not
     * connected it stays null. A seeded safety state blocks normal-signal reports until a signal
     * exception arrives, and blocks a repeated safety report.
     */
    public void initFloatWindowState() {
        DebugLog.log("FloatWindowEventMonitor", "handleInitFloatWindowState");
        boolean isWifiEnabled = ConnectionManager.getInstance().isWifiConnected();
        if (isWifiEnabled) {
            int securityStatus = WifiSecurityCheckManager.getInstance().getSecurityCheckStatus();
            switch (securityStatus) {
                case 1003:
                    windowInfo.exceptionState = FloatWindowType.EXCEPTION_WIFI_SECURITY_PING_FAILED;
                    break;
                case 1002:
                    windowInfo.exceptionState = FloatWindowType.EXCEPTION_WIFI_SECURITY_UNUSE_CHECK;
                    break;
                default:
                    windowInfo.exceptionState = FloatWindowType.STATUS_WIFI_SECURITY_SAFETY;
                    break;
            }
        }
    }

    public void setListener(HandleEventListener listener) {
        this.listener = listener;
    }

    /**
     * Plain states go to onStatusChanged and exception values to onExceptionChanged, except that
     * the safety and normal-signal states from dispatchException also use onStatusChanged.
     */
    public interface HandleEventListener {

        void onStatusChanged(FloatWindowType status);

        void onExceptionChanged(FloatWindowType exceptionStatus);
    }

    /**
     * Statuses other than the four handled here are dropped. Only the connect-success branch can
     * change exceptionState; the other branches forward unchanged.
     */
    private void dispatchStatus(FloatWindowType status) {
        switch (status) {
            case STATUS_WIFI_CLOSED:
                listener.onStatusChanged(FloatWindowType.STATUS_WIFI_CLOSED);
                break;
            case STATUS_WIFI_CONNECT_SUCCESS:
                // A new connection is checked against the current security result: 1003 or 1002 is
                // sent as the matching exception and recorded, so later signal exceptions are
                // suppressed by canShowException; otherwise plain success is sent and
                // exceptionState stays as it was.
                int securityStatus = WifiSecurityCheckManager.getInstance().getSecurityCheckStatus();
                if (securityStatus == 1003) {
                    listener.onExceptionChanged(FloatWindowType.EXCEPTION_WIFI_SECURITY_PING_FAILED);
                    windowInfo.exceptionState = FloatWindowType.EXCEPTION_WIFI_SECURITY_PING_FAILED;
                } else if (securityStatus == 1002) {
                    listener.onExceptionChanged(FloatWindowType.EXCEPTION_WIFI_SECURITY_UNUSE_CHECK);
                    windowInfo.exceptionState = FloatWindowType.EXCEPTION_WIFI_SECURITY_UNUSE_CHECK;
                } else {
                    listener.onStatusChanged(FloatWindowType.STATUS_WIFI_CONNECT_SUCCESS);
                }
                break;
            case STATUS_WIFI_CONNECT_FAILED:
                listener.onStatusChanged(FloatWindowType.STATUS_WIFI_CONNECT_FAILED);
                break;
            case STATUS_HOTPSOT:
                listener.onStatusChanged(FloatWindowType.STATUS_HOTPSOT);
                break;
            default:
                break;
        }
    }

    private void dispatchException(FloatWindowType exception) {
        switch (exception) {
            case STATUS_WIFI_SECURITY_SAFETY:
                // Safety passes only when nothing is recorded or the recorded state is the
                // unused-check exception; a repeat or any other recorded state blocks it.
                if (!isBlockedBy(exception)) {
                    windowInfo.exceptionState = FloatWindowType.STATUS_WIFI_SECURITY_SAFETY;
                    listener.onStatusChanged(FloatWindowType.STATUS_WIFI_SECURITY_SAFETY);
                }
                break;
            case EXCEPTION_WIFI_SECURITY_PING_FAILED:
                DebugLog.log("FloatWindowEventMonitor", "onWifiSecurityCheckStatus-->>" + "security ping failed");
                // Ping failed overrides any recorded state and is suppressed only when it is
                // already the recorded one.
                if (windowInfo.exceptionState == null || windowInfo.exceptionState != FloatWindowType.EXCEPTION_WIFI_SECURITY_PING_FAILED) {
                    listener.onExceptionChanged(FloatWindowType.EXCEPTION_WIFI_SECURITY_PING_FAILED);
                    windowInfo.exceptionState = FloatWindowType.EXCEPTION_WIFI_SECURITY_PING_FAILED;
                }
                break;
            case STATUS_WIFI_SINGAL_NORMAL:
                // Example: after a signal fall, a normal signal is sent and recorded; a second
                // normal report is then blocked because the recorded state is no longer a signal
                // exception.
                if (isSignalAllowed()) {
                    listener.onStatusChanged(FloatWindowType.STATUS_WIFI_SINGAL_NORMAL);
                    windowInfo.exceptionState = FloatWindowType.STATUS_WIFI_SINGAL_NORMAL;
                }
                break;
            case EXCEPTION_WIFI_SINGAL_FALL:
                // A false result from canShowException means send: the exception is sent and
                // recorded, which then suppresses both signal exceptions until another state
                // replaces it.
                if (!canShowException(exception)) {
                    listener.onExceptionChanged(FloatWindowType.EXCEPTION_WIFI_SINGAL_FALL);
                    windowInfo.exceptionState = FloatWindowType.EXCEPTION_WIFI_SINGAL_FALL;
                }
                break;
            case EXCEPTION_WIFI_SINGAL_BELOW_THRESHOLD:
                if (!canShowException(exception)) {
                    listener.onExceptionChanged(FloatWindowType.EXCEPTION_WIFI_SINGAL_BELOW_THRESHOLD);
                    windowInfo.exceptionState = FloatWindowType.EXCEPTION_WIFI_SINGAL_BELOW_THRESHOLD;
                }
                break;
            default:
                break;
        }
    }

    /**
     * No recorded state, or a recorded unused-check exception that differs from the argument,
     * gives false; everything else, including an exact repeat, gives true.
     */
    private boolean isBlockedBy(FloatWindowType exception) {
        boolean ret = false;
        if (windowInfo.exceptionState != null) {
            if (windowInfo.exceptionState == exception) {
                ret = true;
            } else {
                switch (windowInfo.exceptionState) {
                    case EXCEPTION_WIFI_SECURITY_UNUSE_CHECK:
                        ret = false;
                        break;
                    default:
                        ret = true;
                        break;
                }
            }
        }
        return ret;
    }

    // 返回true表示当前状态下不再显示该异常
    private boolean canShowException(FloatWindowType exception) {
        boolean ret = true;
        if (exception == null) {
            return true;
        }
        if (windowInfo.exceptionState == null) {
            ret = false;
        } else {

            switch (windowInfo.exceptionState) {
                case EXCEPTION_WIFI_SECURITY_UNUSE_CHECK:
                case EXCEPTION_WIFI_SECURITY_PING_FAILED:
                    ret = true;
                    break;
                default:
                    if (windowInfo.exceptionState == exception
                            || (windowInfo.exceptionState == FloatWindowType.EXCEPTION_WIFI_SINGAL_FALL && exception == FloatWindowType.EXCEPTION_WIFI_SINGAL_BELOW_THRESHOLD)
                            || (windowInfo.exceptionState == FloatWindowType.EXCEPTION_WIFI_SINGAL_BELOW_THRESHOLD && exception == FloatWindowType.EXCEPTION_WIFI_SINGAL_FALL)) {
                        ret = true;
                    } else {
                        ret = false;
                    }
                    break;
            }
        }
        return ret;
    }

    /**
     * True when nothing is recorded or the recorded state is one of the two signal exceptions, so
     * a normal-signal report only follows a signal problem or a fresh start.
     */
    private boolean isSignalAllowed() {
        boolean ret = true;
        if (windowInfo.exceptionState == null) {
            ret = true;
        } else {

            switch (windowInfo.exceptionState) {
                case EXCEPTION_WIFI_SINGAL_FALL:
                case EXCEPTION_WIFI_SINGAL_BELOW_THRESHOLD:
                    ret = true;
                    break;
                default:
                    ret = false;
                    break;
            }
        }
        return ret;
    }
}
