package com.leo.wifi.ui2;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.leo.wifi.toolbox.check.SecurityChecker;
import com.leo.wifi.utils.ConnectionManager;
import com.leo.wifi.utils.DatabaseManager;
import com.leo.wifi.wificonsole.WifiController;
import com.leo.wifi.wificonsole.WifiSecurityCheckManager;
import com.leo.wifi.wificonsole.fetcher.ApScanner;
import com.leo.wifi.wificonsole.fetcher.ScanHelper;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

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
        Class<?>[] singletons = {DatabaseManager.class, ConnectionManager.class, WifiController.class, ApScanner.class,
                ScanHelper.class, SecurityChecker.class, WifiSecurityCheckManager.class};
        for (Class<?> c : singletons) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        final WifiController controller = WifiController.getInstance();
        controller.refresh(true);
        idleUntil(() -> controller.getCurrentAp() != null, 10000, 20);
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
