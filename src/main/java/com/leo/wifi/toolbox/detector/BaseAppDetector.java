package com.leo.wifi.toolbox.detector;

import android.content.Context;

/**
 * Finds the foreground app each time run() is called (its owner calls it every intervalMillis)
 * and tells the listener about each change.
 */
public abstract class BaseAppDetector {

    protected final Context context;
    public final long intervalMillis;
    private AppLaunchListener listener;
    private String lastPackage;
    private String lastClass;

    public BaseAppDetector(Context context, long intervalMillis) {
        this.context = context;
        this.intervalMillis = intervalMillis;
    }

    public void setListener(AppLaunchListener listener) {
        this.listener = listener;
    }

    public abstract void run();

    /** Called by run() with the foreground package and activity class (null when unknown). */
    protected void onForeground(String packageName, String className) {
        if (packageName == null || listener == null) {
            return;
        }
        if (!packageName.equals(lastPackage) || (className != null && !className.equals(lastClass))) {
            listener.onAppLaunch(packageName, className, null);
        }
        if (!packageName.equals(lastPackage)) {
            listener.onPackageChanged(packageName);
        }
        lastPackage = packageName;
        lastClass = className;
    }
}
