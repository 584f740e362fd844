/*
 * Stores and reads single typed values in Android SharedPreferences, choosing the getter or putter
 * from the runtime type of the value passed in. The two-argument forms delegate to the
 * four-argument ones with the file name "leo_preference", and that name is also used when the
 * given name is empty. Only Integer, Boolean, String, Float and Long are handled: other types are
 * skipped on write and read back as null. Every file is opened with MODE_MULTI_PROCESS.
 */
package com.leo.wifi.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PreferenceUtils {


    public static <T> void putPreference(Context context, String key, T t) {
        putPreference(context, key, t, "leo_preference");
    }

    @SuppressWarnings("unchecked")
    public static <T> T getPreference(Context context, String key, T t) {
        return (T) getPreference(context, key, t, "leo_preference");
    }

    @SuppressWarnings("unchecked")
    public static <T> T getPreference(Context context, String key, T t, String config) {
        // A null context or an empty key yields null, not the default t.
        T ret = null;
        if (context == null) {
            return ret;
        }

        if (!TextUtils.isEmpty(key)) {
            SharedPreferences settings = context.getSharedPreferences(TextUtils.isEmpty(config) ? "leo_preference"
                            : config,
                    Context.MODE_MULTI_PROCESS);
            Object obj = null;
            // The default t also selects the typed getter. A null default or an unsupported type
            // leaves obj null, so the result is null. For example, getPreference(ctx, "k", 3)
            // calls getInt and returns 3 when "k" is absent.
            if (t instanceof Integer) {
                int i = settings.getInt(key, (Integer) t);
                obj = i;
            } else if (t instanceof Boolean) {
                boolean b = settings.getBoolean(key, (Boolean) t);
                obj = b;
            } else if (t instanceof String) {
                String s = settings.getString(key, (String) t);
                obj = s;
            } else if (t instanceof Float) {
                float f = settings.getFloat(key, (Float) t);
                obj = f;
            } else if (t instanceof Long) {
                long l = settings.getLong(key, (Long) t);
                obj = l;
            }

            ret = (obj == null) ? null : (T) obj;
        }
        return ret;
    }

    public static <T> void putPreference(Context context, String key, T t, String config) {
        if (!TextUtils.isEmpty(key) && (context != null)) {
            SharedPreferences settings = context.getSharedPreferences(TextUtils.isEmpty(config) ? "leo_preference"
                            : config,
                    Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = settings.edit();
            // Each branch commits synchronously. Nothing is written when t is null or of an
            // unsupported type.
            if (t instanceof Integer) {
                editor.putInt(key, (Integer) t).commit();
            } else if (t instanceof String) {
                editor.putString(key, (String) t).commit();
            } else if (t instanceof Boolean) {
                editor.putBoolean(key, (Boolean) t).commit();
            } else if (t instanceof Long) {
                editor.putLong(key, (Long) t).commit();
            } else if (t instanceof Float) {
                editor.putFloat(key, (Float) t).commit();
            }
        }
    }

}
