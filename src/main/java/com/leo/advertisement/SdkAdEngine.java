/*
 * Base for engines backed by the platform SDK. init starts the SDK once per process and fills
 * eventNames with a name for each int key shown.
 */
package com.leo.advertisement;

import android.content.Context;

import com.leo.advertisement.util.AppContext;
import com.leo.advertisement.util.Logger;
import com.leo.platformlib.LeoAdPlatform;

public abstract class SdkAdEngine extends AdEngine {

    /**
     * Static, so all subclasses share it. It becomes true only after start returns without
     * throwing.
     */
    private static boolean sdkStarted = false;

    private static void initSdk() {
        try {
            Context context = AppContext.get();

            LeoAdPlatform.getInstance().start(context, false);
            sdkStarted = true;
        } catch (Exception e) {
            // A failed start is logged and leaves sdkStarted false, so the next init tries again.
            Logger.error("native ad", "error when init max sdk:" + e.getMessage());
        }
    }

    @Override
    public void init() {

        if (!sdkStarted) {
            initSdk();
        }

        // Filled on every init call; repeated calls overwrite the same keys.
        eventNames.put(1, "security_result");
        eventNames.put(2, "signal_result");
        eventNames.put(3, "speed_result");

        eventNames.put(4, "charging");
        eventNames.put(5, "booster");

        eventNames.put(6, "booster-test2");

        // 全屏半屏
        eventNames.put(97, "appoutside_halfscreen");
        eventNames.put(98, "appoutside_fullscreen");

        // 通知栏
        eventNames.put(99, "notification");
    }
}
