// Stand-in for the Bugly crash report SDK's log (a service this machine can't reach): it writes
// to the Android log.
package com.tencent.bugly.crashreport;

import android.util.Log;

public class BuglyLog {
    public static void d(String tag, String log) {
        Log.d("BuglyLog", tag + ": " + log);
    }
}
