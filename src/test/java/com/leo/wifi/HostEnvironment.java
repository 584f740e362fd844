package com.leo.wifi;

import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.TempDirectory;

/**
 * The host's external storage: mounted, as on a device, at Robolectric's own external directory
 * (in the test's temp directory); Robolectric's own default is "removed". Given to every test by
 * src/test/resources/robolectric.properties.
 */
@Implements(Environment.class)
public class HostEnvironment extends ShadowEnvironment {

    /** The test whose storage is mounted (each test has its own temp directory). */
    private static TempDirectory hostedFor;

    @Implementation
    protected static String getExternalStorageState() {
        if (hostedFor != RuntimeEnvironment.getTempDirectory()) {
            hostedFor = RuntimeEnvironment.getTempDirectory();
            setExternalStorageState(Environment.MEDIA_MOUNTED);
        }
        return ShadowEnvironment.getExternalStorageState();
    }
}
