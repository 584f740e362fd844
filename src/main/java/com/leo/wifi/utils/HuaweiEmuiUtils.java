/*
 * Reads Android system properties through reflection and uses one build property to decide the
 * isHuaweiEmui result. getSystemProperty swallows any failure and returns null.
 */
package com.leo.wifi.utils;

import com.leo.wifi.toolbox.debug.DebugLog;

import java.lang.reflect.Method;

/**
 * 华为EMUI工具类，主要用来判断运行的ROM是否是华为EMUI系统
 *
 * 使用方式：
 * 1. 直接使用，HuaweiEmuiUtils.isHuaweiEmui()即可
 */
public class HuaweiEmuiUtils {
    private static Boolean cachedEmuiFlag = null;

    /**
     * 获取系统属性
     */
    public static String getSystemProperty(String prop) {
        String value = null;
        String className = "android.os.SystemProperties";
        Class<?> cObj = null;
        // SystemProperties is not in the public SDK, so it is looked up by name and its static get
        // is invoked with a null receiver. Any exception leaves value null.
        try {
            cObj = Class.forName(className);
            Method get = cObj.getMethod("get", String.class);
            value = (String) get.invoke(null, prop);
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * 判断是否是是运行在华为EMUI系统上
     *
     * @return 是：true，否：false
     */
    public static boolean isHuaweiEmui() {
        String level = getSystemProperty("ro.build.hw_emui_api_level");
        // Only the exact string "8" returns true; any other level, an empty value or null returns
        // false. A warning is logged in both cases.
        if ("8".equals(level)) {
            DebugLog.logWarning("BuildProperties", "\u534e\u4e3a\u7cfb\u7edflevel\uff1a" + level);
            return true;
        }

        DebugLog.logWarning("BuildProperties",
                "\u4e0d\u662f\u534e\u4e3aP\u7cfb\u5217\u7cfb\u7edf\uff01\uff01\uff01");

        return false;
    }
}
