/*
 * Builds the text payloads the collector stores and uploads: a quoted header line, and JSON bodies
 * for device info, launch and custom events. Static device facts such as build strings, screen
 * metrics, app version and time zone are read once in the constructor of the singleton. Telephony,
 * MAC and Android IDs are fetched lazily on first use and cached in fields. Every JSON body passes
 * through fillCommonFields, which stamps the event type code 0, 1 or 2 along with partner, app and
 * network details.
 */
package com.leo.analytics.cache;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.leo.analytics.Tracker;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件生成
 */
public final class EventGenerator {
    private static final String TAG = "EventGenerator";

    private static EventGenerator instance;//实例
    private Context context;
    private Tracker sdkContext;
    // common fields
    private String appId;
    private String partnerId;
    private String appVersion;// 应用的版本号

    private String timeZone;// 时区
    private String androidVersion;// 系统版本号
    private String androidId;// 安卓设备ID
    private String deviceId;// 设备ID(imei)
    private String subscriberId;// 获取手机用户号,<imsi=mcc(国家码)+mnc+msin>

    private String networkType;// 网络类型
    private String screenSize;// 屏幕大小,多少像素:1536x1024
    private String screenDensity;// 屏幕密度,120-640

    // device info
    private String model;// 型号
    private String buildDisplay; //ROM版本, 用来显示rom版本
    private String manufacturer;// 品牌,//生产厂家, 比如samsung

    private String macAddress;// 网络信息,mac地址

    /**
     * 事件生成的构造函数
     *
     * @param sdkContext 根节点
     * @param context
     * @param partId     商务合作
     * @param lId        应用ID
     */
    private EventGenerator(Tracker sdkContext, Context context, String partId, String lId) {
        long now = System.currentTimeMillis();
        Tracker.logDebug(TAG, "System.currentTimeMillis()" + now);
        this.context = context;// 上下文
        // 根节点
        this.sdkContext = sdkContext;
        // application id - 应用的App的ID
        this.appId = lId;
        // 合作方ID
        this.partnerId = partId;
        // app version - 版本号
        appVersion = Tracker.getAppVersion(context);
        // time zone - 时区
        timeZone = Tracker.getTimeZone();

        // build display - 设备系统版本
        buildDisplay = Build.DISPLAY.replace("\"", "");
        // manufacturer - 手机品牌
        manufacturer = Build.MANUFACTURER.replace("\"", "");
        // model - 型号
        model = Build.MODEL.replace("\"", "");

        // screen size(1536x1024)，density(120-640)存储 - 手机分辨率
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Height comes first, so a screen 1024 pixels wide and 1536 tall yields "1536x1024".
        screenSize = dm.heightPixels + "x" + dm.widthPixels;
        // Stored as a decimal string, for example "480".
        screenDensity = Integer.toString(context.getResources().getDisplayMetrics().densityDpi);

        // android version - 系统版本号
        androidVersion = Build.VERSION.RELEASE;
        Tracker.logVerbose("INIT_TIME", "EventGenerator ms cost = " + (System.currentTimeMillis() - now));
    }

    /**
     * 单例模式
     *
     * @param sdkContext    根节点
     * @param context       上下文
     * @param partnerId 合作商ID
     * @param lId           应用ID
     * @return 事件生成器的实例
     */
    public static EventGenerator getInstance(Tracker sdkContext, Context context, String partnerId, String lId) {
        // Set once; all later callers share this instance and their arguments are ignored.
        if (instance == null) {
            instance = new EventGenerator(sdkContext, context, partnerId, lId);
        }
        return instance;
    }

