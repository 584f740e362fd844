package com.leo.wifi.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.leo.wifi.ConsoleEnv;
import com.leo.wifi.HostState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** J8: the device scan sweeps the Wi-Fi subnet the host reports, here a loopback /29. */
@RunWith(RobolectricTestRunner.class)
public class WifiScannerTest {

    @Before
    public void setUp() throws Exception {
        ConsoleEnv.reset();
        HostState.apply();
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // 127.0.0.41/29: the sweep covers .41 to .46, all answered by this machine's loopback
        shadowOf(wm.getConnectionInfo()).setInetAddress(InetAddress.getByName("127.0.0.41"));
        DhcpInfo dhcp = wm.getDhcpInfo();
        dhcp.netmask = 0xf8ffffff;
        shadowOf(wm).setDhcpInfo(dhcp);
    }

    @Test
    public void sweepFindsTheLoopbackHostsAndThisDevice() throws Exception {
        final Map<String, ScanResult> found = new ConcurrentHashMap<>();
        final int[] progress = {0, 0};
        WifiScanner scanner = new WifiScanner();
        scanner.scan(RuntimeEnvironment.getApplication(), new WifiScanner.ScanCallback() {
            @Override
            public void onProgress(int total, int processed) {
                progress[0] = total;
                progress[1] = processed;
            }

            @Override
            public void onDeviceFound(ScanResult result) {
                found.put(result.getIp(), result);
            }
        });
        try {
            assertTrue(ConsoleEnv.idleUntil(() -> progress[0] > 0 && progress[1] == progress[0], 20000));
        } finally {
            scanner.stop();
        }
        assertEquals(6, progress[0]);
        assertEquals(DeviceType.SELF, found.get("127.0.0.41").getType());
        for (int host = 42; host <= 46; host++) {
            ScanResult r = found.get("127.0.0.4" + (host - 40));
            assertTrue("127.0.0." + host + " not found: " + found.keySet(), r != null);
            // no ARP entry on loopback: no MAC, so no vendor
            assertEquals("00:00:00:00:00:00", r.getMac());
            assertEquals("", r.getVendor());
        }
    }

    @Test
    public void aSubnetWiderThanA24IsSweptWhole() throws Exception {
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wm.getDhcpInfo();
        dhcp.netmask = 0x00feffff; // 255.255.254.0, a /23: 127.0.0.1 to 127.0.1.254
        shadowOf(wm).setDhcpInfo(dhcp);
        final int[] total = {0};
        WifiScanner scanner = new WifiScanner();
        scanner.scan(RuntimeEnvironment.getApplication(), new WifiScanner.ScanCallback() {
            @Override
            public void onProgress(int all, int processed) {
                total[0] = all;
            }

            @Override
            public void onDeviceFound(ScanResult result) {
            }
        });
        try {
            assertTrue(ConsoleEnv.idleUntil(() -> total[0] > 0, 20000));
        } finally {
            scanner.stop();
        }
        assertEquals(510, total[0]);
    }
}
