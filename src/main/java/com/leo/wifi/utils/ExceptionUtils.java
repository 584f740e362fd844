/*
 * Helpers that throw IllegalArgumentException naming a missing parameter, or print an exception's
 * stack trace.
 */
package com.leo.wifi.utils;

public class ExceptionUtils {

    public static void checkParameterFound(Object parameter) {
        throw new IllegalArgumentException("parameter not found: " + parameter);
    }

    public static void logException(Exception e) {
        e.printStackTrace();
    }
}
