package com.leo.wifi.hotspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.leo.wifi.ConsoleEnv;
import com.leo.wifi.HostState;
import com.leo.wifi.wificonsole.WifiController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** J7: the personal hotspot follows the state the host's Wi-Fi service reports. */
@RunWith(RobolectricTestRunner.class)
public class HotspotManagerTest {

    @Before
    public void setUp() {
        ConsoleEnv.reset();
        HostState.apply();
    }

    private static void hostApState(Application app, int state) throws Exception {
        app.sendBroadcast(new Intent(WifiManager.WIFI_AP_STATE_CHANGED_ACTION).putExtra("wifi_state", state));
        ConsoleEnv.idleUntil(() -> false, 200);
    }

    @Test
    public void hotspotStateFollowsTheHost() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HotspotManager hotspot = WifiController.getInstance().getHotspotManager();
        final int[] changes = {0};
        hotspot.addListener(new HotspotManager.HotspotListener() {
            @Override
            public void onClientsUpdated(List<HotspotClientScanResult> clients) {
            }

            @Override
            public void onNetworkChanged() {
                changes[0]++;
            }
        });
        assertFalse(hotspot.isHotspotEnabled());

        hostApState(app, 12);
        assertFalse(hotspot.isHotspotEnabled());
        hostApState(app, 13);
        assertTrue(hotspot.isHotspotEnabled());
        assertEquals(13, hotspot.getApState());
        hostApState(app, 11);
        assertFalse(hotspot.isHotspotEnabled());
        // each reported state reached the listeners
        assertTrue(String.valueOf(changes[0]), changes[0] >= 3);
    }

    @Test
    public void configurationIsWrittenToTheHostAndReadBack() {
        HotspotManager hotspot = WifiController.getInstance().getHotspotManager();
        WifiConfiguration secured = hotspot.buildConfiguration(hotspot.getWifiConfiguration(), true, "MyHotspot", "pass1234");
        hotspot.updateConfiguration(secured);
        HotspotConfig config = hotspot.getConfig();
        assertEquals("MyHotspot", config.ssid);
        assertEquals("pass1234", config.password);
        assertEquals(3, config.securityType);

        hotspot.updateConfiguration(hotspot.buildConfiguration(hotspot.getWifiConfiguration(), false, "MyHotspot", null));
        assertEquals(1, hotspot.getConfig().securityType);
    }
}
