// Stand-in for the Bugly crash report SDK (a service this machine can't reach): it logs what the
// game reports.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    private static final String TAG = "CrashReport";

    public static class UserStrategy {
        private String appVersion;

        public UserStrategy(Context context) {
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }
    }

    public static void initCrashReport(Context context, String appId, boolean debug, UserStrategy strategy) {
        Log.i(TAG, "initCrashReport " + appId + " debug=" + debug + " version=" + strategy.appVersion);
    }

    public static void setUserSceneTag(Context context, int tagId) {
        Log.i(TAG, "setUserSceneTag " + tagId);
    }

    public static void putUserData(Context context, String key, String value) {
        Log.i(TAG, "putUserData " + key + "=" + value);
    }

    public static void setUserId(String userId) {
        Log.i(TAG, "setUserId " + userId);
    }

    public static void postCatchedException(Throwable thr) {
        // Here the exception only goes to the Android log, where the tests read it; the Bugly SDK
        // would record and upload it.
        Log.i(TAG, "postCatchedException " + thr.getMessage() + "\n" + Log.getStackTraceString(thr));
    }
}
