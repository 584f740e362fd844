package com.leo.wifi.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.duapps.ad.offerwall.ui.OfferWallAct;
import com.leo.wifi.HostState;
import com.leo.wifi.R;
import com.leo.wifi.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J28: the app wall opens from the Wi-Fi tab's title bar, with the offers fetched when the tab opened. */
@RunWith(RobolectricTestRunner.class)
public class AppWallTest {

    @Test
    public void appWallIconOnTheWifiTabOpensTheOfferWall() throws Exception {
        HostState.apply();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), HomeActivity.class);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AdTestEnv.await(() -> OfferWallAct.offersFor(137934) != null);

        home.findViewById(R.id.titlebar_appwall).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent wall;
        do {
            wall = shadowOf(home).getNextStartedActivity();
        } while (wall != null && !OfferWallAct.class.getName().equals(wall.getComponent().getClassName()));
        assertNotNull(wall);
        assertEquals(137934, wall.getIntExtra("pid", 0));

        OfferWallAct act = Robolectric.buildActivity(OfferWallAct.class, wall).setup().get();
        ViewGroup content = act.findViewById(android.R.id.content);
        ViewGroup rows = (ViewGroup) ((ScrollView) content.getChildAt(0)).getChildAt(0);
        assertEquals(10, rows.getChildCount());
    }
}
