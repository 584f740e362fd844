/*
 * Opens the offer wall supplied by AdEngineFactory, or prefetches it by running its offer wall
 * task through AppExecutor.
 */
package com.leo.commonadimpl.appwall;

import android.content.Context;

import com.leo.advertisement.AdEngineFactory;
import com.leo.wifi.toolbox.AppExecutor;

public class AppWallLauncher {

    public static void open(Context context) {
        // Runs on the caller's thread, while prefetch hands its work to AppExecutor.
        AdEngineFactory.getOfferWallEngine().openOfferWall(context);
    }

    public static void prefetch() {
        AppExecutor.execute(new Runnable() {
            @Override
            public void run() {
                AdEngineFactory.getOfferWallEngine().runOfferWallTask();
            }
        });
    }

}
