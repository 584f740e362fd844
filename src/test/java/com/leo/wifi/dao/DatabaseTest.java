package com.leo.wifi.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.leo.wifi.ConsoleEnv;
import com.leo.wifi.bootstrp.AppBootstrap;
import com.leo.wifi.discovery.DeviceInfoHelper;
import com.leo.wifi.utils.DatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Properties;

import de.greenrobot.dao.AbstractDao;

/** J23: the "wifimaster" database through DatabaseManager's session. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Before
    public void setUp() {
        ConsoleEnv.reset();
    }

    /** Inserts the row, reads it back from a fresh query, and compares every field. */
    @SuppressWarnings("unchecked")
    private static <T> void roundTrip(AbstractDao<T, Long> dao, T row) throws Exception {
        long id = dao.insert(row);
        // read through a new session, so the row comes from the table, not the session's cache
        AbstractDao<?, ?> fresh = new DaoMaster(dao.getDatabase()).newSession().getDao(row.getClass());
        Object back = ((AbstractDao<Object, Long>) fresh).load(id);
        assertNotNull(row.getClass().getSimpleName(), back);
        for (Method m : row.getClass().getMethods()) {
            if (m.getName().startsWith("get") && m.getParameterCount() == 0 && m.getDeclaringClass() == row.getClass()) {
                assertEquals(row.getClass().getSimpleName() + "." + m.getName(), m.invoke(row), m.invoke(back));
            }
        }
    }

    @Test
    public void everyTableRoundTripsItsRows() throws Exception {
        DaoSession s = DatabaseManager.getInstance().getDaoSession();
        roundTrip(s.getWifiInfoDao(), new WifiInfo(null, "sid-1", "HomeNet", "00:1a:11:00:00:01", 3, "secret",
                "WPA_PSK", "PEAP", "me", "{}", "[WPA2-PSK-CCMP][ESS]", -48, 2437, 31.2, 121.5, 12.0, true, false,
                "2026-12-14", false, 7, true, 4, false, true, false, "http://n/1.png", "http://s/1.png"));
        roundTrip(s.getBusinessDao(), new Business(null, 2, 1000L, 2000L, "http://b/1.png", "/cache/1.png"));
        roundTrip(s.getDeviceVendorDao(), new DeviceVendor(null, "A45E60", "Apple"));
        roundTrip(s.getDeviceDao(), new Device(null, "a4:5e:60:01:02:03", "iPhone", "kitchen tablet", 1));
        roundTrip(s.getConnectionDao(), new Connection(null, 5L, "HomeNet", 1000L, 3000L));
        roundTrip(s.getFeedbackDao(), new Feedback(null, "slow", "me@example.com", "speed", "2026-12-14"));
        roundTrip(s.getHotspotConnectionDao(), new HotspotConnection(null, "02:00:00:00:03:01", "MyHotspot", 3,
                1000L, 5000L, 31.2, 121.5, 2, 4096L, 1024L));

        // an entity's nulls stay null
        WifiInfo bare = new WifiInfo();
        bare.setSsid("Bare");
        roundTrip(s.getWifiInfoDao(), bare);
        List<WifiInfo> found = s.getWifiInfoDao().queryBuilder().where(WifiInfoDao.Properties.Ssid.eq("Bare")).list();
        assertEquals(1, found.size());
        assertEquals(null, found.get(0).getConnect_conunt());
    }

    @Test
    public void vendorImportFillsTheTableOnce() throws Exception {
        Properties vendors = new Properties();
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("deviceVendor.dat")) {
            vendors.load(in);
        }
        final DeviceVendorDao dao = DatabaseManager.getInstance().getDeviceVendorDao();
        // the application's start imports on its own; a table it did not reach is filled here
        ConsoleEnv.idleUntil(() -> dao.count() == vendors.size(), 3000);
        if (dao.count() == 0) {
            AppBootstrap.onAppStart();
            ConsoleEnv.idleUntil(() -> dao.count() == vendors.size(), 10000);
        }
        AppBootstrap.onAppStart();
        ConsoleEnv.idleUntil(() -> false, 1500);
        assertEquals(vendors.size(), dao.count());
        assertEquals("Apple", DeviceInfoHelper.getVendor("a4:5e:60:12:34:56"));
        assertEquals("", DeviceInfoHelper.getVendor("00:00:00:00:00:00"));
    }
}
