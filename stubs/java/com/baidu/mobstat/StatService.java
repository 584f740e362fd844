package com.baidu.mobstat;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Baidu Mobile Statistics SDK's StatService (not on Maven Central): it sends
 * nothing, it records what the app gives it. Each event is kept as "id|label" in the order given;
 * the channel, page resumes/pauses and settings are kept too, for a test or the debug log to read.
 */
public class StatService {

    private static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private static String appChannel;
    private static int resumedPages;
    private static int logSenderDelay;
    private static boolean debugOn;

    public static void onEvent(Context context, String eventId, String label) {
        events.add(eventId + "|" + label);
    }

    public static void onResume(Activity activity) {
        resumedPages++;
    }

    public static void onPause(Activity activity) {
        resumedPages--;
    }

    public static void setAppChannel(Context context, String channel, boolean withChannel) {
        appChannel = withChannel ? channel : null;
    }

    public static void setLogSenderDelayed(int seconds) {
        logSenderDelay = seconds;
    }

    public static void setDebugOn(boolean on) {
        debugOn = on;
    }

    /** The events recorded so far, each "id|label", oldest first. */
    public static List<String> getEvents() {
        synchronized (events) {
            return new ArrayList<String>(events);
        }
    }

    public static String getAppChannel() {
        return appChannel;
    }

    /** Pages resumed and not yet paused. */
    public static int getResumedPages() {
        return resumedPages;
    }
}
