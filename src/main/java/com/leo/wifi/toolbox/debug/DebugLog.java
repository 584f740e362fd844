package com.leo.wifi.toolbox.debug;

import android.util.Log;

import java.util.ArrayDeque;

/**
 * The app's debug log over android.util.Log: tagged messages under several level names, and trace
 * marks that log the calling method. A begin-style mark (traceBegin, begin, enter, start,
 * markStart, logEntry...) logs "> Class.method" and remembers the time; the matching end-style
 * mark (traceEnd, end, exit, stop, markEnd, logResult...) logs "< Class.method" with the time
 * since it. Marks are kept per thread; clear() forgets the open ones.
 */
public final class DebugLog {

    private static final String TRACE_TAG = "trace";

    private static final ThreadLocal<ArrayDeque<Long>> OPEN_MARKS = new ThreadLocal<ArrayDeque<Long>>() {
        @Override
        protected ArrayDeque<Long> initialValue() {
            return new ArrayDeque<Long>();
        }
    };

    private DebugLog() {
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg, Throwable tr) {
        Log.d(tag, String.valueOf(msg), tr);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void logWarning(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logException(String tag, String msg, Exception e) {
        Log.e(tag, String.valueOf(msg), e);
    }

    /** Logs the calling method. */
    public static void trace() {
        Log.d(TRACE_TAG, "- " + caller());
    }

    /** Logs the calling method with a note. */
    public static void trace(String msg) {
        Log.d(TRACE_TAG, "- " + caller() + " " + msg);
    }

    public static void traceClass(String className) {
        Log.d(TRACE_TAG, "- " + className);
    }

    public static void traceCall() {
        Log.d(TRACE_TAG, "- " + caller());
    }

    public static void mark() {
        Log.d(TRACE_TAG, "- " + caller());
    }

    public static void printSeparator() {
        Log.d(TRACE_TAG, "----------------------------------------");
    }

    /** Forgets the open begin marks of this thread. */
    public static void clear() {
        OPEN_MARKS.get().clear();
    }

    public static void traceBegin() {
        open();
    }

    public static void traceEnter() {
        open();
    }

    public static void beginTrace() {
        open();
    }

    public static void begin() {
        open();
    }

    public static void enter() {
        open();
    }

    public static void start() {
        open();
    }

    public static void markStart() {
        open();
    }

    public static void logEntry() {
        open();
    }

    public static void traceEnd() {
        close();
    }

    public static void traceExit() {
        close();
    }

    public static void endTrace() {
        close();
    }

    public static void end() {
        close();
    }

    public static void exit() {
        close();
    }

    public static void stop() {
        close();
    }

    public static void markEnd() {
        close();
    }

    public static void logResult() {
        close();
    }

    private static void open() {
        OPEN_MARKS.get().push(System.currentTimeMillis());
        Log.d(TRACE_TAG, "> " + caller());
    }

    /** An end mark without an open begin mark logs no time. */
    private static void close() {
        Long began = OPEN_MARKS.get().poll();
        Log.d(TRACE_TAG, "< " + caller()
                + (began == null ? "" : " (" + (System.currentTimeMillis() - began) + " ms)"));
    }

    /** Class.method:line of the first frame outside this package (DebugLog, Logger). */
    private static String caller() {
        for (StackTraceElement frame : new Throwable().getStackTrace()) {
            if (!frame.getClassName().startsWith(DebugLog.class.getPackage().getName() + ".")) {
                String cls = frame.getClassName();
                return cls.substring(cls.lastIndexOf('.') + 1) + "." + frame.getMethodName()
                        + ":" + frame.getLineNumber();
            }
        }
        return "?";
    }
}
