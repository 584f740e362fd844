package com.leo.platformlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.FrameLayout;

import com.leo.platformlib.business.manager.AdConfigStore;
import com.leo.platformlib.business.request.Campaign;
import com.leo.platformlib.business.request.cache.AdCacheManager;
import com.leo.platformlib.business.request.engine.LeoAdProcessListener;
import com.leo.platformlib.business.request.engine.LeoListener;
import com.leo.platformlib.business.request.engine.MNativeAd;
import com.leo.platformlib.entity.InterstitialAdType;
import com.leo.platformlib.entity.NativeAdType;
import com.leo.platformlib.preference.SPHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * J29 / J26: the ad platform started as SdkAdEngine starts it (LeoAdPlatform.start), with the
 * source config the server gave last (kept by AdConfigStore), and native ads loaded through
 * MNativeAd as the app's NativeAdLoader calls it, over the ad-network stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MNativeAdTest {
    private Application app;

    /** Records what the app's listeners are told. */
    static class Result implements LeoListener, LeoAdProcessListener {
        int code = Integer.MIN_VALUE;
        List<Campaign> campaigns;
        String msg;
        final List<String> failedSources = new ArrayList<>();
        final List<String> skippedSources = new ArrayList<>();
        final List<String> startedSources = new ArrayList<>();

        boolean done() {
            return code != Integer.MIN_VALUE;
        }

        @Override
        public void onLeoAdLoadFinished(int c, List<Campaign> list, String m) {
            code = c;
            campaigns = list;
            msg = m;
        }

        @Override
        public void onLeoAdLoadFailed(int c, String m) {
            code = c;
            msg = m;
        }

        @Override
        public void onLeoAdClick(Campaign campaign, String slot) {
        }

        @Override
        public void onLeoAdLoadProcessStart(String source) {
            startedSources.add(source);
        }

        @Override
        public void onLeoAdLoadProcessFailed(String source, String error) {
            failedSources.add(source);
        }

        @Override
        public void onLeoAdLoadSkip(String slot, String source) {
            skippedSources.add(source);
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    static String provider(String name, String appKey, double rate) {
        return "{\"name\":\"" + name + "\",\"appkey\":\"" + appKey + "\",\"access\":\"\",\"max_wait\":3000,\"rate\":" + rate + "}";
    }

    static String slot(String slot, String group, boolean useCache, String... providers) {
        return "{\"slot\":\"" + slot + "\",\"group\":\"" + group + "\",\"use_cache\":" + useCache
                + ",\"provider\":[" + String.join(",", providers) + "]}";
    }

    /** Starts the platform with this config as the one the server gave last. */
    private void start(String extra, String... slots) {
        SPHelper.init(app);
        AdConfigStore.save("{\"next_interval\":3600" + extra + ",\"providers\":[" + String.join(",", slots) + "]}");
        LeoAdPlatform.getInstance().start(app, false);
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

    private Result load(String slot) throws Exception {
        final Result r = new Result();
        MNativeAd ad = new MNativeAd(slot);
        ad.load(new NativeAdType(), r, r);
        await(r::done);
        return r;
    }

    @Test
    public void firstStartServesTheConfigTheAppEmbeds() throws Exception {
        // nothing saved yet: the source-config request cannot be made here (its AES key is blank),
        // so the app's embedded default config serves
        LeoAdPlatform.getInstance().start(app, false);

        Result r = load("speed_result");

        assertEquals(MNativeAd.ERR_OK, r.code);
        assertEquals(Campaign.FB_TYPE, r.campaigns.get(0).getType());
        assertEquals("facebook ad fb_speed_result", r.campaigns.get(0).getAppName());
    }

    @Test
    public void waterfallSkipsFailingNetworkAndReturnsFirstFill() throws Exception {
        start("", slot("wf", "wf", false,
                provider("facebook", "fb_nofill", 0.4),
                provider("mopub", "mopub_unit", 0.3),
                provider("flurry", "flurry_space", 0.3)));

        Result r = load("wf");

        assertEquals(MNativeAd.ERR_OK, r.code);
        assertEquals(1, r.campaigns.size());
        Campaign c = r.campaigns.get(0);
        assertEquals(Campaign.MOPUB_TYPE, c.getType());
        assertEquals("mopub ad mopub_unit", c.getAppName());
        assertEquals("Install", c.getAdCall());
        assertTrue(c.getIconUrl(), c.getIconUrl().endsWith("/creative/mopub/icon.png?unit=mopub_unit"));
        assertTrue(c.getImageUrl(), c.getImageUrl().endsWith("/creative/mopub/cover.png?unit=mopub_unit"));
        assertEquals(java.util.Arrays.asList("facebook", "mopub"), r.startedSources);
        assertEquals(java.util.Collections.singletonList("facebook"), r.failedSources);
    }

    @Test
    public void maxNetworkFillsFromTheBidServer() throws Exception {
        start("", slot("mx", "mx", false, provider("max", "max_tag", 1.0)));

        Result r = load("mx");

        assertEquals(r.msg, MNativeAd.ERR_OK, r.code);
        Campaign c = r.campaigns.get(0);
        assertEquals(Campaign.MAX_TYPE, c.getType());
        assertEquals("MAX ad max_tag", c.getAppName());
        assertEquals("Sponsored offer for max_tag", c.getDescription());
        assertTrue(c.getIconUrl(), c.getIconUrl().startsWith("http://api.ads.example/creative/max/icon.png"));
        assertTrue(c.getImageUrl(), c.getImageUrl().startsWith("http://api.ads.example/creative/max/cover.png"));
    }

    @Test
    public void allNetworksFailingReportsMinus9999() throws Exception {
        start("", slot("none", "none", false,
                provider("facebook", "fb_nofill", 0.5),
                provider("max", "max_nofill", 0.5)));

        Result r = load("none");

        assertEquals(-9999, r.code);
        assertEquals("no ad", r.msg);
        assertEquals(java.util.Arrays.asList("facebook", "max"), r.failedSources);
    }

    @Test
    public void unknownSlotFailsWithoutSources() throws Exception {
        start("", slot("known", "known", false, provider("mopub", "mopub_unit", 1.0)));

        Result r = load("unknown");

        assertEquals(-9999, r.code);
        assertTrue(r.startedSources.isEmpty());
    }

    @Test
    public void proportionOptimizerAsksTheNetworkFurthestBelowItsShareFirst() throws Exception {
        start("", slot("opt", "og", false,
                provider("mopub", "mopub_unit", 0.5),
                provider("facebook", "fb_unit", 0.5)));
        // 10 requests so far in the group: mopub had 7 of them, facebook 3.
        SPHelper.save("ad_group_request_sum_og", 10);
        SPHelper.save("ad_request_times_og_mopub", 7);
        SPHelper.save("ad_request_times_og_facebook", 3);

        Result r = load("opt");

        assertEquals(Campaign.FB_TYPE, r.campaigns.get(0).getType());
        assertEquals(java.util.Collections.singletonList("facebook"), r.startedSources);
        assertEquals(4, SPHelper.getInt("ad_request_times_og_facebook", 0));
        assertEquals(7, SPHelper.getInt("ad_request_times_og_mopub", 0));
        assertEquals(11, SPHelper.getInt("ad_group_request_sum_og", 0));
    }

    @Test
    public void facebookIsSkippedOnceAfterFiveNoFills() throws Exception {
        start("", slot("nf", "nf", false,
                provider("facebook", "fb_nofill", 0.5),
                provider("mopub", "mopub_unit", 0.5)));

        for (int i = 1; i <= 5; i++) {
            Result r = load("nf");
            assertEquals(Campaign.MOPUB_TYPE, r.campaigns.get(0).getType());
            assertEquals(java.util.Collections.singletonList("facebook"), r.failedSources);
            assertEquals(i, SPHelper.getInt("ad_no_fill_times_facebook", 0));
        }

        Result skipped = load("nf");
        assertEquals(java.util.Collections.singletonList("facebook"), skipped.skippedSources);
        assertEquals(java.util.Collections.singletonList("mopub"), skipped.startedSources);
        assertEquals(4, SPHelper.getInt("ad_no_fill_times_facebook", 0));

        // below the limit again: facebook is asked once more
        Result again = load("nf");
        assertEquals(java.util.Arrays.asList("facebook", "mopub"), again.startedSources);
    }

    @Test
    public void cachedAdServesAnotherSlotUntilItsImpressionsAreUsed() throws Exception {
        start(",\"cache_valid_time_minutes\":60,\"cache_valid_impl_times\":2",
                slot("feed", "feed", true, provider("mopub", "mopub_feed", 1.0)),
                slot("result", "result", true,
                        provider("facebook", "fb_nofill", 0.5),
                        provider("max", "max_nofill", 0.5)));
        Result first = load("feed");
        assertEquals(Campaign.MOPUB_TYPE, first.campaigns.get(0).getType());
        // the ad enters the cache once its cover and icon are downloaded from the ad server
        await(() -> AdCacheManager.getInstance().getValidCacheAd() != null);

        Result r = new Result();
        MNativeAd fromCache = new MNativeAd("result");
        fromCache.load(new NativeAdType(), r, r);
        await(r::done);
        assertEquals(MNativeAd.ERR_OK, r.code);
        assertEquals("mopub ad mopub_feed", r.campaigns.get(0).getAppName());
        assertTrue(fromCache.isFromCache());
        assertEquals(java.util.Collections.singletonList("facebook"), r.startedSources);

        // two impressions use it up
        FrameLayout container = new FrameLayout(app);
        fromCache.registerView(container, r.campaigns.get(0));
        fromCache.registerView(container, r.campaigns.get(0));
        assertNull(AdCacheManager.getInstance().getValidCacheAd());

        Result after = load("result");
        assertEquals(-9999, after.code);
        // facebook was asked last time, so the optimizer now asks max first
        assertEquals(java.util.Arrays.asList("max", "facebook"), after.startedSources);
    }


    @Test
    public void maxInterstitialLoadsItsImageAndShowsInADialog() throws Exception {
        start("", slot("full", "full", false, provider("max", "full_tag", 1.0)));
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();

        final Result r = new Result();
        new MNativeAd("full").load(new InterstitialAdType(activity), r, r);
        await(r::done);

        assertEquals(r.msg, MNativeAd.ERR_OK, r.code);
        Campaign c = r.campaigns.get(0);
        assertEquals(Campaign.INTERSTITIAL_TYPE, c.getType());
        assertEquals(5, c.getCloseInterval());
        assertNotNull(c.getInterstitialView());
        c.getInterstitialView().show();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(c.getInterstitialView().isShown());
    }
}
