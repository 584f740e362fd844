package com.leo.leoadlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.leo.leoadlib.ad.LeoAd;
import com.leo.leoadlib.ad.LeoAdFactory;
import com.leo.leoadlib.ad.LeoAdNative;
import com.leo.leoadlib.model.Campaign;
import com.leo.leoadlib.model.InterstitialCampaign;
import com.leo.leoadlib.model.NativeCampaign;
import com.leo.leoadlib.util.Prefs;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/**
 * J29, the MAX network library: its daily config refresh and the bid requests of its ad
 * controllers, answered by the ad server stand-in (api.ads.example).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MaxSdkTest {
    private Application app;

    static class Answer implements AdListener {
        Campaign campaign;
        int error = Integer.MIN_VALUE;

        @Override
        public void onAdLoaded(Campaign c) {
            campaign = c;
        }

        @Override
        public void onAdLoadError(int code, String msg) {
            error = code;
        }

        @Override
        public void onAdClick(Campaign c) {
        }

        boolean done() {
            return campaign != null || error != Integer.MIN_VALUE;
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MaxSdk.init(app, app.getPackageName(), "default", "leo_wifi");
    }

    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    @Test
    public void configIsRefreshedAtMostOnceADay() throws Exception {
        final Prefs prefs = Prefs.get(app);
        new ConfigRefresher(app, "leo_wifi").refreshIfDue();
        await(() -> prefs.getLastRefreshTime() > 0);

        JSONObject config = new JSONObject(prefs.getConfig());
        assertEquals("leo_wifi", config.getString("appid"));
        long first = prefs.getLastRefreshTime();

        new ConfigRefresher(app, "leo_wifi").refreshIfDue();
        Thread.sleep(300);
        assertEquals(first, prefs.getLastRefreshTime());
    }

    private Answer load(LeoAd ad) throws Exception {
        final Answer answer = new Answer();
        ad.loadAd(false, answer);
        await(answer::done);
        return answer;
    }

    @Test
    public void nativeControllerGetsTheWonCampaign() throws Exception {
        LeoAd ad = LeoAdFactory.newAdController(app, "", "feed_tag", 5);
        assertTrue(ad instanceof LeoAdNative);

        NativeCampaign c = (NativeCampaign) load(ad).campaign;

        assertEquals("MAX ad feed_tag", c.getTitle());
        assertEquals("Install", c.getCta());
        assertTrue(c.getIconUrl().contains("/creative/max/icon.png"));
        assertEquals("http://api.ads.example/landing?tag=feed_tag", c.getClickUrl());
    }

    @Test
    public void interstitialControllerGetsImageSizeAndCloseDelay() throws Exception {
        InterstitialCampaign c = (InterstitialCampaign) load(LeoAdFactory.newAdController(app, "", "full_tag", 2)).campaign;

        assertNotNull(c);
        assertTrue(c.getAdUrl().contains("/creative/max/interstitial.png"));
        assertEquals(320, c.getAdWidth());
        assertEquals(480, c.getAdHeight());
        assertEquals(5, c.getAdTime());
    }

    @Test
    public void noBidIsAnError() throws Exception {
        Answer a = load(LeoAdFactory.newAdController(app, "", "nofill_tag", 1));

        assertEquals(2, a.error);
    }
}
