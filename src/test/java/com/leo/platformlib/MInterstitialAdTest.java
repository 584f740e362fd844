package com.leo.platformlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.leo.platformlib.business.manager.AdConfigStore;
import com.leo.platformlib.business.request.interstitial.InterstitialAdListener;
import com.leo.platformlib.business.request.interstitial.MInterstitialAd;
import com.leo.platformlib.preference.SPHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J29: the interstitial waterfall (MInterstitialAd) over the AdMob and Facebook stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MInterstitialAdTest {

    static class Events implements InterstitialAdListener {
        final List<String> log = new ArrayList<>();

        @Override
        public void onInterstitialAdLoadStart(String adSource) {
            log.add("start " + adSource);
        }

        @Override
        public void onInterstitialAdLoadSuccess(String adSource) {
            log.add("loaded " + adSource);
        }

        @Override
        public void onInterstitialAdLoadError(String adSource, String errorMsg) {
            log.add("error " + adSource);
        }

        @Override
        public void onInterstitialAdLoadFailed() {
            log.add("failed");
        }

        @Override
        public void onInterstitialAdLoadSkip(String adPosition, String source) {
            log.add("skip " + source);
        }

        @Override
        public void onInterstitialAdImpression(String source) {
            log.add("shown " + source);
        }

        @Override
        public void onInterstitialAdClick(String source) {
            log.add("click " + source);
        }
    }

    private void start(String... providers) {
        Application app = RuntimeEnvironment.getApplication();
        SPHelper.init(app);
        AdConfigStore.save("{\"next_interval\":3600,\"providers\":[" + MNativeAdTest.slot("inter", "inter", false, providers) + "]}");
        LeoAdPlatform.getInstance().start(app, false);
    }

    @Test
    public void waterfallLoadsFromTheNextNetworkAndShows() throws Exception {
        start(MNativeAdTest.provider("admob", "admob_nofill", 0.5),
                MNativeAdTest.provider("facebook", "fb_inter", 0.5));
        final Events events = new Events();
        final MInterstitialAd ad = new MInterstitialAd("inter");

        ad.load(events);
        MNativeAdTest.await(ad::isLoaded);
        assertEquals(Arrays.asList("start admob", "error admob", "start facebook", "loaded facebook"), events.log);

        ad.show();
        MNativeAdTest.await(() -> events.log.contains("shown facebook"));
        assertFalse(ad.isLoaded());
    }

    @Test
    public void allNetworksFailingEndsTheWaterfall() throws Exception {
        start(MNativeAdTest.provider("admob", "admob_nofill", 0.5),
                MNativeAdTest.provider("facebook", "fb_nofill", 0.5));
        final Events events = new Events();

        new MInterstitialAd("inter").load(events);
        MNativeAdTest.await(() -> events.log.contains("failed"));

        assertEquals(Arrays.asList("start admob", "error admob", "start facebook", "error facebook", "failed"), events.log);
        assertEquals(1, SPHelper.getInt("ad_no_fill_times_facebook", 0));
    }
}
