/*
 * Lists the float window states, each tied to the mipmap icon the view shows for it. toString maps
 * the icon id back to a short label, so types sharing an icon also share a label.
 */
package com.leo.wifi.ui.floatwindow;

import com.leo.wifi.R;

public enum FloatWindowType {
    STATUS_WIFI_CLOSED(R.mipmap.float_window_status_wifi_close),
    STATUS_WIFI_CONNECT_SUCCESS(R.mipmap.float_window_status_wifi_connected),
    STATUS_WIFI_CONNECT_FAILED(R.mipmap.float_window_status_wifi_connect_failed),
    STATUS_HOTPSOT(R.mipmap.float_window_status_hotspot),
    EXCEPTION_WIFI_SECURITY_PING_FAILED(R.mipmap.float_window_exception_security_ping_failed),
    EXCEPTION_WIFI_SECURITY_UNUSE_CHECK(R.mipmap.float_window_exception_unuse_security),
    EXCEPTION_WIFI_SINGAL_FALL(R.mipmap.float_window_exception_singnal_fall),
    EXCEPTION_WIFI_SINGAL_BELOW_THRESHOLD(R.mipmap.float_window_exception_singnal_below_threshold),
    /**
     * Reuses the connected icon, so CONNECT_SUCCESS, SINGAL_NORMAL and SECURITY_SAFETY all print
     * "wifi connected".
     */
    STATUS_WIFI_SINGAL_NORMAL(R.mipmap.float_window_status_wifi_connected),
    STATUS_WIFI_SECURITY_SAFETY(R.mipmap.float_window_status_wifi_connected);

    private int iconResId;

    private FloatWindowType(int iconResId) {
        this.iconResId = iconResId;
    }

    public int getIconResId() {
        return iconResId;
    }

    @Override
    public String toString() {
        String toString;
        // Switches on the icon id rather than the constant, so the label follows the icon.
        switch (this.iconResId) {
            case R.mipmap.float_window_status_wifi_close:
                toString = "wifi close";
                break;
            case R.mipmap.float_window_status_wifi_connected:
                toString = "wifi connected";
                break;
            case R.mipmap.float_window_status_wifi_connect_failed:
                toString = "wifi fail";
                break;
            case R.mipmap.float_window_status_hotspot:
                toString = "hotspot";
                break;
            case R.mipmap.float_window_exception_security_ping_failed:
                toString = "network unused";
                break;
            case R.mipmap.float_window_exception_unuse_security:
                toString = "unuse security";
                break;
            case R.mipmap.float_window_exception_singnal_fall:
                toString = "singal fall";
                break;
            case R.mipmap.float_window_exception_singnal_below_threshold:
                toString = "singal below threshold";
                break;
            // Returns the constant's name; hit only by an icon id not listed above.
            default:
                toString = super.toString();
                break;
        }
        return toString;
    }

}
