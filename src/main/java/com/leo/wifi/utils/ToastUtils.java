/*
 * Shows toasts with the application context. Calls from other threads are routed to the main
 * thread through WMApplication.postToMainThread. Each public method funnels into
 * showToastInternal. The resource variants look up the string first, and the icon variant replaces
 * a "%001%" placeholder with the launcher icon. Empty or null text shows nothing.
 */
package com.leo.wifi.utils;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.widget.Toast;

import com.leo.wifi.R;
import com.leo.wifi.WMApplication;

public class ToastUtils {

    public static void showShortToast(String text) {
        showToastInternal(text, Toast.LENGTH_SHORT, false);
    }

    public static void showLongToast(String text) {
        showToastInternal(text, Toast.LENGTH_LONG, false);
    }

    /**
     * Uses LENGTH_LONG, the same as showLongToastRes.
     */
    public static void showToastRes(int resId) {
        showToastInternal(WMApplication.getInstance().getResources().getString(resId),
                Toast.LENGTH_LONG, false);
    }

    public static void showLongToastRes(int resId) {
        showToastInternal(WMApplication.getInstance().getResources().getString(resId),
                Toast.LENGTH_LONG, false);
    }

    private static void showToastInternal(String text, final int duration,
            final boolean iconToast) {
        if (TextUtils.isEmpty(text)) {
            return;
        }

        // Off the main thread, the text and flags are captured in a Runnable that is posted to the
        // main thread, where the toast is built and shown.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            final String toastText = text;
            WMApplication.getInstance().postToMainThread(new Runnable() {
                @Override
                public void run() {
                    Toast result = Toast.makeText(WMApplication.getInstance(), toastText,
                            duration);

                    if (iconToast) {
                        addIconSpan(result, toastText);
                    }

                    // An exception from show is printed, not thrown.
                    try {
                        result.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return;
        }

        Toast result = Toast.makeText(WMApplication.getInstance(), text, duration);
        if (iconToast) {
            addIconSpan(result, text);
        }
        try {
            result.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void showIconToastRes(int resId) {
        showToastInternal(WMApplication.getInstance().getResources().getString(resId),
                Toast.LENGTH_LONG, true);
    }

    private static void addIconSpan(Toast toast, String text) {
        // Only the first occurrence of the placeholder is replaced.
        int pos = text.indexOf("%001%");
        // 将占位符"%001%"替换为应用图标
        if (pos > -1) {
            SpannableString ss = new SpannableString(text);
            Drawable d = WMApplication.getInstance().getResources().getDrawable(R.mipmap.ic_launcher_list);
            // The icon gets square bounds sized by the toast_logo_size dimension.
            int size = WMApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.toast_logo_size);
            d.setBounds(0, 0, size, size);
            ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
            // The span covers the five characters of "%001%". For "Hi %001%", pos is 3 and the
            // span runs from 3 to 8.
            ss.setSpan(span, pos, pos + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            toast.setText(ss);
        }
    }
}
