package com.leo.wifi.ad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.leo.platformlib.LeoAdPlatform;
import com.leo.platformlib.business.manager.AdConfigStore;
import com.leo.platformlib.preference.SPHelper;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** The ad platform started with a source config that fills the given slots from the MAX stand-in. */
public final class AdTestEnv {

    private AdTestEnv() {
    }

    public static void startAds(String... slots) {
        Application app = RuntimeEnvironment.getApplication();
        StringBuilder providers = new StringBuilder();
        for (String slot : slots) {
            if (providers.length() > 0) {
                providers.append(',');
            }
            providers.append("{\"slot\":\"").append(slot).append("\",\"group\":\"").append(slot)
                    .append("\",\"use_cache\":false,\"provider\":[{\"name\":\"max\",\"appkey\":\"max_").append(slot)
                    .append("\",\"access\":\"\",\"max_wait\":3000,\"rate\":1.0}]}");
        }
        SPHelper.init(app);
        AdConfigStore.save("{\"next_interval\":3600,\"providers\":[" + providers + "]}");
        LeoAdPlatform.getInstance().start(app, false);
    }

    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + 20_000_000_000L;
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** The next activity the app started whose class is the given one, or null. */
    public static Intent nextStarted(Class<?> activity) {
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && activity.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }
}
