package com.leo.wifi.toolbox.detector;

/**
 * Told by an app detector what came to the foreground.
 */
public interface AppLaunchListener {

    /** An activity came to the foreground; intent is its launch intent when known, else null. */
    void onAppLaunch(String packageName, String className, String intent);

    /** The foreground package changed to packageName. */
    void onPackageChanged(String packageName);
}
