package com.leo.advertisement.util;

import android.content.Context;

/**
 * The application context of the process, taken from the running application.
 */
public class AppContext {

    public static Context get() {
        try {
            Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return app == null ? null : ((Context) app).getApplicationContext();
        } catch (Exception e) {
            Logger.error("native ad", "no application context: " + e.getMessage());
            return null;
        }
    }

    public static Context getInstance() {
        return get();
    }
}
