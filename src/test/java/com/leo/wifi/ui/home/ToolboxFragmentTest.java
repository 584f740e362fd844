package com.leo.wifi.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.leo.wifi.ConsoleEnv;
import com.leo.wifi.R;
import com.leo.wifi.toolbox.browser.BrowserActivity;
import com.leo.wifi.ui.HomeActivity;
import com.leo.wifi.ui.HotspotActivity;
import com.leo.wifi.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J6: the Toolbox tab's tool list (server, cache, built-ins), its ad row, and the screens its tools open. */
@RunWith(RobolectricTestRunner.class)
public class ToolboxFragmentTest {

    private static final String TOOLBOX = "api.service.example/wifi/v1/toolbox";

    @After
    public void tearDown() throws Exception {
        ConsoleEnv.fault(TOOLBOX, null);
    }

    /** HomeActivity from the launcher, then a tap on the Toolbox tab; returns its grid. */
    private static GridView toolboxTab(HomeActivity[] out) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), HomeActivity.class);
        out[0] = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
        out[0].findViewById(R.id.btn_toolbox).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return out[0].findViewById(R.id.gridView);
    }

    private static String title(GridView grid, int position) {
        View cell = grid.getAdapter().getView(position, null, grid);
        return ((TextView) cell.findViewById(R.id.title)).getText().toString();
    }

    private static Intent tap(HomeActivity home, GridView grid, int position, Class<?> expected) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        Intent next;
        do {
            next = shadowOf(home).getNextStartedActivity();
        } while (next != null && (next.getComponent() == null
                || !expected.getName().equals(next.getComponent().getClassName())));
        assertNotNull("no start of " + expected.getSimpleName(), next);
        return next;
    }

    @Test
    public void toolListComesFromTheServerIsCachedAndOpensItsScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HomeActivity[] home = new HomeActivity[1];

        // Server failing, nothing cached: the three built-in tools.
        ConsoleEnv.fault(TOOLBOX, "500");
        GridView grid = toolboxTab(home);
        ConsoleEnv.idleUntil(() -> false, 1500);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(app.getString(R.string.toolbox_wifi_hotspot), title(grid, 0));
        tap(home[0], grid, 0, HotspotActivity.class);

        // Server answering: its list (the web tool after the three built-in types), stored as the cache.
        ConsoleEnv.fault(TOOLBOX, null);
        GridView served = toolboxTab(home);
        assertTrue(ConsoleEnv.idleUntil(() -> served.getAdapter().getCount() >= 4
                && PreferenceUtils.getPreference(app, "toolbox_data_cache", "").contains("Signal guide"), 20000));
        assertEquals("Signal guide", title(served, 3));
        Intent browser = tap(home[0], served, 3, BrowserActivity.class);
        assertEquals("http://api.service.example/wifi/v1/resource/signal_description/en",
                browser.getStringExtra("url"));
        assertEquals("Signal guide", browser.getStringExtra("title"));

        // The server's ad row (toolbox_native) fills from the embedded ad config; a tap on it is the ad's click.
        assertTrue(ConsoleEnv.idleUntil(() -> served.getAdapter().getCount() == 5, 20000));
        assertEquals("facebook ad fb_toolbox_native", title(served, 4));
        served.getAdapter().getView(4, null, served).findViewById(R.id.title).performClick();
        assertTrue(StatService.getEvents().contains("011605|toolbox_native"));

        // Server failing again: the next start shows the cached list.
        ConsoleEnv.fault(TOOLBOX, "500");
        GridView cached = toolboxTab(home);
        assertTrue(cached.getAdapter().getCount() >= 4);
        assertEquals("Signal guide", title(cached, 3));
    }
}
