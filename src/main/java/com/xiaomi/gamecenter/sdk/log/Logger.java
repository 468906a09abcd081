package com.xiaomi.gamecenter.sdk.log;

import android.util.Log;

/**
 * The SDK's log. Every line goes to logcat and is also handed to LogManager, which writes it to
 * the log file once the SDK has enabled it.
 */
public final class Logger {
    public static final String TAG_PREFIX = "MiGameSDK";
    private static final String TAG = TAG_PREFIX + ".Logger";

    private Logger() {
    }

    public static void print(String message) {
        write(Log.DEBUG, TAG, message);
    }

    public static void verbose(String tag, String message) {
        write(Log.VERBOSE, tag, message);
    }

    public static void debug(String tag, String message) {
        write(Log.DEBUG, tag, message);
    }

    public static void info(String message) {
        write(Log.INFO, TAG, message);
    }

    public static void warn(String message) {
        write(Log.WARN, TAG, message);
    }

    public static void error(String tag, String message) {
        write(Log.ERROR, tag, message);
    }

    public static void trace(String message) {
        write(Log.VERBOSE, TAG, message);
    }

    public static void log(String tag, String message) {
        write(Log.INFO, tag, message);
    }

    public static String getStackTrace(Throwable t) {
        return Log.getStackTraceString(t);
    }

    private static void write(int priority, String tag, String message) {
        Log.println(priority, tag, String.valueOf(message));
        LogManager.getInstance().append(tag, message);
    }
}
