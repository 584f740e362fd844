package com.leo.wifi.wificonsole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.leo.wifi.ConsoleEnv;
import com.leo.wifi.HostState;
import com.leo.wifi.dao.WifiInfo;
import com.leo.wifi.dao.WifiInfoDao;
import com.leo.wifi.utils.DatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * J3/J4/J5/J20: the Wi-Fi console classifies the host's scan results (stubs/host.properties:
 * HomeNet connected, CoffeeShop and Library open, Neighbour-5G secured), shields APs, digs.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiControllerTest {

    private WifiManager wifiManager;

    @Before
    public void setUp() {
        ConsoleEnv.reset();
        HostState.apply();
        // HomeNet is a saved network and the one connected (the host's state)
        wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    private static List<String> ssids(List<ApConnection> aps) {
        List<String> names = new ArrayList<>();
        for (ApConnection ap : aps) {
            names.add(ap.apInfo.ssid);
        }
        return names;
    }

    private static void shieldInDatabase(String ssid) {
        WifiInfo row = new WifiInfo();
        row.setSsid(ssid);
        row.setSec_level(1);
        row.setConnect_conunt(0);
        row.setIs_shield(true);
        DatabaseManager.getInstance().getWifiInfoDao().insert(row);
    }

    /**
     * The controller once it has read the shielded APs (count expected) and classified a scan made
     * after that (its own first scan may come before the shielded list is loaded).
     */
    private static WifiController scanned(final int shielded) throws Exception {
        final WifiController controller = WifiController.getInstance();
        assertTrue("shielded not loaded", ConsoleEnv.idleUntil(
                () -> controller.getShieldedAps().size() == shielded, 10000));
        final int[] changed = {0};
        controller.addWifiListener(new WifiController.WifiListener() {
            @Override
            public void onApsChanged() {
                changed[0]++;
            }

            @Override
            public void onPosterCount(int count) {
            }

            @Override
            public void onAutoDig(int knownSize, boolean hasChained) {
            }
        });
        controller.refresh(true);
        assertTrue("no scan classified", ConsoleEnv.idleUntil(() -> changed[0] > 0, 10000));
        return controller;
    }

    @Test
    public void scanResultsClassifyIntoCurrentFreeNearAndShielded() throws Exception {
        shieldInDatabase("Library");
        WifiController controller = scanned(1);

        assertEquals("HomeNet", controller.getCurrentAp().apInfo.ssid);
        assertTrue(controller.getCurrentAp().isConnected());
        assertNotNull(controller.getCurrentAp().wifiInfo);
        assertEquals("HomeNet", controller.getCurrentAp().wifiInfo.getSsid());
        assertEquals(listOf("CoffeeShop"), ssids(controller.getFreeAps()));
        assertEquals(listOf("Neighbour-5G"), ssids(controller.getNearAps()));
        assertEquals(listOf("Library"), ssids(controller.getShieldedAps()));
    }

    @Test
    public void shieldingAndUnshieldingPersist() throws Exception {
        WifiController controller = scanned(0);
        ApConnection coffee = controller.findFreeApBySsid("CoffeeShop");
        controller.shieldAp(coffee);
        assertTrue(controller.getShieldedAps().contains(coffee));
        final WifiInfoDao dao = DatabaseManager.getInstance().getWifiInfoDao();
        assertTrue(ConsoleEnv.idleUntil(() -> !dao.queryBuilder()
                .where(WifiInfoDao.Properties.Ssid.eq("CoffeeShop"), WifiInfoDao.Properties.Is_shield.eq(true))
                .list().isEmpty(), 5000));

        // a new start reads it back and leaves it out of the lists
        ConsoleEnv.reset();
        controller = scanned(1);
        assertEquals(listOf("CoffeeShop"), ssids(controller.getShieldedAps()));
        assertFalse(ssids(controller.getFreeAps()).contains("CoffeeShop"));

        controller.unshieldAp(controller.getShieldedAps().get(0));
        assertTrue(ConsoleEnv.idleUntil(() -> !dao.queryBuilder()
                .where(WifiInfoDao.Properties.Ssid.eq("CoffeeShop"), WifiInfoDao.Properties.Is_shield.eq(false))
                .list().isEmpty(), 5000));
        ConsoleEnv.reset();
        controller = scanned(0);
        assertTrue(ssids(controller.getFreeAps()).contains("CoffeeShop"));
    }

    @Test
    public void aDugNearApBecomesKnownAndFree() throws Exception {
        final WifiController controller = scanned(0);
        final int[] dug = {-1};
        final boolean[] failed = {true};
        controller.addWifiListener(new WifiController.WifiListener() {
            @Override
            public void onApsChanged() {
            }

            @Override
            public void onPosterCount(int count) {
            }

            @Override
            public void onAutoDig(int knownSize, boolean hasChained) {
                dug[0] = knownSize;
                failed[0] = hasChained;
            }
        });
        controller.digAps(new ArrayList<>(controller.getNearAps()), false);
        assertTrue(ConsoleEnv.idleUntil(() -> dug[0] >= 0, 10000));
        assertEquals(1, dug[0]);
        assertFalse(failed[0]);
        // the rescan the dig starts moves it from near to free
        assertTrue(ConsoleEnv.idleUntil(() -> ssids(controller.getFreeAps()).contains("Neighbour-5G"), 10000));
        assertTrue(controller.getNearAps().isEmpty());
        assertTrue(controller.findFreeApBySsid("Neighbour-5G").isKnown());
    }

    private static List<String> listOf(String... names) {
        List<String> list = new ArrayList<>();
        for (String n : names) {
            list.add(n);
        }
        return list;
    }
}
