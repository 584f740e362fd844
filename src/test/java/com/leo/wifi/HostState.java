package com.leo.wifi;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.TempDirectory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host state kept in stubs/host.properties: Wi-Fi on and connected, a few scan results, a
 * loopback subnet, the data partition, the hotspot configuration. The host shadows
 * (HostWifiManager, HostConnectivityManager, HostStatFs, HostEnvironment; given to every test by
 * src/test/resources/robolectric.properties) show it to the app from its start on; apply() then
 * tells the app's receivers, as the system does.
 */
public final class HostState {

    /** What the running test gives in place of the file (each test has its own temp directory). */
    private static final Properties given = new Properties();
    private static TempDirectory givenFor;

    private HostState() {
    }

    public static Properties load() {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream("stubs/host.properties")) {
            p.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("stubs/host.properties", e);
        }
        if (givenFor == RuntimeEnvironment.getTempDirectory()) {
            p.putAll(given);
        }
        return p;
    }

    /**
     * The host state KEY=VALUE for the running test, in place of the file's. Given before the
     * host's first use, so before the application starts (the test's @LazyApplication).
     */
    public static void give(String key, String value) {
        if (givenFor != RuntimeEnvironment.getTempDirectory()) {
            given.clear();
            givenFor = RuntimeEnvironment.getTempDirectory();
        }
        given.setProperty(key, value);
    }

    /** The host state, then the broadcasts that tell the app's receivers of it. */
    public static void apply() {
        Context ctx = RuntimeEnvironment.getApplication();
        WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean on = wm.isWifiEnabled();
        Intent state = new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION);
        state.putExtra(WifiManager.EXTRA_WIFI_STATE, on ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED);
        ctx.sendBroadcast(state);
        Intent net = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        net.putExtra(WifiManager.EXTRA_NETWORK_INFO, cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
        net.putExtra(WifiManager.EXTRA_WIFI_INFO, wm.getConnectionInfo());
        ctx.sendBroadcast(net);
        ctx.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }

    static boolean wifiOn(Properties p) {
        return Boolean.parseBoolean(p.getProperty("wifi.enabled"));
    }

    static WifiInfo wifiInfo(Properties p, int networkId) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        ShadowWifiInfo si = shadowOf(info);
        si.setSSID(p.getProperty("wifi.ssid"));
        si.setBSSID(p.getProperty("wifi.bssid"));
        si.setRssi(Integer.parseInt(p.getProperty("wifi.rssi")));
        si.setLinkSpeed(Integer.parseInt(p.getProperty("wifi.linkSpeed")));
        si.setFrequency(Integer.parseInt(p.getProperty("wifi.frequency")));
        si.setNetworkId(networkId);
        si.setSupplicantState(SupplicantState.COMPLETED);
        si.setInetAddress(address(p.getProperty("wifi.ip")));
        return info;
    }

    static DhcpInfo dhcp(Properties p) {
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = ipv4(p.getProperty("wifi.ip"));
        dhcp.gateway = ipv4(p.getProperty("wifi.gateway"));
        dhcp.netmask = ipv4(p.getProperty("wifi.netmask"));
        dhcp.dns1 = ipv4(p.getProperty("wifi.dns"));
        dhcp.serverAddress = dhcp.gateway;
        return dhcp;
    }

    static List<ScanResult> scanResults(Properties p) {
        List<ScanResult> results = new ArrayList<>();
        for (int i = 1; p.containsKey("scan." + i); i++) {
            String[] f = p.getProperty("scan." + i).split(",");
            results.add(ShadowScanResult.newInstance(f[0], f[1], f[2], Integer.parseInt(f[3]), Integer.parseInt(f[4])));
        }
        return results;
    }

    static NetworkInfo wifiNetwork(Properties p) {
        boolean on = wifiOn(p);
        return ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    private static InetAddress address(String ip) {
        try {
            return InetAddress.getByName(ip);
        } catch (IOException e) {
            throw new IllegalArgumentException(ip, e);
        }
    }

    /** An IPv4 address as Android's DhcpInfo holds it (first octet in the low byte). */
    private static int ipv4(String ip) {
        byte[] b = address(ip).getAddress();
        return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
    }
}
