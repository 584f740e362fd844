/*
 * Works out whether the system draws notification text light or dark, so callers can pick icons
 * and layouts that contrast with it. probeTextColor builds a throwaway notification titled with a
 * marker string and inflates its content view. containsSampleText then searches that view tree for
 * the marker and stores the matched view's text color in the shared static field. isDarkBackground
 * reruns the probe on each call and compares that color against white and black.
 */
package com.leo.wifi.ui.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ColorDetector {
    /**
     * Written by both probe methods. Every path of probeTextColor that returns normally leaves it
     * non-null, which isDarkBackground relies on when unboxing it.
     */
    private static Integer defaultTextColor = null;

    /**
     * Searches the inflated tree depth-first and stops at the first TextView whose text equals the
     * title set in probeTextColor, storing that view's default text color as a side effect.
     * Returns false when nothing matches and leaves the field as it was.
     */
    private static boolean containsSampleText(ViewGroup viewGroup) {
        int viewCount = viewGroup.getChildCount();
        for (int i = 0; i < viewCount; ++i) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof TextView) {
                final TextView textView = (TextView) child;
                if ("SOME_SAMPLE_TEXT".equals(textView.getText().toString())) {
                    defaultTextColor = textView.getTextColors().getDefaultColor();
                    return true;
                }
            } else if (child instanceof ViewGroup) {
                if (containsSampleText((ViewGroup) child)) {
                    return true;
                }
            }
        }

        return false;
    }

    private static void probeTextColor(Context context) {
        // Cleared first so a color from an earlier probe is not reused.
        defaultTextColor = null;

        try {
            final Notification notification = new NotificationCompat.Builder(context).setContentTitle((CharSequence) "SOME_SAMPLE_TEXT")
                    .setContentText("SAMPLE_CONTENT_TEXT").setContentIntent((PendingIntent) null).build();

            // binding view from contentView of notification
            LinearLayout viewGroup = new LinearLayout(context);
            if (!containsSampleText((ViewGroup) notification.contentView.apply(context, viewGroup))) {
                defaultTextColor = Color.WHITE;
            }

            viewGroup.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
            defaultTextColor = Color.WHITE;
        }
    }

    public static boolean isDarkBackground(Context context) {
        probeTextColor(context);
        int whiteBg = Color.WHITE;
        int blackBg = Color.BLACK;

        // Worked example with white text (-1): 16777216 - 1 = 16777215 against 1 - 1 = 0, so the
        // result is true. With black text it is 0 against 16777215, so the result is false.
        int fgColorWithBlackBg = Math.abs(blackBg) - Math.abs(defaultTextColor);
        int fgColorWithWhiteBg = Math.abs(defaultTextColor) - Math.abs(whiteBg);
        return fgColorWithWhiteBg < fgColorWithBlackBg;
    }
}
