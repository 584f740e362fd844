package com.leo.wifi.toolbox.debug;

/**
 * Test overrides shown on the debug overview; null when no test channel or Wi-Fi host is set.
 */
public class QAConfig {
    public static String testChannelId;
    public static String testWifiHost;
}
