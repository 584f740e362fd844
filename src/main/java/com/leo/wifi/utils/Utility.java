/*
 * Holds stateless static helpers used across the app: MD5 hex hashing, activity and service
 * launching with failures logged, soft-keyboard control, local IPv4 and process-name lookup, time
 * and speed formatting, connectivity and country checks, store and browser launches, and image
 * display through Universal Image Loader. Several helpers get system services from
 * WMApplication.getInstance() instead of a passed Context, so the application object must already
 * exist. The three start-activity wrappers all go through startActivityWithFlags, which decides on
 * the NEW_TASK flag and turns known launch failures into a false return.
 */
package com.leo.wifi.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.leo.wifi.WMApplication;
import com.leo.wifi.toolbox.debug.DebugLog;

import java.io.Closeable;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.conn.util.InetAddressUtils;

@SuppressLint({ "DefaultLocale", "SimpleDateFormat" })
public class Utility { // 工具函数

    // Lowercase hex digits indexed by nibble value 0 to 15.
    private static final String HEX_DIGITS[] = { "0", "1", "2", "3", "4", "5",
        "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };
    
    /**
     * 将一个byte转换为两位16进制字符
     */
    private static String byteToHex(byte b) {
        int ret = b;
        // Java bytes are signed, so negative values are shifted into 0 to 255; for example -1
        // becomes 255, which maps to "ff".
        if (ret < 0) {
            ret += 256;
        }
        // The high nibble is the quotient by 16 and the low nibble the remainder, e.g. 171 gives
        // 10 and 11, so "ab".
        int m = ret / 16;
        int n = ret % 16;
        return HEX_DIGITS[m] + HEX_DIGITS[n];
    }
    
    /**
     * 将byte数组转换为16进制字符串
     */
    private static String bytesToHex(byte[] child) {
        // Produces two characters per byte, so a 16-byte MD5 digest becomes 32 characters.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < child.length; i++) {
            sb.append(byteToHex(child[i]));
        }
        return sb.toString();
    }
    
