/*
 * Wraps android.util.Log with one static method per level, keeping the same tag and message
 * arguments.
 */
package com.minelor.engine.utils.system;

import android.util.Log;

public class DebugUtil {

    public static void LogVerbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void LogDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void LogInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void LogWarn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void LogErr(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void LogException(String tag, Throwable e) {
        // The full stack trace, cause chain included, is logged at error level.
        // Log.getStackTraceString returns an empty string for an UnknownHostException.
        Log.e(tag, Log.getStackTraceString(e));
    }
}
