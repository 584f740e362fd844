/*
 * Builds one identity profile per process: a uid that is persisted in the private preferences file
 * "identity", a user-agent string made from screen metrics and package version, and a channel name
 * read from the installed APK. getInstance creates the single instance lazily from WMApplication
 * with double-checked locking on a volatile field. The constructor runs its steps in a fixed order
 * because later steps read fields that earlier steps set. readChannel is static, so it can also be
 * called without the instance.
 */
package com.leo.wifi.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.leo.wifi.AppConfig;
import com.leo.wifi.WMApplication;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class UserProfile {
    /**
     * Volatile, so the unlocked read in getInstance cannot see a partly constructed object.
     */
    private static volatile UserProfile instance;

    private String uid; // android id + tm imei + uuid
    private String enUid;
    private String ua;	// user agent, screen size + os + version + dpi
    private String enUa;
    private String enLeoUa;

    private Context appContext;
    private SharedPreferences settings;

    private String versionName;
    private int versionCode;
    private String ctv;

    private String channel;
    private HashMap<String, String> processedUa = new HashMap<String, String>(2);

    private UserProfile(Context context) {
        appContext = context.getApplicationContext();
        settings = appContext.getSharedPreferences("identity", Context.MODE_PRIVATE);
        versionName = readVersionName(context);
        versionCode = readVersionCode(context);
        // settings must be assigned before this call because loadUid reads it, and the two version
        // fields must be read before buildUserAgent, which embeds them.
        uid = loadUid(appContext);
        // enUid, enUa and enLeoUa are each rebuilt from the default-charset bytes of their source
        // string; the source for enLeoUa is ua with "Leo_" in front.
        enUid = new String(uid.getBytes());
        ua = buildUserAgent(context);
        enUa = new String(ua.getBytes());
        String enLeoUaStr = "Leo_" + ua;
        enLeoUa = new String(enLeoUaStr.getBytes());
        channel = readChannel();
    }

    public static UserProfile getInstance() {
        // The first check skips locking once the instance exists, and the second check, inside the
        // lock, stops two racing threads from each building one. WMApplication.getInstance() must
        // already return the application, because the constructor calls getApplicationContext on
        // it.
        if (instance == null) {
            synchronized (UserProfile.class) {
                if (instance == null) {
                    instance = new UserProfile(WMApplication.getInstance());
                }
            }
        }
        return instance;
    }

    public String getEnUa() {
        return enUa;
    }
    
    public int getVersionCode(){
    	return versionCode;
    }

    /**
     * Joins width, height, the literal os name, versionName, versionCode and densityDpi with
     * underscores, e.g. 1080, 1920, "1.2", 12 and 480 give "1080_1920_android_1.2_12_480".
     */
    private String buildUserAgent(Context context) {
        StringBuffer uaBuf = new StringBuffer();
        final DisplayMetrics metric = context.getResources().getDisplayMetrics();
        int screenWidth = metric.widthPixels;
        int screenHeight = metric.heightPixels;
        int dpi = metric.densityDpi;
        uaBuf.append(screenWidth).append("_");
        uaBuf.append(screenHeight).append("_");
        uaBuf.append("android").append("_"); // os
        uaBuf.append(versionName).append("_");
        uaBuf.append(versionCode).append("_");
        uaBuf.append(dpi);
        
        return uaBuf.toString();
    }

    private String readVersionName(Context context) {
    	String rtn = null;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(
            context.getPackageName(), 0);
            rtn = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            rtn = "1.0.0.0";
            e.printStackTrace();
        }
        return rtn;
    }

    private int readVersionCode(Context context) {
        int code = 0;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            code = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    private String loadUid(Context context) {
        String uidTmp = settings.getString("uid_v1", "");
        // An empty or missing "uid_v1" triggers generation. The new value is committed
        // synchronously, so later launches reuse it until the app data is cleared.
        if (TextUtils.isEmpty(uidTmp)) {
            uidTmp = generateUid(context);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("uid_v1", uidTmp);
            editor.commit();
        }
        return uidTmp;
    }

    /**
     * Concatenates the Android id, the IMEI and a random UUID, then MD5-hashes the result into 32
     * hex characters prefixed with "Leo_". Because the UUID is random, a second call gives a
     * different uid, so stability depends only on the value persisted by loadUid.
     */
    private String generateUid(Context context) {
        StringBuilder sb = new StringBuilder();
        String deviceId = DeviceInfo.getInstance().getAndroidId();
        String imei = DeviceInfo.getInstance().getImei();
        sb.append(deviceId);
        sb.append(imei);
        UUID uuid = UUID.randomUUID();
        sb.append(uuid);
        String uidReal = Utility.md5(sb.toString());
        return "Leo_" + uidReal;
    }

    @Override
    public String toString() {
        return "UserProfile [mUid=" + uid + ", mEnUid=" + enUid + ", mUa="
                + ua + ", mEnUa=" + enUa + ", mEnLeoUa="
                + enLeoUa + ", mSettings=" + settings + ", mVersionName="
                + versionName + ", mVersionCode=" + versionCode + ", mCtv="
                + ctv + ", mProcessedUa=" + processedUa + "]";
    }
    
    /**
     * Opens the installed APK as a zip and looks for an entry whose name starts with "channel". It
     * returns the text after that name's first underscore, or AppConfig.getChannelId() when no
     * usable suffix is found. An IOException is only printed and leads to the fallback.
     */
    public static String readChannel(){
        ApplicationInfo appinfo = WMApplication.getInstance().getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        String ret = "";
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while(entries.hasMoreElements()){
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                // Only the first matching entry counts. Because names are full paths inside the
                // archive, only entries at the archive root can match.
                if(entryName.startsWith("channel")){
                    ret = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally{
            // The zip is closed in finally, whether the scan succeeded or threw.
            if(zipfile != null)
            try {
                zipfile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // For "channel_abc", split gives ["channel","abc"] and substring(7 + 1) yields "abc". For
        // "channel_a_b" everything after the first underscore is kept, giving "a_b". "channel_"
        // splits to one element because trailing empties are dropped, so it becomes "". A name
        // without an underscore also becomes "".
        if(ret != null && ret.contains("_")){
        	String[] info = ret.split("_");
        	if(info != null && info.length >= 2){
        		int length = info[0].length();
        		ret = ret.substring(length + 1);
        	}else{
        		ret = "";
        	}
        }else{
        	ret = "";
        }
        
        // An empty result from any path above is replaced by the configured default channel id.
        if(TextUtils.isEmpty(ret)){
        	ret = AppConfig.getChannelId();
        }
        
        return ret;
    }
}