    /**
     * md5 编码，算法不可用时返回原字符串
     */
    public static String md5(String inStr){
    	String ret = null;
    	try {
    		// ret starts as a copy of the input, so if MD5 is unavailable the input text is
    		// returned unhashed. The input is encoded with the platform default charset.
    		ret = new String(inStr);
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] result = digest.digest(inStr.getBytes());
			ret = bytesToHex(result);
		} catch (NoSuchAlgorithmException e) {
		}
    	return ret;
    }
    
    /**
     * 将v从parent中移除
     */
    public static void removeFromParent(View view) { // 视图从父亲视图中移除
        // Does nothing when the view has no parent or its parent is not a ViewGroup.
        View parent = (View) view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }
    
    /**
     * 启动activity
     */
    public static boolean startActivityByClass(Context context, Class<?> intentClass) {
    	Intent intent = new Intent();
    	intent.setClass(context, intentClass);
    	return Utility.startActivityWithFlags(context, intent, false);
    }

    /**
     * 内部调用
     */
    public static boolean startActivityFromActivity(Activity activity, Intent intent) {
        // Passes true, so NEW_TASK is added even though the context is an Activity.
        return startActivityWithFlags(activity, intent, true);
    }

    /**
     * 启动组件
     */
    public static boolean startActivitySafely(Context context, Intent intent) {
        return startActivityWithFlags(context, intent, false);
    }
    
    /**
     * 启动页面，带有启动时的状态
     */
    public static boolean startActivityWithFlags(Context context, Intent intent, boolean fromInternal) {
        boolean success = false;
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK on
        // Android. An Activity context gets the flag only when fromInternal is set.
        if (fromInternal || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Returns true only if startActivity did not throw. ActivityNotFoundException and
        // SecurityException are logged and give false, while any other exception propagates to the
        // caller.
        try {
            context.startActivity(intent);
            success = true;
        } catch (ActivityNotFoundException e) {
            DebugLog.d("Utility", "activity not found, intent = " + intent + ", Exception = " + e);
        } catch (SecurityException e) {
            DebugLog.d("Utility", "does not have the permission to launch " + intent + ", Exception = " + e);
        }
        return success;
    }
    
    /**
     * 启动服务
     */
    public static boolean startServiceByClass(Context context, Class<?> serviceClass) {
        Intent intent = new Intent();
        intent.setClass(context, serviceClass);
        boolean success = false;
        try {
            // Only a SecurityException is caught and turned into false; other exceptions from
            // startService reach the caller.
            context.startService(intent);
            success = true;
        } catch (SecurityException e) {
            DebugLog.d("Utility", "does not have the permission to launch " + intent + ", Exception = " + e);
        }
        return success;
    }
    
    /**
     * 停止服务
     */
    public static void stopServiceByClass(Context context, Class<?> serviceClass) {
        Intent intent = new Intent();
        intent.setClass(context, serviceClass);
        context.stopService(intent);
    }
    
    /**
     * 切换虚拟键盘
     */
    public static void toggleKeyboard() {
    	InputMethodManager imm = (android.view.inputmethod.InputMethodManager) WMApplication.getInstance().
                getSystemService(Context.INPUT_METHOD_SERVICE);

        // The keyboard is toggled only while the input method manager reports itself active;
        // otherwise the call does nothing.
        if(imm.isActive()){
        	imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    
    /**
     * 显示文本输入框
     */
    public static void showKeyboardDelayed(final EditText editText, final int delayMills) {
    	// The EditText is made focusable and given focus before showSoftInput, because the input
    	// method is shown for the focused view.
    	Runnable showRunnable = new Runnable() {
			
			@Override
			public void run() {
				// 显示文本录入框
		        editText.setFocusable(true);
		        editText.setFocusableInTouchMode(true);
		        editText.requestFocus();
				
				InputMethodManager inputManager = (InputMethodManager) WMApplication.
						getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
	            inputManager.showSoftInput(editText, 0);
			}
		};
		
		// The runnable is posted to the main thread after delayMills milliseconds, so this may be
		// called from any thread.
		WMApplication.getInstance().postToMainThreadDelayed(showRunnable, delayMills);
    }

    /**
     * 获取ipv4地址
     */
    public static String getLocalIpAddress() {
        try {
            // Returns the first non-loopback address whose text form is IPv4, in the order the
            // interfaces and their addresses are enumerated. It returns null when none is found or
            // when a SocketException occurs.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); 
            		en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); 
                		enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                    	String ip = inetAddress.getHostAddress().toString();
                    	if(InetAddressUtils.isIPv4Address(ip)){
                    		return inetAddress.getHostAddress().toString();
                    	}
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("Utility", ex.toString());
        }
        return null;
    }
    
    /**
     * 获取当前进程名称
     */
    public static String getCurrentProcessName() {
        int pid = android.os.Process.myPid();
        String processName = null;    
        ActivityManager manager = (ActivityManager) WMApplication.getInstance().
        		getSystemService(android.content.Context.ACTIVITY_SERVICE);
        // Matches this process's pid among the running app processes. If nothing matches,
        // processName stays null.
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == pid) {
                processName = processInfo.processName;
            }
        }
        return processName;
    }
    
    /**
     * 安静关闭输入输出流
     */
    public static void closeQuietly(Closeable closeable) { // 关闭输入输出流
        try {
            if (closeable != null) {
            	closeable.close();
            }
        } catch (Exception e) {
           e.printStackTrace();
        }
    }
    
    /**
     * 格式化定time为"HH:mm:ss"形式的字符串
     */
    public static String formatTime(long time) {
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        // Formatting in GMT makes a millisecond duration read as elapsed time, e.g. 3723000 gives
        // "01:02:03". Hours wrap after 24.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
    	return sdf.format(date);
    }
    
    /**
     * 格式化定time为"yy/MM/dd HH:mm"形式的字符串
     */
    public static String formatDateTime(long time) {
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("yy/MM/dd HH:mm");
        // Unlike formatTime, this uses the device's default time zone, so the text shows local
        // wall-clock time.
        sdf.setTimeZone(TimeZone.getDefault());
    	return sdf.format(date);
    }

	/**
	 * 格式化网速，传入参数位 byte 每秒的长整型
	 * @param inSpeed 每秒字节数
	 */
	public static String formatSpeed(long inSpeed) {
		String sSpeed = "";
		DecimalFormat format = new DecimalFormat("##0.0");
		// Below 100 the speed is printed as whole bytes, e.g. 99 gives "99B/s". Negative input
		// also lands here.
		if (inSpeed < 100) {
			sSpeed = inSpeed + "B/s";
		} else if (inSpeed < 100 * 1024) {
			sSpeed = format.format((float) inSpeed / 1024) + "kB/s";
		} else if (inSpeed < 1024 * 1024) {
			// From 100 KB/s to just under 1 MB/s, integer division drops the decimal, e.g. 204800
			// gives "200kB/s".
			sSpeed = inSpeed / 1024 + "kB/s";
		} else {
			// From 1048576 upward the value is shown in megabytes with one decimal, e.g. 1572864
			// gives "1.5MB/s".
			sSpeed = format.format((float) inSpeed / 1024 / 1024) + "MB/s";
		}
		return sSpeed;
	}
    
    /**
     * 判断网络是否连接
     */
    public static boolean isNetworkConnected(Context ctx) { // 网络是否连接
        boolean rtn = false;
        NetworkInfo info = getActiveNetworkInfo(ctx);
        if(info != null){
        	// Uses isAvailable rather than isConnected, and a missing active network counts as not
        	// connected.
        	rtn = info.isAvailable();
        }
        DebugLog.log("Utility", "isNetworkConnected, rtn: " + rtn);
        return rtn;
    }

    /**
     * 获取NetworkInfo
     */
    public static NetworkInfo getActiveNetworkInfo(Context ctx) { // 获取网络信息
        // A null context, or a null connectivity service, yields null instead of throwing.
        if (ctx == null)
            return null;
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return null;
        return cm.getActiveNetworkInfo();
    }

    /**
     * 打开市场
     */
    public static void gotoMarket(Context context, String pkg) { // 进入市场
        Uri uri = Uri.parse("market://details?id=" + pkg);
        Intent it = new Intent(Intent.ACTION_VIEW);

        if (uri != null) {
            it.setData(uri);
        }

        // The intent is restricted to the com.android.vending package. If that app is missing, the
        // launch exception is only printed and nothing opens.
        it.setPackage("com.android.vending");
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(it);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 市场apk是否安装
     */
    public static boolean isMarketInstalled(Context context) { 
        return AppUtils.isPackageInstalled(context, "com.android.vending");
    }
    
    /**
     * 打开浏览器
     */
    public static void gotoBrowser(Context context, String url) {
        Uri uri = Uri.parse(url);
        if(!url.startsWith("http://") && !url.startsWith("https://")){
        uri = Uri.parse("http://" + url); // 如果没有头则加上
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DebugLog.d("Utility", "gotoBrowser ActivityNotFoundException");
        }
    }
    
    /**
     * 获取国家码
     */
    public static String getCountryCode(Context ctx) {
        try {
            TelephonyManager teleMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            String simCountryIso = teleMgr.getSimCountryIso();// sim country iso
            // The SIM country is tried first and accepted only when it is exactly two characters.
            // The result is lowercased.
            if (simCountryIso != null && simCountryIso.length() == 2)
                return simCountryIso.toLowerCase();
            // The network country is consulted only on non-CDMA phones, again only when it is
            // exactly two characters.
            if (teleMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                String networkCountryIso = teleMgr.getNetworkCountryIso(); // network country iso
                if (networkCountryIso != null && networkCountryIso.length() == 2)
                    return networkCountryIso.toLowerCase();
            }
            // The default locale's country is the last fallback. Any exception along the way is
            // logged and gives null.
            String localeCountryCode = Locale.getDefault().getCountry();
            if (localeCountryCode != null) {
                return localeCountryCode.toLowerCase();
            }
        } catch (Exception e) {
            DebugLog.d("LeoAd", e.getMessage());
        }
        return null;
    }
    
    /**
     * 安全地设置EditText的选中位置，异常时只记录日志
     */
    public static void setEditTextSelection(EditText e, int index) {
        // A null EditText is ignored, and an out-of-range index throws inside setSelection and is
        // only logged.
        try {
            if(e != null){
                e.setSelection(index);
            }
        } catch (Exception ex) {
            DebugLog.d("Utility", ex.getMessage());
        }
    }
    
    public static void displayImage(int defaultResId, String imageUri, ImageView imageView, boolean cacheOnDisk) {
        // The same default resource is shown while loading, for an empty URI and on failure.
        // Memory caching is always off, and disk caching follows the cacheOnDisk argument.
        ImageLoader.getInstance().displayImage(imageUri, imageView, new DisplayImageOptions.Builder()
        .showImageOnLoading(defaultResId)
        .showImageForEmptyUri(defaultResId)
        .showImageOnFail(defaultResId)
        .cacheOnDisk(cacheOnDisk)
        .cacheInMemory(false)
        .build());
    }
}
