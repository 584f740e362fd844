package com.leo.wifi.hotspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.wifi.WifiConfiguration;
import android.widget.TextView;

import com.leo.wifi.ConsoleEnv;
import com.leo.wifi.HostState;
import com.leo.wifi.R;
import com.leo.wifi.ui.HomeActivity;
import com.leo.wifi.ui.HotspotActivity;
import com.leo.wifi.wificonsole.WifiController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J7: the personal hotspot turns on and off, following the state the host's Wi-Fi service reports. */
@RunWith(RobolectricTestRunner.class)
public class HotspotManagerTest {

    @Before
    public void setUp() {
        ConsoleEnv.reset();
        HostState.apply();
    }

    private static void idle() throws Exception {
        ConsoleEnv.idleUntil(() -> false, 200);
    }

    @Test
    public void hotspotTurnsOnAndOffAsTheHostReports() throws Exception {
        final HotspotManager hotspot = WifiController.getInstance().getHotspotManager();
        final List<Integer> reported = new ArrayList<>();
        hotspot.addListener(new HotspotManager.HotspotListener() {
            @Override
            public void onClientsUpdated(List<HotspotClientScanResult> clients) {
            }

            @Override
            public void onNetworkChanged() {
                reported.add(hotspot.getApState());
            }
        });
        assertFalse(hotspot.isHotspotEnabled());

        assertTrue(hotspot.setHotspotEnabled(true));
        // Wi-Fi goes off first
        assertFalse(WifiController.getInstance().getWifiManager().isWifiEnabled());
        idle();
        assertTrue(hotspot.isHotspotEnabled());
        assertTrue(hotspot.setHotspotEnabled(false));
        idle();
        assertFalse(hotspot.isHotspotEnabled());
        assertEquals(Arrays.asList(12, 13, 10, 11), reported);
    }

    @Test
    public void hotspotScreenTurnsItOnAndOffAndTheWifiTabClosesItForWifi() throws Exception {
        HotspotManager hotspot = WifiController.getInstance().getHotspotManager();
        HotspotActivity screen = Robolectric.buildActivity(HotspotActivity.class).setup().get();
        screen.findViewById(R.id.hotspot_guide_ok).performClick();
        screen.findViewById(R.id.hotspot_switch).performClick();
        idle();
        assertTrue(hotspot.isHotspotEnabled());
        screen.findViewById(R.id.hotspot_switch).performClick();
        idle();
        assertFalse(hotspot.isHotspotEnabled());
        screen.findViewById(R.id.hotspot_switch).performClick();
        idle();

        // home shows the running hotspot with the host's configured name
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        assertTrue(home.findViewById(R.id.home_hotspot).isShown());
        assertEquals(HostState.load().getProperty("hotspot.ssid"),
                ((TextView) home.findViewById(R.id.home_hotspot_name)).getText().toString());

        home.getFragmentManager().findFragmentByTag("WifiFragment").getView()
                .findViewById(R.id.titlebar_switch).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_right_btn).performClick();
        idle();
        assertFalse(hotspot.isHotspotEnabled());
        assertTrue(WifiController.getInstance().getWifiManager().isWifiEnabled());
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