    /**
     * 填充通用数据
     *
     * @param evtType 事件类型 : 分为device_info启动(0),launch事件(1),custom事件(2)
     * @param jo      已经装载的JSON数据
     * @return 通用事件
     */
    private JSONObject fillCommonFields(int evtType, JSONObject jo) {
        // Mutates and returns the same object that was passed in; on a JSON error the error is
        // printed and the partly filled object is still returned.
        try {
            // Values go in as strings, so type 2 is stored as "2" rather than as a number.
            jo.put("c", evtType + "");// 事件类型 device_info启动(0),launch事件(1),custom事件(2)
            jo.put("mi", partnerId);// 合作商ID
            jo.put("av", appVersion);// 应用版本号
            // Time zone and network type are read again on each event, unlike the timeZone field
            // the header uses, which is captured at construction.
            jo.put("tz", Tracker.getTimeZone()); // GMT+0800

            networkType = Tracker.getNetworkType(context);// None wifi
            jo.put("n", networkType);
            jo.put("ai", appId);// 应用ID

            // The same Android ID also ends the header line, so body and header carry the same
            // value.
            jo.put("adi", getAndroidId());// 安卓ID
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jo;

    }

    /**
     * 安卓设备ID
     *
     * @return android_id
     */
    private String getAndroidId() {// Android_ID可能在同个设备不同系统下不一样
        // Cached only once it is non-null; a null from Settings is queried again on the next call.
        if (androidId == null) {
            androidId = android.provider.Settings.Secure.getString(
                    context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        }
        return androidId;
    }

    /**
     * 设备ID
     *
     * @return 设备ID
     */
    private String getDeviceId() {
        // A missing TelephonyManager or a null ID is stored as the literal text "null", so the
        // lookup runs at most once for this instance.
        if (deviceId == null) {
            String temp = "";
            // 获取手机管理器
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // 设备IMEI
                temp = tm.getDeviceId();
                if (temp == null) {
                    temp = "null";
                }
            } else {
                temp = "null";
            }
            deviceId = temp;
        }
        return deviceId;
    }

    /**
     * 获取手机用户号
     *
     * @return 手机用户号
     */
    private String getSubscriberId() {
        // Follows the same rule as getDeviceId: a null result becomes "null" and is cached.
        if (subscriberId == null) {
            String temp = "";
            // 获取手机管理器
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                //手机用户号,<imsi=mcc(国家码)+mnc+msin> : 标识唯一用户
                temp = tm.getSubscriberId();
                if (temp == null) {
                    temp = "null";
                }
            } else {
                temp = "null";
            }
            subscriberId = temp;
        }
        return subscriberId;
    }

    /**
     * 获取MAC地址
     *
     * @return Mac地址
     */
    private String getMacAddress() {
        // A null result from Tracker is not cached and is fetched again on the next call.
        if (macAddress == null) {
            macAddress = Tracker.getMacAddress2(context);
        }
        return macAddress;
    }

