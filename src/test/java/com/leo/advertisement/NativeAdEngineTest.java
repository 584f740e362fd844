package com.leo.advertisement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.leo.advertisement.nativead.BaseNativeAdLoader;
import com.leo.advertisement.nativead.NativeAdListenerAdapter;
import com.leo.advertisement.render.NativeAdRenderer;
import com.leo.platformlib.LeoAdPlatform;
import com.leo.platformlib.business.manager.AdConfigStore;
import com.leo.platformlib.preference.SPHelper;
import com.leo.wifi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * J26/J29: a loader slot (position 1, "security_result") loads through AdEngineFactory's
 * NativeAdEngine, which starts the ad platform and loads over the ad-network stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NativeAdEngineTest {

    /** A loader as the app's placements write them: cached, shown once per cached ad. */
    static class SlotLoader extends BaseNativeAdLoader {
        final List<String> events = new ArrayList<>();

        @Override
        protected NativeAdRenderer createView(AdSlot slot) {
            return new NativeAdRenderer() {
                @Override
                protected int getAdContentLayoutResourceId2() {
                    return R.layout.ad_layout_checking_result_common;
                }
            };
        }

        @Override
        protected LoadCallback createCallback() {
            return new LoadCallback();
        }

        @Override
        protected int getLayoutType() {
            return 1;
        }

        @Override
        protected boolean isEntityBound() {
            return false;
        }

        @Override
        protected AdSlot getPendingEntity() {
            AdSlot slot = new AdSlot.AdSlotBuilder().withPosition(1).build();
            slot.keySet = new AdEventKeys.KeySetB();
            return slot;
        }

        @Override
        protected boolean isCacheEnabled() {
            return true;
        }

        @Override
        protected int getCachePriority() {
            return 1;
        }

        @Override
        public boolean isNativeAllowed() {
            return false;
        }

        @Override
        protected void onAdClicked(AdSlot slot) {
            events.add("shown");
        }

        @Override
        protected void onCampaignReady(AdSlot slot, AdResult result) {
            events.add("clicked");
        }

        @Override
        protected void onAdReleased(AdSlot slot) {
            events.add("released");
        }
    }

    static class Listener extends NativeAdListenerAdapter {
        final List<String> events = new ArrayList<>();

        @Override
        public void onAdPrepared(AdSlot slot, AdResult result) {
            events.add("prepared");
        }

        @Override
        public void onAdShown(AdSlot slot, ViewGroup viewGroup) {
            events.add("shown");
        }

        @Override
        public void onAdRendered(AdSlot slot, AdResult result) {
            events.add("clicked");
        }

        @Override
        public void onAdDismissed(AdSlot slot) {
            events.add("dismissed");
        }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AdCacheManager2.getInstance().removeCachedAd(new AdSlot.AdSlotBuilder().withPosition(1).build());
    }

    @After
    public void tearDown() {
        AdCacheManager2.getInstance().removeCachedAd(new AdSlot.AdSlotBuilder().withPosition(1).build());
    }

    private void startWith(String provider, String appKey) {
        SPHelper.init(app);
        AdConfigStore.save("{\"next_interval\":3600,\"providers\":[{\"slot\":\"security_result\",\"group\":\"r\","
                + "\"use_cache\":false,\"provider\":[{\"name\":\"" + provider + "\",\"appkey\":\"" + appKey
                + "\",\"access\":\"\",\"max_wait\":3000,\"rate\":1.0}]}]}");
        // the engine starts the platform once per process; a test's new config needs a new start
        LeoAdPlatform.getInstance().start(app, false);
        AdEngineFactory.init(1);
    }

    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + 10_000_000_000L;
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    @Test
    public void slotLoadsIsCachedShownOnceClickedAndRecycled() throws Exception {
        startWith("max", "max_sec");
        SlotLoader loader = new SlotLoader();
        final Listener listener = new Listener();
        loader.setListener(listener);

        AdSlot slot = loader.loadAd();
        await(() -> listener.events.contains("prepared"));

        assertTrue(loader.isReady(slot));
        AdData2 cached = AdCacheManager2.getInstance().getCachedAd("1");
        assertNotNull(cached);
        assertEquals(0, cached.result.code);
        assertEquals("MAX ad max_sec", cached.result.extra.getTitle());
        assertTrue(StatService.getEvents().contains("zAS|leo"));

        FrameLayout container = new FrameLayout(app);
        loader.attachContainer(slot, container);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(loader.hasContent(slot));
        TextView title = container.findViewById(R.id.ad_title);
        assertEquals("MAX ad max_sec", title.getText().toString());
        assertEquals("[shown]", loader.events.toString());
        assertTrue(listener.events.contains("shown"));
        // shown once: the cache entry allowed one show
        assertNull(AdCacheManager2.getInstance().getCachedAd("1"));

        container.findViewById(R.id.ad_layout_wrapper).performClick();
        await(() -> loader.events.contains("clicked"));
        assertTrue(listener.events.contains("clicked"));
        assertTrue(StatService.getEvents().contains("zAV|security_result"));

        loader.recycleAd(slot);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void expiredCachedAdIsNotShownAndANewRequestIsMade() throws Exception {
        startWith("max", "max_exp");
        SlotLoader loader = new SlotLoader();
        final Listener listener = new Listener();
        loader.setListener(listener);
        AdSlot slot = loader.loadAd();
        await(() -> listener.events.contains("prepared"));
        assertTrue(loader.isReady(slot));

        // the cached entry is 31 minutes old: past the loader's 30-minute cache timeout
        Map<?, ?> cache = (Map<?, ?>) field(AdCacheManager2.getInstance(), "cacheMap");
        Object entry = cache.get("1");
        Field cachedAt = entry.getClass().getDeclaredField("cachedAt");
        cachedAt.setAccessible(true);
        cachedAt.setLong(entry, cachedAt.getLong(entry) - 31 * 60 * 1000L);

        assertFalse(loader.isReady(slot));
        assertNull(loader.takeCachedAd(slot));
        AdSlot next = loader.loadAd();
        assertNotSame(slot, next);
        await(() -> loader.isReady(next));
    }

    @Test
    public void failedLoadIsDismissedAndNotCached() throws Exception {
        startWith("max", "max_nofill");
        SlotLoader loader = new SlotLoader();
        final Listener listener = new Listener();
        loader.setListener(listener);

        AdSlot slot = loader.loadAd();
        await(() -> listener.events.contains("dismissed"));

        assertFalse(loader.isActive(slot));
        assertFalse(loader.isReady(slot));
        assertNull(AdCacheManager2.getInstance().getCachedAd("1"));
        assertTrue(StatService.getEvents().contains("zAT|leo"));
    }
}
