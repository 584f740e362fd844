/*
 * Static helpers that read device, app, network, locale and location facts from Android system
 * services and return them as strings, numbers or JSON. Most methods fall back to a default value
 * or null rather than throwing; the exceptions are the network-type, MAC address, SIM operator and
 * model getters, which call services without guards. The advertising ID is read through reflection
 * and cached in a public static field, so the first call on the main thread may return before any
 * value exists.
 */
package com.leo.platformlib.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoUtil {

    /**
     * Cache for the advertising ID. It stays empty until a fetch succeeds, and the background
     * fetch writes it from another thread.
     */
    public static String googleAdvertisingId = "";

    public static String getDeviceId() {

        return "";
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns "1.0" when the package has no version name, and null if the package lookup fails.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "1.0";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            if (pi.versionName != null) {
                versionName = pi.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            versionName = null;
            Debug.e("DeviceInfoUtil", "null at getAppVersionName :" + e.getMessage());
        }
        return versionName;
    }

    public static String getLanguage2() {
        Locale l = Locale.getDefault();
        String lang = l.getLanguage();
        return lang;
    }

    // 取手机品牌
    public static String getBrand() {
        // Prefers the brand, then the manufacturer, then a fixed placeholder.
        if (Build.BRAND != null) {
            return Build.BRAND;
        }
        if (Build.MANUFACTURER != null) {
            return Build.MANUFACTURER;
        }
        return "unknow";
    }

    public static String getModel() {
        // Double quotes are stripped so the model can be embedded in quoted output.
        return Build.MODEL.replace("\"", "");
    }

    /**
     * 取网络状况
     */
    public static String getNetworkType(Context context) {
        String strNetworkType = null;

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                strNetworkType = "wifi";
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                switch (networkInfo.getSubtype()) {
                    case 4: // NETWORK_TYPE_CDMA 网络类型为CDMA
                    case 7: // NETWORK_TYPE_1xRTT ~ 50-100 kbps
                    case 11: // NETWORK_TYPE_IDEN ~25 kbps
                    case 1: // NETWORK_TYPE_GPRS ~ 100 kbps
                    case 2: // NETWORK_TYPE_EDGE ~ 50-100 kbps
                        strNetworkType = "";
                        break;
                    case 3: // NETWORK_TYPE_UMTS ~ 400-7000 kbps
                    case 5: // NETWORK_TYPE_EVDO_0 ~ 400-1000 kbps
                    case 6: // NETWORK_TYPE_EVDO_A ~ 600-1400 kbps
                    case 8: // NETWORK_TYPE_HSDPA ~ 2-14 Mbps
                    case 9: // NETWORK_TYPE_HSUPA ~ 1-23 Mbps
                    case 10: // NETWORK_TYPE_HSPA ~ 700-1700 kbps
                    case 15: // NETWORK_TYPE_HSPAP
                        strNetworkType = "";
                        break;
                    case 12: // NETWORK_TYPE_EVDO_B ~ 5 Mbps
                        strNetworkType = "";
                        break;
                    case 13: // NETWORK_TYPE_LTE： 正在使用LET 网络
                        strNetworkType = "";
                        break;
                    default:
                        // TD-SCDMA 等其他3G制式
                        if (networkInfo.getSubtypeName().equalsIgnoreCase("TD-SCDMA")
                                || networkInfo.getSubtypeName().equalsIgnoreCase("")
                                || networkInfo.getSubtypeName().equalsIgnoreCase("")) {
                            strNetworkType = "";
                        } else {
                            strNetworkType = networkInfo.getSubtypeName();
                        }
                        break;

                }
            } else {
                strNetworkType = "";
            }
        }
        return strNetworkType;
    }

    /**
     * Builds a JSON object holding the display width and height in pixels; put can throw
     * JSONException, which the caller must handle.
     */
    public static JSONObject getScreenSize(Context context) throws JSONException {

        DisplayMetrics displayMetrics = context.getResources()
                .getDisplayMetrics();

        JSONObject json = new JSONObject();
        json.put("", displayMetrics.widthPixels);
        json.put("",
                displayMetrics.heightPixels);
        return json;
    }

    public static String getPackageName(Context context) {

        String strRet = null;

        strRet = context.getPackageName();

        return strRet;

    }

    /**
     * Returns an empty string if the package is not found or the label is null; the label is
     * trimmed of surrounding whitespace.
     */
    public static String getAppName(Context context) {

        String strRet = "";

        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(
                    context.getPackageName(), 0);
            strRet = appInfo.loadLabel(pm).toString().trim();
        } catch (PackageManager.NameNotFoundException e) {
            strRet = "";
            Debug.e("DeviceInfoUtil", "exception at getAppName :" + e.getMessage());
        } catch (NullPointerException e) {
            strRet = "";
            Debug.e("DeviceInfoUtil", "null at getAppName :" + e.getMessage());
        }

        return strRet;
    }

    public static String getUserAgent() {

        // Returns the system property for the default HTTP agent, which may be null.
        return System.getProperty("http.agent");
    }
    
    /**
     * Walks every interface and address and returns the first IPv4 address that is neither
     * loopback nor link-local. It returns null if none exists or if interfaces cannot be listed.
     */
    public static String getLocalIpAddress() {  
        try {  
            for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {  
                NetworkInterface intf = (NetworkInterface) en.nextElement();  
                for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {  
                    InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();  
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress() && (inetAddress instanceof Inet4Address)) {  
                    	return inetAddress.getHostAddress().toString();  
                    }  
                }  
            }  
        } catch (SocketException ex) {  
        	Debug.e("DeviceInfoUtil", ex.getMessage());  
        }  
        return null;  
} 

    /**
     * Returns {latitude, longitude} from the first enabled provider that has a last known fix, and
     * {0, 0} if none does or if location permission is missing. Only cached fixes are read; no new
     * fix is requested.
     */
    public static double[] getLocation(Context context) {
        LocationManager locationManager;
        String serviceName = Context.LOCATION_SERVICE;
        double location[] = new double[]{0, 0};
        // 获取location manager
        locationManager = (LocationManager) context.getSystemService(serviceName);

        // 获取所有我们可以选择的provider名
        List<String> providers = null;
        // 获取上一次得到的location
        Location lastLocation = null;
        try {
            providers = locationManager.getProviders(true);
            if (providers != null && providers.size() > 0) {
                Iterator<String> iterator = providers.iterator();
                while (iterator.hasNext()) {
                    String provider = iterator.next();
                    // Providers are tried in list order and the loop stops at the first non-null
                    // fix.
                    lastLocation = locationManager.getLastKnownLocation(provider);
                    if (lastLocation != null) {
                        break;
                    }
                }
            }

            if (lastLocation != null) {

                location[0] = lastLocation.getLatitude();
                location[1] = lastLocation.getLongitude();
            }
        } catch (SecurityException e) {
            Debug.e("DeviceInfoUtil", e.getMessage());
        }
        return location;
    }

    /**
     * 获取SIM卡iso标准国家码
     * @return ISO标准的国家码
     */
    public static String getSimCountryCode(Context context) {

        // Falls back to the default locale's country if the telephony lookup throws. An empty
        // result becomes "unknown", and the value is lower-cased, so "US" becomes "us".
        String simCountryCode = null;

        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            simCountryCode = tm.getSimCountryIso();
            
        } catch (Exception e) {
            simCountryCode = Locale.getDefault().getCountry();
        }

        if (TextUtils.isEmpty(simCountryCode)) {
            simCountryCode = "unknown";
        }

        return simCountryCode.toLowerCase();
        
    }
    
    public static String getEmptyString(Context context) {

        return "";
    }

    /**
     * 取wifi网卡Mac地址
     */
    public static String getMacAddress3(Context context) {

        // getConnectionInfo is dereferenced directly, so a null Wi-Fi manager would throw here.
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiMgr.getConnectionInfo().getMacAddress();
    }

    public static String getSimOperator2(Context context) {

        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns the display's logical density scale, for example 2.0, not a dpi value; it is 0 when
     * context is null.
     */
    public static float getDensity(Context context) {
        float densityDpi = 0.0f;
        if (context != null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            densityDpi = metrics.density;
        }
        return densityDpi;
    }

    /**
     * 获取设备的方向
     *
     * @return 非竖屏为2，竖屏或context为空为1
     */
    public static int getOrientation(Context context) {
        // Any orientation other than portrait, including undefined, maps to 2. Portrait or a null
        // context maps to 1.
        return (context != null && context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)
                ? 2 : 1;
    }

    /**
     * 返回Google Play Advertising ID
     * <p>
     * 主线程中在后台线程获取并缓存，当次返回已缓存的值；其他线程中直接获取。
     * </p>
     */
    public static String getGoogleAdvertisingId(final Context context) {
        // The thread name decides the path. The current thread is the one executing this code, so
        // it is alive and runnable when checked.
        Thread thread = Thread.currentThread();
        if (thread.isAlive() && thread.getState() == Thread.State.RUNNABLE) {
            Debug.e("", thread.getName());
            // On the main thread a cached value is returned at once. Otherwise a background fetch
            // is scheduled, and this call returns whatever is cached, empty on first use, because
            // the blocking Play Services call must not run on the main thread.
            if (thread.getName().equals("main")) {
                if (!TextUtils.isEmpty(googleAdvertisingId)) {
                    return googleAdvertisingId;
                }
                // 子线程
                ThreadHelper.executeInBackground(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            // Reflection lets the platform run without Play Services on the
                            // classpath; if it is missing, the exception is logged and the cache
                            // stays empty.
                            Class<?> clientClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
                            Method method = clientClass.getMethod("getAdvertisingIdInfo", Context.class);
                            Object obj = method.invoke(null, context);
                            Method method2 = obj.getClass().getMethod("getId");
                            googleAdvertisingId = (String) method2.invoke(obj);

                            Debug.d("DeviceInfoUtil", "mGoogleAdvertisingId = " + googleAdvertisingId);

                        } catch (Exception e) {
                            Debug.e("DeviceInfoUtil", "Google Play Service is not available : " + e.getMessage());
                        }
                    }
                });
            } else {

                if (!TextUtils.isEmpty(googleAdvertisingId)) {
                    return googleAdvertisingId;
                }
                // Off the main thread the lookup blocks the caller and fills the cache before
                // returning.
                try {
                    Class<?> clientClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
                    Method method = clientClass.getMethod("getAdvertisingIdInfo", Context.class);
                    Object obj = method.invoke(null, context);
                    Method method2 = obj.getClass().getMethod("getId");
                    googleAdvertisingId = (String) method2.invoke(obj);

                    Debug.d("DeviceInfoUtil", "mGoogleAdvertisingId = " + googleAdvertisingId);

                } catch (Exception e) {
                    Debug.e("DeviceInfoUtil", "aaaaaaaaaaaaaaaaaaaaaaaa");
                    Debug.e("DeviceInfoUtil", "Google Play Service is not available : " + e.getMessage());
                }
            }
        }
        return googleAdvertisingId;
    }

}
