package com.leo.wifi;

import android.os.StatFs;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Properties;

/**
 * The host's file systems: a path that no test registered has the size of the data partition in
 * stubs/host.properties (Robolectric's own default is zero blocks). Given to every test by
 * src/test/resources/robolectric.properties.
 */
@Implements(StatFs.class)
public class HostStatFs extends ShadowStatFs {

    @Override
    protected void restat(String path) {
        super.restat(path);
        if (getBlockCountLong() == 0) {
            Properties p = HostState.load();
            int blocks = Integer.parseInt(p.getProperty("storage.blocks"));
            int available = Integer.parseInt(p.getProperty("storage.available"));
            registerStats(path, blocks, available, available);
            super.restat(path);
        }
    }
}
