package com.leo.advertisement.util;

import android.content.Context;

/**
 * The application context of the process, taken from the running application.
 */
public class AppContext {

    private static Context context;

    public static synchronized Context get() {
        if (context == null) {
            try {
                Object app = Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                if (app != null) {
                    context = ((Context) app).getApplicationContext();
                }
            } catch (Exception e) {
                Logger.error("native ad", "no application context: " + e.getMessage());
            }
        }
        return context;
    }

    public static Context getInstance() {
        return get();
    }
}
