package com.leo.wifi.wificonsole;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.text.TextUtils;

import com.leo.wifi.wificonsole.fetcher.APInfo;

/**
 * Security type of an AP or a saved network: "NONE", "WEP", "PSK" or "EAP".
 */
public class WifiConfigHelper {

    public static String getSecurity(APInfo ap) {
        switch (ap.sec_level) {
            case 2:
                return "WEP";
            case 3:
                return "PSK";
            case 4:
                return "EAP";
            default:
                return "NONE";
        }
    }

    public static String getSecurity(WifiConfiguration config) {
        if (config.allowedKeyManagement.get(KeyMgmt.WPA_PSK)) {
            return "PSK";
        }
        if (config.allowedKeyManagement.get(KeyMgmt.WPA_EAP) || config.allowedKeyManagement.get(KeyMgmt.IEEE8021X)) {
            return "EAP";
        }
        return (config.wepKeys != null && config.wepKeys[0] != null) ? "WEP" : "NONE";
    }

    public static void setSecurity(WifiConfiguration config, String security, String password) {
        config.allowedKeyManagement.clear();
        if ("PSK".equals(security)) {
            config.allowedKeyManagement.set(KeyMgmt.WPA_PSK);
            if (!TextUtils.isEmpty(password)) {
                config.preSharedKey = password.matches("[0-9A-Fa-f]{64}") ? password : '"' + password + '"';
            }
        } else if ("WEP".equals(security)) {
            config.allowedKeyManagement.set(KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            if (!TextUtils.isEmpty(password)) {
                int length = password.length();
                // 10, 26 and 58 hex digits are raw WEP keys; anything else is an ASCII key.
                if ((length == 10 || length == 26 || length == 58) && password.matches("[0-9A-Fa-f]*")) {
                    config.wepKeys[0] = password;
                } else {
                    config.wepKeys[0] = '"' + password + '"';
                }
                config.wepTxKeyIndex = 0;
            }
        } else if ("EAP".equals(security)) {
            config.allowedKeyManagement.set(KeyMgmt.WPA_EAP);
            config.allowedKeyManagement.set(KeyMgmt.IEEE8021X);
        } else {
            config.allowedKeyManagement.set(KeyMgmt.NONE);
        }
    }
}
