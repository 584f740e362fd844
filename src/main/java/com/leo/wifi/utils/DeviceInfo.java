/*
 * Builds one snapshot of device properties for the process: model, manufacturer, IMEI, IMSI, OS
 * version, CPU description, screen density, RAM, internal and external storage totals, Android ID,
 * a MAC-derived UUID, and an encoded device string with its encrypted hex form. getInstance
 * creates the single instance lazily under a lock. The constructor fills the fields in a fixed
 * order and replaces missing text with placeholders, and the getters return those stored values.
 * CPU and RAM readings come from /proc and are stored through PreferenceUtils under "dev_cpu_info"
 * and "dev_ram_info", then read back from there when present. The MAC and DNS helpers are static
 * and query WifiManager on each call.
 */
package com.leo.wifi.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.leo.analytics.LeoAgent;
import com.leo.wifi.WMApplication;
import com.leo.wifi.toolbox.debug.DebugLog;
import com.leo.wifi.toolbox.jni.JniHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.UUID;

/**
 * 收集设备信息
 *
 */
public final class DeviceInfo {

    /**
     * volatile lets the unlocked first check in getInstance see a fully constructed object, as
     * double-checked locking requires.
     */
    private static volatile DeviceInfo sInstance;
    /**
     * Holds the application context, so the singleton keeps no Activity alive.
     */
    private Context context;
    private String model;
    private String manufacturer;
    private String imei;
    private String imsi;
    private String osVersion;
    private String cpuInfo;
    private String gpuModel;
    /**
     * Sizes are stored as text in megabytes: memory from a kB reading, ROM and SD card from byte
     * totals. Each is "0" when its reading fails.
     */
    private String memorySpaceSize;
    private String romSpaceSize;
    private String sdCardSpaceSize;
    private int dpi;
    private String deviceInfo;
    private String encryptedDeviceInfo;
    private String androidId;
    private String uuid;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    private DeviceInfo(Context context) {

        // Must be assigned first, because getImsi and readCpuInfo, called below, read this field.
        this.context = context.getApplicationContext();
        //获取手机型号信息
        this.model = Build.MODEL;
        if (TextUtils.isEmpty(model)) {
            this.model = "NUL";
        } else {
            // Underscores become hyphens in model, manufacturer and OS version, e.g. "SM_G900"
            // becomes "SM-G900"; empty values become "NUL", or "0.0" for the version.
            this.model = model.replace("_", "-");
        }

        //获取手机品牌信息
        this.manufacturer = Build.MANUFACTURER;
        if (TextUtils.isEmpty(manufacturer)) {
            this.manufacturer = "NUL";
        } else {
            this.manufacturer = manufacturer.replace("_", "-");
        }

        //获取IMEI设备识别码
        try {
            TelephonyManager manager = (TelephonyManager) WMApplication.getInstance().getSystemService(
                    Context.TELEPHONY_SERVICE);
            // Any exception here, such as a SecurityException, is logged, and an empty or missing
            // IMEI falls back to "0".
            this.imei = manager.getDeviceId();
        } catch (Exception e) {
            DebugLog.error("DeviceInfo", "getImeiInfo fail!" + e.toString());
        }
        if (TextUtils.isEmpty(imei)) {
            this.imei = "0";
        }

        //获取IMSI国际移动用户识别码
        this.imsi = getImsi();

        //获取手机的操作系统版本
        this.osVersion = Build.VERSION.RELEASE;
        if (TextUtils.isEmpty(osVersion)) {
            osVersion = "0.0";
        } else {
            osVersion = osVersion.replace("_", "-");
        }

        //获取处理器的相关信息
        this.cpuInfo = readCpuInfo();
        if (TextUtils.isEmpty(cpuInfo)) {
            this.cpuInfo = "NUL";
        }

        //获取DPI信息
        DisplayMetrics metrics = WMApplication.getInstance().getResources().getDisplayMetrics();
        this.dpi = metrics.densityDpi;

        //获取内存的总容量
        this.memorySpaceSize = String.valueOf(readTotalMemory() / 1024);

        //获取手机自身的总容量
        this.romSpaceSize = String.valueOf(getRomTotalBytes() / 1024 / 1024);

        //获取外部SD卡的总容量
        this.sdCardSpaceSize = String.valueOf(getSdCardTotalBytes() / 1024 / 1024);

        //获取设备的AndroidId
        this.androidId = Settings.System.getString(WMApplication.getInstance().getContentResolver(), Settings.System.ANDROID_ID);

        //根据MAC地址生成UUID
        this.uuid = DeviceInfo.generateUuid();

        this.deviceInfo = LeoAgent.getEncodedDeviceInfo();
        DebugLog.debug("DeviceInfo", "deviceInfo = " + deviceInfo.toString());
        // The encoded string from LeoAgent is passed to AesUtils together with a second value that
        // JniHelper computes from the same string. The hex result is computed once here and
        // returned by getEncryptedDeviceInfo.
        this.encryptedDeviceInfo = AesUtils.encryptToHex(this.deviceInfo, new JniHelper().encrypt(deviceInfo));

        DebugLog.debug("DeviceInfo", toString());
    }

