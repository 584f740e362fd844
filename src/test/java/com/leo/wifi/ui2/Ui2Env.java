package com.leo.wifi.ui2;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.leo.wifi.ConsoleEnv;
import com.leo.wifi.wificonsole.WifiController;

import org.robolectric.shadows.ShadowNetworkInfo;


/** Console state, Wi-Fi off and waiting, for the ui2 screen tests (Wi-Fi on: HostState). */
public final class Ui2Env {
    private Ui2Env() {
    }

    /**
     * The console as the running app has it: fresh singletons for this test's application (an
     * earlier test's stay in the static fields) and one scan classified (the host state has the
     * connected network saved).
     */
    public static WifiController scannedConsole(Context context) throws Exception {
        ConsoleEnv.reset();
        final WifiController controller = WifiController.getInstance();
        controller.refresh(true);
        ConsoleEnv.idleUntil(() -> controller.getCurrentAp() != null, 10000);
        return controller;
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
}
