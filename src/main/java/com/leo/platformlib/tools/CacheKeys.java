package com.leo.platformlib.tools;

import com.leo.platformlib.entity.AdSourceConfig;

import java.security.MessageDigest;
import java.util.List;

/** Keys of cached ads and their files: md5 hex of the source string (no '.' or '/'). */
public class CacheKeys {
    public static String buildKey(String source) {
        return toKey(source);
    }

    public static String toKey(String source) {
        if (source == null) {
            source = "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(source.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(source.hashCode() & 0x7fffffff);
        }
    }

    /** Same sources in the same order; a null second list is never the same. */
    public static boolean sameContent(List<AdSourceConfig> a, List<AdSourceConfig> b) {
        if (a == null || b == null) {
            return false;
        }
        return a.equals(b);
    }
}
