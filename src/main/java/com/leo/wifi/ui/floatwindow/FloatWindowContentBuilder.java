/*
 * Turns a FloatWindowType into the FloatWindowInfo that FloatWindowHelper displays, and supplies
 * small view helpers for the float window. buildInfo fills the tip texts, the exception message
 * and the activity to open on click. For the exception and "normal" types it then rewrites the
 * shown state to STATUS_WIFI_CONNECT_SUCCESS and keeps the original type in exceptionState.
 * getStatusBarHeight and measureWidth are independent utilities for sizing and placing the window.
 */
package com.leo.wifi.ui.floatwindow;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.leo.wifi.R;
import com.leo.wifi.WMApplication;
import com.leo.wifi.wificonsole.WifiController;
import com.leo.wifi.wificonsole.WifiUtils;

import java.lang.reflect.Field;

public class FloatWindowContentBuilder {

    /**
     * Works in two passes over local variables: the switch sets per-type texts, then a shared
     * block overrides normalTip and forceType for the four exception types. Only then are the
     * values copied into a fresh info, so every call returns a new object.
     */
    public static FloatWindowInfo buildInfo(Context context, FloatWindowType wifiType) {
        FloatWindowInfo info = new FloatWindowInfo();
        // 点击浮窗界面跳转的类名
        String jumpClsName = null;
        // 异常情况类型说明，如有异常时，需要说明异常类型
        String exceptionMessage = null;
        // 浮窗显示的文案
        String normalTip = "";
        // 弹出提示的文案
        String forceTip = "";
        // 强制使用的状态
        FloatWindowType forceType = null;
        // 异常验证时，显示到浮窗上的状态类型
        FloatWindowType exceptionType = null;

        switch (wifiType) {
            case STATUS_WIFI_CLOSED:
                forceTip = getString2(context, R.string.float_window_wifi_connect_fail_popup_tip);
                normalTip = getString2(context, R.string.float_window_wifi_close_tip);
                break;

            case STATUS_WIFI_CONNECT_FAILED:
                forceTip = getString2(context, R.string.float_window_wifi_connect_fail_popup_tip);
                normalTip = getString2(context, R.string.float_window_wifi_disconnect_tip);
                break;

            // A hotspot with an empty SSID shows the generic "connected" prefix string, and both
            // tips get the same text.
            case STATUS_HOTPSOT:
                String hotspotName = WifiController.getInstance().getHotspotManager().getCurrentHotspot().ssid;
                if (TextUtils.isEmpty(hotspotName)) {
                    hotspotName = getString2(context, R.string.float_window_wifi_connect_success_popup_tip_pre);
                }
                forceTip = hotspotName;
                normalTip = hotspotName;
                break;

            // With an empty SSID, forceTip stays "", so only the floating text is set and the
            // popup tip is blank.
            case STATUS_WIFI_CONNECT_SUCCESS:
                String wifiConnectedTip = WifiUtils.getCurrentSsid();
                if (!TextUtils.isEmpty(wifiConnectedTip)) {
                    forceTip = getString2(context, R.string.float_window_wifi_connect_success_popup_tip_pre)
                            + ":" + wifiConnectedTip;
                    normalTip = wifiConnectedTip;
                } else {
                    normalTip = getString2(context, R.string.float_window_wifi_connect_success_popup_tip_pre);
                }

                break;

            // The "" tips set in the four exception cases are placeholders: the block after the
            // switch always replaces normalTip with the SSID. Messages come from the application's
            // resources, not the passed context.
            case EXCEPTION_WIFI_SINGAL_FALL:
                exceptionType = FloatWindowType.EXCEPTION_WIFI_SINGAL_FALL;
                exceptionMessage = WMApplication.getInstance().getResources().getString(R.string.float_window_exception_wifi_singal_fall);
                forceTip = "";
                normalTip = "";
                jumpClsName = "com.leo.wifi.ui.signalenhance.SignalEnhanceActivity";
                break;
            case EXCEPTION_WIFI_SINGAL_BELOW_THRESHOLD:
                exceptionType = FloatWindowType.EXCEPTION_WIFI_SINGAL_BELOW_THRESHOLD;
                exceptionMessage = WMApplication.getInstance().getResources().getString(R.string.float_window_exception_wifi_singal_below_threshold);
                forceTip = "";
                normalTip = "";
                jumpClsName = "com.leo.wifi.ui.signalenhance.SignalEnhanceActivity";
                break;
            case EXCEPTION_WIFI_SECURITY_UNUSE_CHECK:
                exceptionType = FloatWindowType.EXCEPTION_WIFI_SECURITY_UNUSE_CHECK;
                exceptionMessage = WMApplication.getInstance().getResources().getString(R.string.float_window_exception_wifi_unuse_security);
                forceTip = "";
                normalTip = "";
                jumpClsName = "com.leo.wifi.ui.securitycheck.SecurityCheckActivity";
                break;

            case EXCEPTION_WIFI_SECURITY_PING_FAILED:
                exceptionType = FloatWindowType.EXCEPTION_WIFI_SECURITY_PING_FAILED;
                exceptionMessage = WMApplication.getInstance().getResources().getString(R.string.float_window_exception_wifi_ping_failed);
                forceTip = "";
                normalTip = "";
                jumpClsName = "com.leo.wifi.ui.HomeActivity";
                break;

            // This non-exception type is still stored in exceptionType together with jumpClsName,
            // because FloatWindowHelper picks its "normal signal" display from exactly that pair.
            // exceptionMessage stays null here.
            case STATUS_WIFI_SINGAL_NORMAL:
                exceptionType = FloatWindowType.STATUS_WIFI_SINGAL_NORMAL;
                forceType = FloatWindowType.STATUS_WIFI_CONNECT_SUCCESS;
                String wifiName = WifiUtils.getCurrentSsid();
                forceTip = "";
                normalTip = TextUtils.isEmpty(wifiName) ? getString2(context, R.string.float_window_wifi_connect_success_popup_tip_pre) : wifiName;
                jumpClsName = "com.leo.wifi.ui.HomeActivity";
                break;
            // Unlike STATUS_WIFI_SINGAL_NORMAL, no exceptionType or jumpClsName is set, so the
            // helper treats this as a plain status and a click opens the home activity.
            case STATUS_WIFI_SECURITY_SAFETY:
                forceType = FloatWindowType.STATUS_WIFI_CONNECT_SUCCESS;
                String wifiName2 = WifiUtils.getCurrentSsid();
                forceTip = "";
                normalTip = TextUtils.isEmpty(wifiName2) ? getString2(context, R.string.float_window_wifi_connect_success_popup_tip_pre) : wifiName2;
                break;

        }
        // Example: EXCEPTION_WIFI_SINGAL_FALL while connected to a network named "Cafe" yields
        // wifiState CONNECT_SUCCESS, exceptionState SINGAL_FALL, normalTip "Cafe" and forceTip "".
        if (wifiType == FloatWindowType.EXCEPTION_WIFI_SECURITY_PING_FAILED ||
                wifiType == FloatWindowType.EXCEPTION_WIFI_SECURITY_UNUSE_CHECK ||
                wifiType == FloatWindowType.EXCEPTION_WIFI_SINGAL_BELOW_THRESHOLD ||
                wifiType == FloatWindowType.EXCEPTION_WIFI_SINGAL_FALL) {
            forceType = FloatWindowType.STATUS_WIFI_CONNECT_SUCCESS;
            String wifiConnectedTip = WifiUtils.getCurrentSsid();
            if (!TextUtils.isEmpty(wifiConnectedTip)) {
                normalTip = wifiConnectedTip;
            } else {
                normalTip = getString2(context, R.string.float_window_wifi_connect_success_popup_tip_pre);
            }
        }

        // The icon and state shown come from wifiState, so the forced type replaces the requested
        // one here. The requested type survives only in exceptionType, where the case set it.
        if (forceType != null) {
            wifiType = forceType;
        }
        info.wifiState = wifiType;
        info.normalTip = normalTip;
        info.forceTip = forceTip;
        info.exceptionState = exceptionType;
        info.jumpClsName = jumpClsName;
        info.exceptionMessage = exceptionMessage;
        return info;
    }

