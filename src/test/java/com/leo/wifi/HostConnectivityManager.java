package com.leo.wifi;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.util.Properties;

/**
 * The host's connectivity: before its first use, the Wi-Fi network of stubs/host.properties is
 * the active one. A test that sets a network itself takes over from the file.
 */
@Implements(ConnectivityManager.class)
public class HostConnectivityManager extends ShadowConnectivityManager {

    private boolean hosted;

    private void host() {
        if (hosted) {
            return;
        }
        hosted = true;
        Properties p = HostState.load();
        NetworkInfo wifi = HostState.wifiNetwork(p);
        super.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        super.setActiveNetworkInfo(HostState.wifiOn(p) ? wifi : null);
    }

    @Override
    public void setNetworkInfo(int type, NetworkInfo info) {
        host();
        super.setNetworkInfo(type, info);
    }

    @Override
    public void setActiveNetworkInfo(NetworkInfo info) {
        host();
        super.setActiveNetworkInfo(info);
    }

    @Implementation
    @Override
    protected NetworkInfo getActiveNetworkInfo() {
        host();
        return super.getActiveNetworkInfo();
    }

    @Implementation
    @Override
    protected NetworkInfo getNetworkInfo(int type) {
        host();
        return super.getNetworkInfo(type);
    }

    @Implementation
    @Override
    protected NetworkInfo[] getAllNetworkInfo() {
        host();
        return super.getAllNetworkInfo();
    }
}
