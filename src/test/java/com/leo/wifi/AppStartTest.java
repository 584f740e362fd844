package com.leo.wifi;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.leo.wifi.monitor.WifiMonitorService;
import com.leo.wifi.ui.HomeActivity;
import com.leo.wifi.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1 + J2: the app started as the README's start command starts it. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void homeShowsItsThreeTabsAndStartUpDidItsWork() throws Exception {
        HomeActivity home = AppStart.launch(HomeActivity.class);
        WMApplication app = (WMApplication) RuntimeEnvironment.getApplication();

        RadioGroup tabs = home.findViewById(R.id.radio_group);
        assertEquals(3, tabs.getChildCount());
        assertEquals(R.id.btn_wifi, tabs.getCheckedRadioButtonId());
        for (int i = 0; i < 3; i++) {
            assertTrue(((RadioButton) tabs.getChildAt(i)).isShown());
        }

        // the database and its tables
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("wifimaster").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        List<String> tables = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[] {"table"})) {
            while (c.moveToNext()) {
                tables.add(c.getString(0));
            }
        }
        db.close();
        for (String t : new String[] {"WIFI_INFO", "FEEDBACK", "HOTSPOT_CONNECTION", "DEVICE", "CONNECTION",
                "DEVICE_VENDOR", "BUSINESS"}) {
            assertTrue(t + " in " + tables, tables.contains(t));
        }

        // the monitor service
        List<String> started = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(i.getComponent().getClassName());
        }
        assertTrue(started.toString(), started.contains(WifiMonitorService.class.getName()));

        // the remote configs, fetched 2 s after the start from the stub server
        assertTrue("configs not fetched",
                ConsoleEnv.idleUntil(() -> PreferenceUtils.getPreference(app, "show_free_wifi_count", -1) >= 0, 30000, 0));
    }
}
