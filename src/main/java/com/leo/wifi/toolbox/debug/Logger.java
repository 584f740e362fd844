package com.leo.wifi.toolbox.debug;

/**
 * The older name of DebugLog, kept for the callers that still use it.
 */
public final class Logger {

    private Logger() {
    }

    public static void debug(String tag, String msg) {
        DebugLog.debug(tag, msg);
    }

    public static void enter() {
        DebugLog.enter();
    }

    public static void exit() {
        DebugLog.exit();
    }

    public static void trace() {
        DebugLog.trace();
    }
}
