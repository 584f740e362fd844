/*
 * Turns a host's IPv4 address into a hardware address, a vendor name and a device category for the
 * scanner. getHardwareAddress finds the host's row in the kernel ARP table, getVendor looks up the
 * first three octets of that address in the vendor database, and getDeviceType sorts the vendor
 * name into a DeviceType by exact, case-insensitive membership in four fixed lists. None of the
 * three fails on blank or placeholder input: each returns a default instead, namely the all-zero
 * address, an empty vendor or UNKNOW.
 */
package com.leo.wifi.discovery;

import android.text.TextUtils;

import com.leo.wifi.dao.DeviceVendor;
import com.leo.wifi.dao.DeviceVendorDao;
import com.leo.wifi.toolbox.debug.DebugLog;
import com.leo.wifi.utils.DatabaseManager;
import com.leo.wifi.utils.Utility;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DeviceInfoHelper {

    /**
     * Entries are lower case because getDeviceType lowercases the vendor before comparing, so an
     * entry written in any other case would never match.
     */
    private static final List<String> APPLE_VENDORS = Arrays.asList(new String[]{
            "apple"
    });

    private static final List<String> ANDROID_VENDORS = Arrays.asList(new String[]{
            "samsung",
            "motorola",
            "xiaomi communications",
            "lenovo",
            "meizu",
            "htc",
            "huawei",
            "zte",
            "vivo mobile communication",
            "oppo mobile telecommunications",
            "oppo",
            "bbk electronics",
            "lg electronics",
            "sony",
            "oneplus",
            "smartisan technology",
            "gionee communication equipment co,ltd.shenzhen",
            "android"
    });

    private static final List<String> WINDOWS_VENDORS = Arrays.asList(new String[]{
            "dell",
            "giga",
            "giga-byte",
            "giga-byte communications",
            "asus",
            "asustek",
            "microsoft"
    });

    /**
     * Matching is on the whole string, so only vendor names stored exactly like these entries
     * count; "TP-LINK TECHNOLOGIES", for example, would not match "tp-link".
     */
    private static final List<String> ROUTER_VENDORS = Arrays.asList(new String[]{
            "cisco",
            "netgear",
            "alcatel",
            "avaya",
            "juniper networks",
            "3com",
            "buffalo.",
            "d-link",
            "zyxel communications",
            "draytek",
            "netis",
            "eci telecom",
            "wavelink",
            "sercomm",
            "fujian star-net communication",
            "tp-link",
            "tenda technology",
            "netcore",
            "netcore systems",
            "netcore technology",
            "mercury",
            "mercury systems",
            "mercury security",
            "h3c",
            "h3c hechnologies",
            "ericsson",
            "nokia siemens networks",
            "nomadix"
    });

    public static String getHardwareAddress(String ip) {
        String hw = "00:00:00:00:00:00";
        if(!TextUtils.isEmpty(ip) && !TextUtils.equals(ip, "0.0.0.0")) {
            BufferedReader bufferedReader = null;
            try {
                if (ip == null) {
                    DebugLog.d("HardwareAddress", "ip is null");
                }else
                {
                    Pattern pattern = Pattern.compile(String.format("^%s\\s+0x1\\s+0x2\\s+([:0-9a-fA-F]+)\\s+\\*\\s+\\w+$", ip.replace(".", "\\.")));
                    Matcher matcher;
                    String line;
                    try {
                        bufferedReader = new BufferedReader(new FileReader("/proc/net/arp"), 8192);
                        while ((line = bufferedReader.readLine()) != null) {
                            matcher = pattern.matcher(line);
                            if (matcher.matches()) {
                                hw = matcher.group(1);
                                break;
                            }
                        }
                    }catch (IOException e) {
                        DebugLog.d("HardwareAddress", "Can't open/read file ARP: " + e.getMessage());

                    }catch (Throwable e) {
                        Utility.closeQuietly(bufferedReader);
                        throw e;
                    }
                }
            }finally {
                Utility.closeQuietly(bufferedReader);
            }
        }
        return hw;
    }

    public static String getVendor(String hwAddress) {
        String vendor = "";
        if (!TextUtils.isEmpty(hwAddress) && !TextUtils.equals(hwAddress,"00:00:00:00:00:00")) {
            // For "aa:bb:cc:11:22:33" the split gives six parts and the key is "AABBCC", always
            // upper-case hex without separators; input with fewer than four parts skips the lookup
            // and returns the empty vendor.
            String[] prefix = hwAddress.split(":");
            if (prefix != null && prefix.length > 3) {
                String lookup = prefix[0].toUpperCase() + prefix[1].toUpperCase() + prefix[2].toUpperCase();
                DeviceVendor item = DatabaseManager.getInstance().getDeviceVendorDao().queryBuilder()
                        .where(DeviceVendorDao.Properties.Mac.eq(lookup))
                        .unique();
                if (item != null)
                    vendor = item.getVendor();
            }
        }
        return vendor;
    }


    /**
     * Lists are checked in the order Apple, Android, Windows, router, so a name found in several
     * takes the first; "Samsung" becomes ANDROID while "Samsung Electronics" stays UNKNOW.
     */
    public static DeviceType getDeviceType(String vendor) {
        DeviceType deviceType = DeviceType.UNKNOW;
        if (TextUtils.isEmpty(vendor)) {
            return deviceType;
        } else {
            String lowVendor = vendor.toLowerCase();
            if (APPLE_VENDORS.contains(lowVendor)) {
                deviceType = DeviceType.APPLE;
            } else if (ANDROID_VENDORS.contains(lowVendor)) {
                deviceType = DeviceType.ANDROID;
            } else if (WINDOWS_VENDORS.contains(lowVendor)) {
                deviceType = DeviceType.WINDOWS;
            } else if (ROUTER_VENDORS.contains(lowVendor)) {
                deviceType = DeviceType.ROUTE;
            }
        }
        return deviceType;
    }
}
