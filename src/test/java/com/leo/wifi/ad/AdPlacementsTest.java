package com.leo.wifi.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.leo.advertisement.AdCacheManager2;
import com.leo.advertisement.AdSlot;
import com.leo.wifi.HostState;
import com.leo.wifi.R;
import com.leo.wifi.ad.loader.SecurityCheckAdLoader;
import com.leo.wifi.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J26: result-page placements, switched by the ad config the app start stores. */
@RunWith(RobolectricTestRunner.class)
public class AdPlacementsTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        HostState.apply();
        // a security-result ad cached by an earlier test in this process would be served first
        AdCacheManager2.getInstance().removeCachedAd(new AdSlot.AdSlotBuilder().withPosition(1).build());
        AdTestEnv.startAds("security_result", "speed_result");
    }

    @Test
    public void securityResultAdShowsItsCampaignInItsLayoutWhenSwitchedOn() throws Exception {
        PreferenceUtils.putPreference(app, "ad_status_result_security", 1);
        final SecurityCheckAdLoader loader = new SecurityCheckAdLoader();
        assertTrue(loader.isAvailable());

        final AdSlot slot = loader.loadAd();
        AdTestEnv.await(() -> loader.isReady(slot));
        FrameLayout container = new FrameLayout(app);
        loader.attachContainer(slot, container);
        shadowOf(Looper.getMainLooper()).idle();

        TextView title = container.findViewById(R.id.ad_title);
        assertEquals("MAX ad max_security_result", title.getText().toString());
        loader.recycleAd(slot);
        assertEquals(0, container.getChildCount());

        PreferenceUtils.putPreference(app, "ad_status_result_security", 0);
        assertFalse(new SecurityCheckAdLoader().isAvailable());
    }

    @Test
    public void speedResultPageShowsTheCampaignWhenOnAndStaysEmptyWhenOff() throws Exception {
        PreferenceUtils.putPreference(app, "ad_status_result_spead_status", 1);
        NativeAdView2 page = new NativeAdView2(app, "speed_result", R.layout.ad_result_page);
        final boolean[] loaded = {false};
        page.loadAd(new NativeAdView2.AdViewListener() {
            @Override
            public void onAdLoaded() {
                loaded[0] = true;
            }

            @Override
            public void onAdFailed() {
            }
        });
        AdTestEnv.await(() -> loaded[0]);
        page.show();
        View shown = page.getView();
        assertNotNull(shown);
        assertEquals("MAX ad max_speed_result",
                ((TextView) shown.findViewById(R.id.ad_title)).getText().toString());

        PreferenceUtils.putPreference(app, "ad_status_result_spead_status", 0);
        NativeAdView2 off = new NativeAdView2(app, "speed_result", R.layout.ad_result_page);
        off.bindViews(AdManager.getInstance().getDefaultAd(app, "speed_result"));
        off.requestAd();
        shadowOf(Looper.getMainLooper()).idle();
        off.show();
        assertFalse(off.hasContent());
        assertNull(off.getView());
    }
}