    /**
     * 生成请求头部信息
     *
     * @return the Header
     */
    public final String buildHeader() {
        // Each field is wrapped in double quotes and followed by a space. Spaces inside the build,
        // version, brand, model, language and time zone values become underscores so each field
        // stays one token, turning "A B" into "A_B".
        StringBuilder sb = new StringBuilder();
        sb.append("\"" + partnerId + "\" ");
        // This device ID comes from Tracker and is separate from the lazily cached telephony ID
        // added later in the line.
        sb.append("\"" + Tracker.getDeviceId(context) + "\" ");
        sb.append("\"" + appId + "\" ");// 应用ID
        sb.append("\"" + appVersion + "\" ");// 应用版本号
        sb.append("\"" + buildDisplay.replace(" ", "_") + "\" ");// 系统
        sb.append("\"" + androidVersion.replace(" ", "_") + "\" ");// 系统版本
        sb.append("\"" + manufacturer.replace(" ", "_") + "\" ");// 手机品牌
        sb.append("\"" + model.replace(" ", "_") + "\" ");// 型号
        sb.append("\"" + screenSize + "\" ");// 分辨率
        sb.append("\"" + screenDensity + "\" ");// dpi
        sb.append("\"" + Locale.getDefault().getLanguage().replace(" ", "_") + "\" ");// 语言
        sb.append("\"" + timeZone.replace(" ", "_") + "\" ");// GMT+01:00
        sb.append("\"" + getDeviceId() + "\" ");// 设备ID
        sb.append("\"" + getSubscriberId() + "\" ");// SIM卡用户信息
        sb.append("\"" + getMacAddress() + "\" ");// mac地址
        sb.append("\"" + getAndroidId() + "\" ");// 安卓ID

        // 转换成ISO_8859_1
        String header = null;
        try {
            // The default-charset bytes (UTF-8 on Android) are reread as ISO-8859-1, which maps
            // each byte to one char. A two-byte UTF-8 letter therefore becomes two chars in the
            // header.
            header = new String(sb.toString().getBytes(), "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            // If the charset is unavailable, the header is returned without re-encoding.
            Tracker.logError(TAG, "UnsupportedEncodingException when encoding with ISO_8859_1");
            header = sb.toString();
        }
        return header;
    }

    /**
     * 生成 launch-Event 数据(启动事件)
     *
     * @param launchTimes 启动时间戳
     * @param timeSpend   使用时间
     * @return Launch-Event 的请求数据
     */
    public final String buildLaunchEvent(long launchTimes, long timeSpend) {
        // Timestamp and duration are stored as decimal strings under t and d; a JSON error yields
        // an empty string.
        try {
            JSONObject jo = new JSONObject();
            jo.put("t", launchTimes + "");
            jo.put("d", timeSpend + "");
            jo = fillCommonFields(1, jo);
            Tracker.logDebug(TAG, "launch-event: " + jo.toString());
            return jo.toString();
        } catch (JSONException e) {
            Tracker.logError(TAG, "JSONException in getEventStr() of CustomEvent");
            return "";
        }

    }

    /**
     * 构建自定义-Event 请求数据
     *
     * @param eventId  事件ID
     * @param eventTag 事件属性
     * @return 自定义Event 的请求数据
     */
    public final String buildCustomEvent(String eventId, String eventTag) {
        // A null id or tag returns null, while a JSON failure returns an empty string, so callers
        // can receive two different empty results.
        if (eventId == null || eventTag == null) {
            return null;
        }

        try {
            JSONObject jo = new JSONObject();
            jo.put("ei", eventId);
            jo.put("ed", eventTag);
            // Unlike the launch event, which uses the time passed in, this timestamp is taken when
            // the body is built.
            jo.put("t", System.currentTimeMillis() + "");// 时间戳
            jo = fillCommonFields(2, jo);
            Tracker.logDebug(TAG, "custom-event: " + jo.toString());

            return jo.toString();
        } catch (JSONException e) {
            Tracker.logError(TAG, "JSONException in getEventStr() of CustomEvent");
            return "";
        }
    }

    /**
     * 生成设备信息JSON文本
     *
     * @return 设备信息消息
     */
    public final String buildDeviceInfo() {
        // Device facts go in first, then the common fields with type 0; the operator, SSID,
        // language and location values have spaces turned into underscores.
        try {
            JSONObject jo = new JSONObject();
            // OS version - 系统版本
            jo.put("os", buildDisplay);
            // 手机品牌
            jo.put("v", manufacturer);
            // model - 型号
            jo.put("mo", model);
            //  screen resolution
            jo.put("sr", screenSize);
            // screen density - 屏幕密度
            jo.put("sd", screenDensity);
            //  device id - 设备ID
            jo.put("ei", getDeviceId());
            //  subscriberId - 唯一用户ID : 手机用户号
            jo.put("si", getSubscriberId());
            //  macAddress
            jo.put("mac", getMacAddress());
            //  operator - 手机运营商
            jo.put("mb", Tracker.getOperator(context).replace(" ", "_"));
            //  wifi ssid - 当连接wifi时有数据
            String wifiSsid = "null";
            // The SSID is read only while Wi-Fi is connected; any missing piece leaves the literal
            // "null".
            if (Tracker.isWifiConnected(context)) {
                String ssid = "null";
                // 获取wifi网络管理器
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null && wifiManager.getConnectionInfo() != null) {
                    ssid = wifiManager.getConnectionInfo().getSSID();
                    if (ssid == null) {
                        ssid = "null";
                    } else {
                        // Android reports the SSID wrapped in double quotes; they are stripped
                        // here, so "\"Home Net\"" becomes Home Net and later Home_Net.
                        ssid = ssid.replace("\"", "");
                    }
                } else {
                    ssid = "null";
                }
                wifiSsid = ssid;
            }
            jo.put("ss", wifiSsid.replace(" ", "_"));
            //  language - 语言
            jo.put("ln", Locale.getDefault().getLanguage().replace(" ", "_"));
            //  location
            jo.put("lo", Tracker.getLastLocation(sdkContext,context).replace(" ", "_"));
            // Android version - 安卓版本
            jo.put("adv", androidVersion);
            //  timestamp
            jo.put("t", System.currentTimeMillis() + "");// 时间戳
            //  通用属性
            jo = fillCommonFields(0, jo);

            Tracker.logDebug(TAG, "device-info: " + jo.toString());
            return jo.toString();
        } catch (JSONException e) {
            Tracker.logError(TAG, "JSONException in getEventStr() of CustomEvent");
            return "";
        }
    }
}
