package com.leo.wifi;

import android.os.Environment;

import org.robolectric.shadows.ShadowStatFs;

/**
 * WMApplication with the host's data partition set first: Robolectric's StatFs reports 0 blocks,
 * and the analytics start (LeoAgent.init, from AppBootstrap) divides by the block count.
 */
public class TestWMApplication extends WMApplication {

    @Override
    public void onCreate() {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
        super.onCreate();
    }
}
