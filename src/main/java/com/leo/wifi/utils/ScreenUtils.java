package com.leo.wifi.utils;

import android.content.Context;
import android.graphics.Paint;

/**
 * Screen size, dimension resources in pixels, and text width.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The dimension resource in pixels, unrounded. */
    public static float getDimension(Context context, int dimenRes) {
        return context.getResources().getDimension(dimenRes);
    }

    public static float dimenToPx(Context context, int dimenRes) {
        return getDimension(context, dimenRes);
    }

    public static float toPixelSize(Context context, int dimenRes) {
        return getDimension(context, dimenRes);
    }

    /** dp to whole pixels, rounded. */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Width in pixels of the text drawn at the given text size (pixels). */
    public static float measureTextWidth(String text, float textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        return paint.measureText(text);
    }
}