    /**
     * Resolves a string through the given context's resources. An unknown id throws the Resources
     * not-found exception to the caller.
     */
    public static String getString2(Context context, int resid) {
        return context.getResources().getString(resid);
    }

    /**
     * Reads the platform's internal status_bar_height dimension through reflection. Any failure
     * along the chain is printed and makes the method return 0, so callers must accept 0 as
     * "unknown".
     */
    public static int getStatusBarHeight(Context context) {
        Class<?> c = null;

        Object obj = null;

        Field field = null;

        int x = 0, statusBarHeight = 0;

        try {

            // The internal R$dimen class holds resource ids as static ints. The instance created
            // next is only passed to Field.get, which ignores it for static fields.
            c = Class.forName("com.android.internal.R$dimen");

            obj = c.newInstance();

            field = c.getField("status_bar_height");

            // x is a resource id, not a size. getDimensionPixelSize converts it to pixels for the
            // current display density.
            x = (Integer) field.get(obj);

            statusBarHeight = context.getResources().getDimensionPixelSize(x);

        } catch (Exception e1) {

            e1.printStackTrace();

        }


        return statusBarHeight;

    }

    /**
     * Measures with UNSPECIFIED in both directions so the view reports the width it wants,
     * unconstrained by any parent. This also overwrites the view's stored measured size.
     */
    public static int measureWidth(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredWidth();
    }
}
