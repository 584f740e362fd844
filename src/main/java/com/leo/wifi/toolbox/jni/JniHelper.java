/*
 * Loads a native library once, when the class is first initialized, and exposes its functions
 * through thin public wrappers. Each wrapper passes the application instance from WMApplication,
 * along with the caller's arguments, to a matching native method and returns that method's result
 * unchanged. startEnhance hands over a callback that the native side can call with an int.
 */
package com.leo.wifi.toolbox.jni;

import android.content.Context;

import com.leo.wifi.WMApplication;

public class JniHelper {

	static {
		// If the library cannot be found, loadLibrary throws UnsatisfiedLinkError, so class
		// initialization fails before any wrapper can run.
		System.loadLibrary("wifi_sdk_v1.0");
	}

	public interface EnhanceCallback {
		void onGot(int lastSignal);
	}

	private native void nativeStartEnhance(Context mContext,
			EnhanceCallback cb);

	public Context getContext() {
        return WMApplication.getInstance();
    }
	
	public void startEnhance(EnhanceCallback cb) {
		this.nativeStartEnhance(getContext(), cb);
	}

	private native int nativeGetSignalValue(Context context, int signal);

	public int getSignalValue(int signal) {
		return this.nativeGetSignalValue(getContext(), signal);
	}

	private native String nativeToken(Context context, String wifiName, String bssid);

	public String getToken(String wifiName, String bssid) {
		return this.nativeToken(getContext(), wifiName, bssid);
	}

	private native String nativeEncrypt(Context context, String data);

	public String encrypt(String data) {
		return this.nativeEncrypt(getContext(), data);
	}

	private native String nativeDecrypt(Context context, String data);

	public String decrypt(String data) {
		return this.nativeDecrypt(getContext(), data);
	}

}
