package com.leo.wifi.network.protocol.data;

import com.leo.wifi.network.httpengine.HttpResult;

/**
 * Ad switches (wifimaster/adconfig.html): 1 on, 0 off, per placement.
 */
public class AdConfigResult extends HttpResult {
    public int result_security;
    public int result_signal;
    public int result_spead;
    public int result_signal_widget;
    public int charging;
    public int appwall_charging;
    public int appwall_home;
    public int boost;
    public int boost_widget;

    @Override
    public String toString() {
        return "AdConfigResult{result_security=" + result_security + ", result_signal=" + result_signal
                + ", result_spead=" + result_spead + ", result_signal_widget=" + result_signal_widget
                + ", charging=" + charging + ", appwall_charging=" + appwall_charging
                + ", appwall_home=" + appwall_home + ", boost=" + boost + ", boost_widget=" + boost_widget + "}";
    }
}
