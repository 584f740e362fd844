/* Stand-in for the InMobi SDK (com.inmobi); see adstub.AdStub. */
package com.inmobi.sdk;

import android.content.Context;

public final class InMobiSdk {
    public enum LogLevel { NONE, ERROR, DEBUG }

    private static String accountId;
    private static LogLevel logLevel = LogLevel.NONE;

    public static void init(Context context, String account) {
        accountId = account;
    }

    public static void setLogLevel(LogLevel level) {
        logLevel = level;
    }
}
