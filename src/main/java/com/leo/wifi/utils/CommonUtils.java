/*
 * Opens external pages with VIEW intents started from the application context, and provides string
 * helpers for null-or-empty checks and uppercase hex MD5. openPlayStorePage and openFacebookPage
 * check whether the target app is installed. If it is, they call openViewIntent, which pins the
 * intent to that package and falls back to openUrl when starting throws. Otherwise they call
 * openUrl directly.
 */
package com.leo.wifi.utils;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.leo.wifi.WMApplication;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class CommonUtils {

    public static void openPlayStorePage() {
        if (AppUtils.isPackageInstalled(WMApplication.getInstance(), "com.android.vending")) {
            // The market: link is tried inside the store app first; the https address is used only
            // if that start throws.
            openViewIntent("com.android.vending", Uri.parse("market://details?id=com.leo.wifi"),
                    "https://play.google.com/store/apps/details?id=com.leo.wifi");
        } else {
            openUrl("https://play.google.com/store/apps/details?id=com.leo.wifi");
        }
    }

    public static void openFacebookPage() {
        if (AppUtils.isPackageInstalled(WMApplication.getInstance(), "com.facebook.katana")) {
            openViewIntent("com.facebook.katana", Uri.parse("fb://page/000000000000000"),
                    "https://www.facebook.com/000000000000000");
        } else {
            openUrl("https://www.facebook.com/000000000000000");
        }
    }

    /**
     * A null iURI leaves the intent without data; a null iURLFallback makes a failed start a
     * silent no-op.
     */
    public static void openViewIntent(String iPackageName, Uri iURI, String iURLFallback) {
        Intent intentAPK = new Intent("android.intent.action.VIEW");
        if (iURI != null) {
            intentAPK.setData(iURI);
        }
        intentAPK.setPackage(iPackageName);
        // NEW_TASK is required when an activity is started from the application context rather
        // than from an Activity.
        intentAPK.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            WMApplication.getInstance().startActivity(intentAPK);
        } catch (Exception e) {
            if (iURLFallback != null) {
                openUrl(iURLFallback);
            }
        }
    }

    /**
     * 跳转到浏览器
     *
     * @param url 传入的url地址
     */
    public static void openUrl(String url) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            WMApplication.getInstance().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static boolean isNullOrEmpty(String string) {
        return string == null || string.isEmpty();
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns 32 uppercase hex
     * digits. If MD5 is unavailable the initial value is returned, and a null argument throws
     * NullPointerException.
     */
    public static String md5(String string) {
        String hashString = "NUHC";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(string.getBytes());
            byte[] byteData = messageDigest.digest();
            hashString = toHexString(byteData);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return hashString;
    }

    public static String toHexString(byte[] buffer) {
        if (buffer == null) {
            return "";
        }
        StringBuffer strBuf = new StringBuffer(buffer.length * 2);
        for (int i = 0; i < buffer.length; i++) {
            appendHexByte(strBuf, buffer[i]);
        }
        return strBuf.toString();
    }

    private static void appendHexByte(StringBuffer strBuf, byte byteData) {
        final char[] HEX_CHARS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        // Masking after the shift drops the sign bits Java adds for negative bytes: byte -1 gives
        // 15 for both digits, so "FF", and byte 0x3C gives "3C".
        strBuf.append(HEX_CHARS[(byteData >> 4) & 0x0F]);
        strBuf.append(HEX_CHARS[byteData & 0x0F]);
    }
}
