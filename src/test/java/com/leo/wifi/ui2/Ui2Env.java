package com.leo.wifi.ui2;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

/** Device state and waiting for the ui2 screen tests (Robolectric shadows only). */
public final class Ui2Env {
    public static final String SSID = "ui2-test-ap";
    public static final String BSSID = "02:00:00:00:01:18";

    private Ui2Env() {
    }

    /** Wi-Fi on and connected to one access point, which is also the only scan result. */
    public static void connectWifi(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"" + SSID + "\"");
        shadowOf(info).setBSSID(BSSID);
        shadowOf(info).setRssi(-60);
        shadowOf(info).setNetworkId(1);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(info);
        ScanResult scan = new ScanResult();
        scan.SSID = SSID;
        scan.BSSID = BSSID;
        scan.capabilities = "[WPA2-PSK-CCMP][ESS]";
        scan.level = -60;
        scan.frequency = 2437;
        shadowOf(wifi).setScanResults(Collections.singletonList(scan));
        setWifiNetwork(context, NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED);
    }

    /** Wi-Fi switched off, no Wi-Fi network. */
    public static void wifiOff(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        setWifiNetwork(context, NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.State.DISCONNECTED);
    }

    private static void setWifiNetwork(Context context, NetworkInfo.DetailedState detailed, NetworkInfo.State state) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
        shadowOf(cm).setActiveNetworkInfo(state == NetworkInfo.State.CONNECTED ? network : null);
    }

    /**
     * Runs the main looper until the condition holds, moving the clock stepMs per 20 ms of real
     * time (20 keeps it in step with background threads that measure real time).
     */
    public static boolean idleUntil(Callable<Boolean> condition, long timeoutMs, long stepMs) throws Exception {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return condition.call();
    }
}