    /**
     * 获取AndrorId
     *
     * @return 返回AndrorId
     */
    public String getAndroidId() {
        return this.androidId;
    }


    public String getUuid() {
        return this.uuid;
    }

    /**
     * 获取IMEI设备识别码
     *
     * @return 返回IMEI设备识别码
     */
    public String getImei() {
        return this.imei;
    }

    /**
     * 静态工厂函数
     */
    public static DeviceInfo getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both saw null from each building an instance.
        if (null == sInstance) {
            synchronized (DeviceInfo.class) {
                if (null == sInstance) {
                    sInstance = new DeviceInfo(WMApplication.getInstance());
                }
            }
        }

        return sInstance;
    }

    /**
     * 设备信息的字符串形式
     *
     * @return 返回设备信息
     */
    @Override
    public String toString() {
        // Includes IMEI, IMSI and both device info strings; the constructor writes this text to
        // the debug log.
        return "DeviceInfo[" + "mModel=" + model + ", " + "mManufacturer=" + manufacturer + ", " + "mIMEI=" + imei
                + ", " + "mIMSI=" + imsi + ", " + "mOSVersion=" + osVersion + ", " + "mCPUInfo=" + cpuInfo + ", "
                + "mGPUModel=" + gpuModel + ", " + "mMemorySpaceSize=" + memorySpaceSize + ", " + "mROMSpaceSize="
                + romSpaceSize + ", " + "mSDCardSpaceSize=" + sdCardSpaceSize + ", " + "mDPI=" + dpi + ", "
                + "mDeviceInfo=" + this.deviceInfo + ", " + "mEncryptedDeviceInfo=" + this.encryptedDeviceInfo + "]";
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public String getEncryptedDeviceInfo() {
        DebugLog.debug("DeviceInfo","device info = "+deviceInfo);
        DebugLog.debug("DeviceInfo","encrypt device info = "+encryptedDeviceInfo);
        return encryptedDeviceInfo;
    }

    /**
     * 获取CPU相关信息
     *
     * @return 返回CPU相关信息
     */
    public String getCpuInfo() {
        return this.cpuInfo;
    }

    /**
     * 获取手机自身的总容量
     *
     * @return 返回容量的String类型对象
     */
    public String getRomSpaceSize() {
        return this.romSpaceSize;
    }

    /**
     * 获取Wifi的MAC地址
     *
     * @return 返回MAC地址，获取失败时返回空字符串
     */
    public String getWifiMacAddress() {
        // Returns "" when the Wi-Fi call throws or the address is empty, whereas getMacAddress4
        // returns the text "null" in such cases.
        String macAddress = null;
        WifiManager wifi;
        WifiInfo wifiInfo;
        try {
            //获取wifi服务
            wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            //返回wifi信息
            wifiInfo = wifi.getConnectionInfo();
            macAddress = wifiInfo.getMacAddress();
        } catch (Exception e) {
            DebugLog.error("DeviceInfo", "getWifiInfo fail!" + e.toString());
        }

        //返回空字符串信息
        return TextUtils.isEmpty(macAddress) ? "" : macAddress;
    }

    /**
     * 获取IMSI国际移动用户识别码
     *
     * @return 返回表示IMSI号码的字符串
     */
    public String getImsi() {
        // Queried on each call rather than read from the field set at construction.
        String imsi = null;
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imsi = manager.getSubscriberId();
        } catch (Exception e) {
            DebugLog.error("DeviceInfo", "getImsiInfo fail!" + e.toString());
        }

        //返回表示IMSI号码的字符串
        return TextUtils.isEmpty(imsi) ? "" : imsi;
    }

    /**
     * 获取设备的CPU信息
     *
     * @return 返回设备的CPU信息
     */
    public String readCpuInfo() {
        // A non-empty cached value skips reading /proc/cpuinfo. If the read fails, the method
        // returns this cached value, which at that point is null or empty.
        String cpuInfo = PreferenceUtils.getPreference(context, "dev_cpu_info", null);
        if (!TextUtils.isEmpty(cpuInfo)) {
            return cpuInfo;
        }

        //Read Processer and Hardware
        String processor = null;
        String hardware = null;
        String result = cpuInfo;

        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/cpuinfo")));
            String text;
            while ((text = br.readLine()) != null) {
                // A line such as "Processor\t: ARMv7 rev 2" splits on ":" into the label and "
                // ARMv7 rev 2", which is trimmed to "ARMv7 rev 2"; any text after a second colon
                // is dropped.
                if (text.startsWith("Processor")) {
                    String[] array = text.split(":");
                    if (array != null && array.length >= 2) {
                        processor = TextUtils.isEmpty(array[1]) ? "" : array[1].trim();
                    }
                    continue;
                }

                // Scanning stops at the first Hardware line, so a Processor line after it is never
                // read. A line that ends right after the colon splits into one element, because
                // trailing empty strings are removed, and that leaves hardware null.
                if (text.startsWith("Hardware")) {
                    String[] array = text.split(":");
                    if (array != null && array.length >= 2) {
                        hardware = TextUtils.isEmpty(array[1]) ? "" : array[1].trim();
                    } else {
                        hardware = null;
                    }
                    break;
                }

            }

            if (TextUtils.isEmpty(processor) && TextUtils.isEmpty(hardware)) {
                result = null;
            } else {
                // Joined as processor#hardware, e.g. "ARMv7 rev 2#board1"; when only one part was
                // found, the other is concatenated as "null". Only a non-empty result is cached.
                result = processor + "#" + hardware;
                PreferenceUtils.putPreference(WMApplication.getInstance(), "dev_cpu_info", result);
                DebugLog.debug("DevInfo", "CPU Info: " + result);
            }

        } catch (FileNotFoundException ex) {
            DebugLog.debug("DeviceInfo", "CPU info not found!", ex);
        } catch (IOException ex) {
            DebugLog.debug("DeviceInfo", "CPU info not found!", ex);
        } finally {
            // Closing the outer reader also closes the wrapped stream.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ex) {
                    DebugLog.debug("DeviceInfo", "Closing IOEXception", ex);
                }
            }
        }

        return result;
    }

    /**
     * 获取内存的总容量
     *
     * @return 返回long类型的对象
     */
    public long readTotalMemory() {
        // A cached positive value is returned at once; 0 means no reading has been stored yet.
        long memoryLong = PreferenceUtils.getPreference(WMApplication.getInstance(),
                "dev_ram_info", 0L);
        if (memoryLong > 0) {
            return memoryLong;
        }

        String memory = null;
        BufferedReader br = null;
        FileInputStream fis;
        try {
            fis = new FileInputStream("/proc/meminfo");
            br = new BufferedReader(new InputStreamReader(fis));
            String text;
            while ((text = br.readLine()) != null) {
                if (text.startsWith("MemTotal")) {
                    String[] array = text.split(":");
                    if (array != null && array.length >= 2) {
                        // "MemTotal:  3878576 kB" yields "3878576" once the unit is removed and
                        // the text trimmed.
                        memory = TextUtils.isEmpty(array[1]) ? "" : array[1].replace("kB", "").trim();
                    } else {
                        memory = null;
                    }

                    break;
                }

            }

            // If no MemTotal line was found, or its text is not a number, Long.valueOf throws. The
            // broad catch below then leaves memoryLong at 0 and nothing is cached.
            memoryLong = Long.valueOf(memory);
            PreferenceUtils.putPreference(WMApplication.getInstance(), "dev_ram_info", memoryLong);
            DebugLog.debug("DeviceInfo", "Total Memory Size(KB): " + memory);
        } catch (FileNotFoundException ex) {
            DebugLog.debug("DeviceInfo", "Memory info not found!", ex);
        } catch (IOException ex) {
            DebugLog.debug("DeviceInfo", "Memory info not found!", ex);
        } catch (Exception ex) {
            DebugLog.debug("DeviceInfo", "Memory info not found!", ex);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ex) {
                    DebugLog.debug("DeviceInfo", "Closing IOException", ex);
                }
            }
        }

        return memoryLong;
    }


    /**
     * 获取手机自身总的容量
     *
     * @return 返回一个long类型的对象
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public long getRomTotalBytes() {
        File dataDir = null;
        try {
            dataDir = Environment.getDataDirectory();
            StatFs statFs = new StatFs(dataDir.getPath());
            long blockSize;
            long totalBlocks;
            // API 18 and above report the total directly. Older releases multiply block size by
            // block count, both already widened to long, so the product cannot overflow int.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                return statFs.getTotalBytes();
            } else {
                blockSize = statFs.getBlockSize();
                totalBlocks = statFs.getBlockCount();
                return blockSize * totalBlocks;
            }
        } catch (Exception ex) {
            DebugLog.warn("DeviceInfo", ex.getMessage());
        }

        // 0 signals failure; the constructor turns it into "0".
        return 0;
    }

    /**
     * 获取外部sdcard总容量
     *
     * @return 返回表示sdcard总容量的long类型的对象
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public long getSdCardTotalBytes() {
        File sdDir = null;
        boolean sdCardExist;
        try {
            // 判断sd卡是否存在
            sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment
                    .getExternalStorageState());
            if (sdCardExist) {
                sdDir = Environment.getExternalStorageDirectory();// 获取根目录
                StatFs statFs = new StatFs(sdDir.getPath());
                long blockSize;
                long totalBlocks;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    return statFs.getTotalBytes();
                } else {
                    blockSize = statFs.getBlockSize();
                    totalBlocks = statFs.getBlockCount();
                    return blockSize * totalBlocks;
                }
            }
        } catch (Exception ex) {
            DebugLog.warn("DeviceInfo", ex.getMessage());
        }

        DebugLog.warn("DeviceInfo", "SDCard not mount!");
        return 0;
    }

    private static String generateUuid() {

        //根据MAC地址生成uuid
        String uuid = null;
        try {
            // nameUUIDFromBytes builds a name-based MD5 UUID, so the same MAC text always maps to
            // the same 32 hex characters once the hyphens are removed.
            uuid = UUID.nameUUIDFromBytes(DeviceInfo.getMacAddress4().getBytes()).
                    toString().replace("-", "");
        } catch (Exception e) {
            e.printStackTrace();
            uuid = "invalid_mac_device";
        }

        return uuid;
    }

    /**
     * @return String 返回当前WIFI的MAC地址，若无法获取则返回字符串"null"
     */
    public static String getMacAddress4() {
        WifiManager wm = (WifiManager) WMApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
        String mac = "null";
        // Returns the text "null" rather than null when the manager, connection info or address is
        // missing, so callers can call getBytes on the result.
        if (wm != null && wm.getConnectionInfo() != null) {
            mac = wm.getConnectionInfo().getMacAddress();
            if (mac == null) {
                mac = "null";
            }
        }
        return mac;
    }

    /**
     * String:DNS服务器地址列表，以逗号分隔，如 "192.168.1.1, 192.168.1.2"
     */
    public static String getDnsServers() {
        WifiManager wm = (WifiManager) WMApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
        String DNS = "";
        if (wm != null && wm.getDhcpInfo() != null) {
            // DhcpInfo packs each address into an int with the first octet in the low byte.
            int dns1 = wm.getDhcpInfo().dns1;
            int dns2 = wm.getDhcpInfo().dns2;

            StringBuilder DNS_BUILDER = new StringBuilder();
            // A field value of 0 means no server; an address whose packed int has its top bit set
            // is negative and is still included.
            if (dns1 != 0) {
                DNS_BUILDER.append(ipv4ToString(dns1));
            }
            if (dns2 != 0) {
                // The separator is added only when both servers are present. The result is "a, b",
                // a single address, or "" when both are 0.
                if (dns1 != 0) {
                    DNS_BUILDER.append(", ");
                }
                DNS_BUILDER.append(ipv4ToString(dns2));
            }
            DNS = DNS_BUILDER == null ? "" : DNS_BUILDER.toString();
        }
        return DNS;
    }

    private static String ipv4ToString(int ipv4) {
        String ip = "";
        ip = (ipv4 & 0xFF) + "." +
                ((ipv4 >>= 8) & 0xFF) + "." +
                ((ipv4 >>= 8) & 0xFF) + "." +
                ((ipv4 >> 8) & 0xFF);
        return ip;
    }

}
