/*
 * Bridges the native game engine and Android by exposing static entry points that the engine calls
 * and that call back into it through native methods. Device and network queries return plain ints
 * or strings, such as 1 and 0 for true and false. UI work is posted to the UI thread with
 * runOnUiThread. The alert and webview calls block the calling thread on GLThreadLock until that
 * work has run. Calls back into the engine are wrapped in Runnables and queued on the game's GL
 * thread objects. State shared across calls lives in static fields: GameActivity.gameActivity, the
 * Helpshift metadata map and customParam. Lua error text is parsed into a Throwable with a Lua
 * stack trace and sent to Bugly.
 */
package com.minelor.engine.utils.common;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.android.gcm.GCMRegistrar;
import com.helpshift.Core;
import com.helpshift.support.Support;
import com.minelor.GamePlatformExt.MyApplication;
import com.minelor.GamePlatformExt.ResUtil;
import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.alert.CustomAlertDialog;
import com.minelor.engine.utils.data.DataUtils;
import com.minelor.engine.utils.notification.NotificationUtils;
import com.minelor.engine.utils.system.DebugUtil;
import com.minelor.engine.utils.system.DeviceInfo;
import com.minelor.engine.utils.view.MyRelativeLayout;
import com.minelor.engine.utils.webview.WebViewUtils;
import com.minelor.reignofwar.CustomGameActivity;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import diff.strazzere.anti.emulator.FindEmulator;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {
    /**
     * Helpshift custom metadata, replaced as a whole by SetContactParam and attached to every
     * later ContactUs screen under "hs-custom-metadata". It is written on the caller's thread and
     * read on the UI thread.
     */
    private static HashMap<String, Object> customMetadata = new HashMap<String, Object>();
    private static final String TAG = "CommonUtils";
    private static final boolean DEBUG = false;
    private static final long REGISTER_XG_DELAY = 120000L;
    /**
     * Monitor for the handshake between a blocking caller and the UI-thread Runnable it posts. The
     * blocking methods are showAlertView and the four webview methods, and all of them share this
     * one object.
     */
    private static String GLThreadLock = "";
    /**
     * Set to false by the blocking caller before it posts, and set to true by the UI Runnable once
     * its work is done. It is volatile so the waiting thread sees the change.
     */
    private static volatile boolean isMainThreadFinished = false;

    /**
     * Each SetCrashReport method skips the Bugly call when os.arch is "i686", the 32-bit x86
     * architecture. PostCatchedException applies the same check.
     */
    public static void SetCrashReportTagId(int id) {
        if (System.getProperty("os.arch").compareTo("i686") != 0) {
            CrashReport.setUserSceneTag(GameActivity.gameActivity, id);
        }
    }

    public static void SetCrashReportUserData(String key, String value) {
        if (System.getProperty("os.arch").compareTo("i686") != 0) {
            CrashReport.putUserData(GameActivity.gameActivity, key, value);
        }
    }

    public static void SetCrashReportUserId(String userId) {
        if (System.getProperty("os.arch").compareTo("i686") != 0) {
            CrashReport.setUserId(userId);
        }
    }

    /**
     * Writes the text to Bugly's log with an empty tag.
     */
    public static void JCustomLog(String log) {
        BuglyLog.d("", log);
    }

    public static void CrittercismTracking(String param) {
    }

    /**
     * Builds no dialog here; it only posts GameActivity.ExitGame to the UI thread.
     */
    public static void showExitGameDialog() {
        GameActivity.gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameActivity.gameActivity.ExitGame();
            }
        });
    }

    public static int getAndroidDeviceMem() {
        return Long.valueOf(DeviceInfo.getTotalMem()).intValue();
    }

    /* 获取可用内存 */
    public static int getAndroidDeviceAvailMem() {
        // In bytes, capped at Integer.MAX_VALUE when more than 2 GiB are free.
        return (int) Math.min(DeviceInfo.getAvailMem(), Integer.MAX_VALUE);
    }


    /**
     * Returns 1 if any FindEmulator check reports an emulator, and 0 otherwise. It also returns 0
     * when no GameActivity exists yet, because the device-id, IMSI and build checks need the
     * activity as a Context.
     */
    public static int isQEmuEnvDetected() {
        DebugUtil.LogErr(TAG, "isQE 1");
        int result = 0;
        GameActivity activity = GameActivity.gameActivity;

        if (activity != null) {
            DebugUtil.LogErr(TAG, "isQE 2");
            // The || chain stops at the first check that returns true, so later checks, such as
            // the file-based ones, run only when every earlier one was negative.
            if (FindEmulator.hasKnownDeviceId(activity) || FindEmulator.hasKnownImsi(activity) || FindEmulator.hasEmulatorBuild(activity) || FindEmulator.hasPipes() || FindEmulator.hasQEmuDrivers() || FindEmulator.hasEmulatorAdb() || FindEmulator.hasQEmuFiles() || FindEmulator.hasGenyFiles()) {
                DebugUtil.LogErr(TAG, "isQE 3");
                result = 1;
            }
        }
        return result;
    }

    /* 设置游戏服务器ip地址 */
    public static void SubaoSetGameServerIP(String ip) {

    }

    public static boolean SubaoStart(int ip) {
        return false;
    }

    public static void SubaoStop() {

    }

    /* 设置连接超时时间 */
    public static void SubaoSetConnectTimeout(int time) {


    }

    /**
     * Opens the system chooser with an ACTION_SEND intent for one recipient. It always returns
     * true once startActivity returns; it does not wait for a mail to be sent. The chooser title
     * comes from the "send_mail_tip" string resource.
     */
    public static boolean sendMail(String recipientStr,
                                   String subject,
                                   String content) {
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{recipientStr});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, content);
        GameActivity.gameActivity.startActivity(Intent.createChooser(emailIntent,
                GameActivity.gameActivity.getString(ResUtil.getStringId(MyApplication.m_instance, "send_mail_tip"))));
        return true;
    }

    /**
     * Besides returning DeviceInfo's version name, this hides the splash screen whenever a
     * CustomGameActivity instance exists. FBEventTracking and addFlurryError call it, so they
     * trigger that side effect too.
     */
    public static String getAppVersion() {
        if (null != CustomGameActivity.sInstance) {
            CustomGameActivity.sInstance.HideSplash();
        }

        return DeviceInfo.getVersionName();
    }

    public static String getADID() {
        return DeviceInfo.getAdid();
    }

    /* 获取bundleIdentifier */
    public static String getBundleIdentifier() {
        return DeviceInfo.getPackageName();
    }

    public static String getDeviceID() {
        return DeviceInfo.getDeviceID();
    }

    public static String getDeviceVersion() {
        return DeviceInfo.getDeviceVersion();
    }

    public static String getOSVersion() {
        return DeviceInfo.getOsVersion();
    }

    public static String getAndroidID() {
        return DeviceInfo.getAndroidId();
    }

    public static String getUDID() {
        return DeviceInfo.getUdid();
    }


    public static String getDeviceLanguage() {
        return DeviceInfo.getLanguage();
    }

    public static String getTimeZone() {
        return DeviceInfo.getTimeZone();
    }

    public static String getGameName() {
        return DeviceInfo.getAppName();
    }

    /**
     * Swaps colons for dashes, so "aa:bb:cc" becomes "aa-bb-cc".
     */
    public static String getMacAddress() {
        return DeviceInfo.getMacAddress().replace(":", "-");
    }

    /**
     * PackageManager returns null when no installer was recorded for the package, for example
     * after a sideload, so callers can receive null.
     */
    public static String getInstallerName() {
        Context context = GameActivity.gameActivity;
        String packageName = context.getPackageName();
        return context.getPackageManager().getInstallerPackageName(packageName);
    }

    /* 获取network类型 */
    public static int getNetworkType() {

        // Maps the active network to an engine code: 1 for a connected Wi-Fi network, 0 for any
        // connected mobile network whatever its subtype, and -1 when nothing is connected or the
        // type is neither.
        ConnectivityManager connectivityManager = (ConnectivityManager) GameActivity.gameActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        int type = -1;
        if (networkInfo != null && networkInfo.isConnected()) {
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    type = 1;
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    switch (networkInfo.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_LTE:// 4G
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            type = 0;
                            break;
                        default:
                            type = 0;
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
        return type;
    }

    /* 获取网络连接状态 */
    public static int isNetConnected() {
        boolean isMobileConn = false;
        boolean isWifiConn = false;
        boolean retval = false;
        int ret = 0;
        // Checks the mobile network first. The return value is 1 if either mobile or Wi-Fi reports
        // connected, and 0 otherwise.
        if (ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_MOBILE)) {
            NetworkInfo networkInfo = DeviceInfo.getConnectManager().getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (networkInfo != null) {
                isMobileConn = networkInfo.isConnected();
            }
        }

        // Wi-Fi is looked up only when mobile is not connected, since one connected network is
        // enough for a result of 1.
        if (!isMobileConn) {
            if (ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_WIFI)) {
                NetworkInfo networkInfo = DeviceInfo.getConnectManager().getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (networkInfo != null) {
                    isWifiConn = networkInfo.isConnected();
                }
            }
        }
        retval = isWifiConn || isMobileConn;
        if (retval) ret = 1;
        return ret;
    }


    /**
     * Returns 1 only when the Wi-Fi NetworkInfo exists and reports connected. A missing
     * connectivity manager or any NullPointerException on the way gives 0.
     */
    public static int isReachableWifi() {
        int ret = 0;
        try {
            if (ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_WIFI)) {
                if (null != DeviceInfo.getConnectManager()) {
                    NetworkInfo networkInfo = DeviceInfo.getConnectManager().getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (networkInfo != null) {
                        if (networkInfo.isConnected()) {
                            ret = 1;
                        }
                    }
                }
            }
        } catch (NullPointerException nex) {
            ret = 0;
        }
        return ret;
    }

    /**
     * Runs on the UI thread and does nothing when there is no GameActivity. The param is a flat
     * list of key, value, key, value joined by "|#|". For example,
     * "userid|#|42|#|username|#|Ann|#|vip_level|#|3|#|feed_back|#|0" logs in user 42 as Ann,
     * always allows Contact Us because vip 3 > 0, and opens the FAQ screen because feed_back is 0.
     */
    public static void ContactUs(final String param) {
        Log.d(TAG, "ContactUs param: " + param);
        if (null != GameActivity.gameActivity) {
            GameActivity.gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int len = 0;
                    int vip_level = 0;
                    int feed_back = 0;
                    String userId = "";
                    String userName = "";
                    HashMap<String, Object> mapLoginName = new HashMap<>();
                    String value = "";
                    // A limit of -1 keeps trailing empty strings, so an empty last value still
                    // pairs with its key. The loops read strlist[i + 1], so the field count must
                    // be even.
                    String[] strlist = param.split("\\|#\\|", -1);
                    len = strlist.length;
                    // Keys are matched ignoring case. A value that is not a number leaves
                    // vip_level or feed_back at 0.
                    for (int i = 0; i < len; i += 2) {
                        if (null != strlist[i] && 0 == strlist[i].compareToIgnoreCase("vip_level")) {
                            value = strlist[i + 1];
                            try {
                                vip_level = Integer.parseInt(value);
                            } catch (NumberFormatException e) {
                            }
                        }
                        if (null != strlist[i] && 0 == strlist[i].compareToIgnoreCase("feed_back")) {
                            value = strlist[i + 1];
                            try {
                                feed_back = Integer.parseInt(value);
                            } catch (NumberFormatException e) {
                            }

                        }
                    }
                    for (int i = 0; i < len; i += 2) {
                        if (null != strlist[i] && 0 == strlist[i].compareToIgnoreCase("userid")) {
                            userId = strlist[i + 1];
                        }
                        if (null != strlist[i] && 0 == strlist[i].compareToIgnoreCase("username")) {
                            userName = strlist[i + 1];
                        }
                    }
                    Log.d(TAG, "Core.login param: " + userId + "<>" + userName);
                    // The Helpshift login uses the parsed id and name, and passes an empty email.
                    Core.login(userId, userName, "");
                    Core.setNameAndEmail(userName, "");
                    Log.d(TAG, "vip: " + vip_level);
                    // Players with vip_level above 0 may contact support directly. Everyone else
                    // must view the FAQs first.
                    if (vip_level > 0) {
                        mapLoginName.put("enableContactUs", Support.EnableContactUs.ALWAYS);
                    } else {
                        mapLoginName.put("enableContactUs", Support.EnableContactUs.AFTER_VIEWING_FAQS);
                    }
                    mapLoginName.put("gotoConversationAfterContactUs", true);
                    mapLoginName.put("showConversationResolutionQuestion", false);
                    mapLoginName.put("showSearchOnNewConversation", true);
                    mapLoginName.put("hs-custom-metadata", CommonUtils.customMetadata);
                    // A positive feed_back opens a conversation straight away. Zero or an
                    // unparsable value opens the FAQ list.
                    if (feed_back > 0) {
                        Support.showConversation(GameActivity.gameActivity, mapLoginName);
                    } else {
                        Support.showFAQs(GameActivity.gameActivity, mapLoginName);
                    }
                }
            });
        }

    }

    /**
     * Replaces the metadata that ContactUs attaches, so it must run before ContactUs for the
     * values to appear. The param uses the same "|#|" key/value layout, with an even field count.
     * For example, "level|#|12|#|hs_tags|#|vip,pay" yields {"level":"12",
     * "hs-tags":["vip","pay"]}.
     */
    public static void SetContactParam(final String param) {
        Log.d(TAG, "SetContactParam param: " + param);
        String[] strlist = param.split("\\|#\\|", -1);
        if (null != strlist) {
            // Cleared first, so keys from an earlier call do not carry over.
            customMetadata.clear();
            for (int i = 0; i < strlist.length; i += 2) {
                Log.d(TAG, "addMetadata param: " + strlist[i] + "===" + strlist[i + 1]);
                // The key "hs_tags", matched ignoring case, is stored as "hs-tags" with a
                // comma-split String array. Every other key is stored verbatim with its raw string
                // value.
                if (null != strlist[i] && 0 == strlist[i].compareToIgnoreCase("hs_tags")) {
                    String[]values = strlist[i+1].split(",");
                    customMetadata.put("hs-tags", values);
                } else {
                    customMetadata.put(strlist[i], strlist[i + 1]);
                }
            }
        }
    }

    public static void showMoreApps() {

    }

    public static void SetGameUserId(String value) {
        s_gameUserId = value;
        Log.i("lch", "setuserid" + " = " + s_gameUserId);
    }

    /**
     * The first comma-separated field of param is the event name. The other fields are not read.
     */
    public static void FBEventTracking(String param) {
        String[] ps = param.split(",");
        DebugUtil.LogDebug("FBEventTrack", "111param = " + param);
        // Only events without a dedicated handler are forwarded to Flurry
        if (ps.length < 1 || null == GameActivity.gameActivity) {
            return;
        } else if (ps[0].equals("EVENT_NAME_ACHIEVED_LEVEL")) {
            DebugUtil.LogDebug("FBEventTrack", "level ps.len = " + ps.length);
            return;
        } else if (ps[0].equals("EVENT_NAME_COMPLETED_TUTORIAL")) {
            return;
        } else if (ps[0].equals("EVENT_NAME_PURCHASED")) {
            return;
        } else if (ps[0].equals("EVENT_NAME_ACTIVATED_APP")) {
            return;
        }
        // Each device field is added in its own try block, so a failing getter drops only that
        // field and the rest are still sent.
        Map<String, String> flurryParams = new HashMap<String, String>();
        try {

            flurryParams.put("open_udid", getUDID());
        } catch (Exception e) {
        }

        try {
            flurryParams.put("app_id", getAppVersion());
        } catch (Exception e) {
        }
        try {
            flurryParams.put("timezone", getTimeZone());
        } catch (Exception e) {
        }
        try {
            flurryParams.put("os_version", getOSVersion());
        } catch (Exception e) {
        }
        try {
            flurryParams.put("device_name", getDeviceVersion());
        } catch (Exception e) {
        }
        try {
            flurryParams.put("device_type", "1_" + "GOOGLE_" + Integer.toString(GameActivity.googleStatus) + "_GATEWAY_" + Integer.toString(GameActivity.gatewayStatus));
        } catch (Exception e) {
        }
        try {
            flurryParams.put("locale", getDeviceLanguage());
        } catch (Exception e) {
        }
        try {
            // When customParam holds more than 2 characters, the device map is discarded.
            // customParam is then sent in chunks as separate events, and the call returns without
            // sending the plain event.
            if (customParam.length() > 2) {
                flurryParams.clear();
                int millNum = 0;
                int len = customParam.length();
                // Chunks are 150 characters long. A 320-character customParam produces event
                // name+"0" with custom0 = chars 0–149, name+"1" with custom1 = chars 150–299, and
                // name+"2" with custom2 = chars 300–319.
                for (int i = 0; i < len; ) {
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    String msub = customParam;
                    if (i + 150 > len)
                        msub = msub.substring(i, len);
                    else
                        msub = msub.substring(i, i + 150);
                    hashMap.put("custom" + millNum, msub);
                    i += 150;
                    FlurryAgent.logEvent(ps[0] + millNum, hashMap);
                    millNum++;
                }
                // The buffer is cleared after use, so it attaches to only one event. Later events
                // go through the normal path until it is filled again.
                customParam = "";
                return;
            }
        } catch (Exception e) {
        }
        FlurryAgent.logEvent(ps[0], flurryParams);
    }

    /**
     * Runs on the UI thread. It builds a device-info string that starts with a comma, joins it to
     * message with ":~!@:", and reports the result to Flurry in 150-character pieces that share
     * the same errorId and errorStr.
     */
    public static void addFlurryError(final String errorId, final String message, final String errorStr) {
        GameActivity.gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String info = "";
                try {
                    info += ",open_udid:" + getUDID();
                } catch (Exception e) {
                }
                try {
                    info += ",app_id:" + getAppVersion();
                } catch (Exception e) {
                }
                try {
                    info += ",timezone:" + getTimeZone();
                } catch (Exception e) {
                }
                try {
                    info += ",os_version:" + getOSVersion();
                } catch (Exception e) {
                }
                try {
                    info += ",device_name:" + getDeviceVersion();
                } catch (Exception e) {
                }
                try {
                    info += ",device_id:" + getMacAddress();
                } catch (Exception e) {
                }
                info += ",device_type:1";
                try {
                    info += ",locale:" + getDeviceLanguage();
                } catch (Exception e) {
                }
                String errorMsg = info + ":~!@:" + message;
                int len = errorMsg.length();
                // A 400-character errorMsg gives three onError calls, with 150, 150 and 100
                // characters. The end index is clamped to len, so the last piece never runs past
                // the string.
                for (int i = 0; i < len; i += 150) {
                    String msub = errorMsg.substring(i, i + 150 > len ? len : i + 150);
                    FlurryAgent.onError(errorId, msub, errorStr);
                }
            }
        });
    }

    /* 读取剪贴板内容 */
    public static String getCopyStringToPastBoard() {
        ClipboardManager cm = (ClipboardManager) GameActivity.gameActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Returns "" when the clipboard has no primary clip, and null when the first item carries
        // no text, for example a URI.
        if (cm.hasPrimaryClip()) {
            ClipData data = cm.getPrimaryClip();
            ClipData.Item item = data.getItemAt(0);
            // Styled text from another app is a CharSequence other than String.
            return item.getText() == null ? null : item.getText().toString();
        }

        return "";
    }

    /**
     * A no-argument Handler binds to the Looper of the thread that first initializes CommonUtils,
     * so the clipboard is written on that thread. The text arrives in the message's Bundle under
     * "copy".
     */
    static Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                ClipboardManager cmb = (ClipboardManager) GameActivity.gameActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text/plain", msg.getData().getString("copy"));
                cmb.setPrimaryClip(clip);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Hands the string to the handler instead of touching the clipboard directly, so the write
     * happens on the handler's thread. The caller does not wait for it.
     */
    public static void CopyStringToPastBoard(String str) {
        try {
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("copy", str);
            message.setData(bundle);
            handler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Game user id stored by SetGameUserId.
     */
    static public String s_gameUserId = "";
    /**
     * One-shot extra payload. FBEventTracking splits it across its next event and then empties it.
     */
    public static String customParam = "";

    /**
     * Returns at once, logging an error, if any argument is null. Otherwise it dispatches on the
     * UI thread by sdkType.
     */
    public static void SDKTrackEventAPI(String param, String name, String key, String value) {
        final String sdkType = param;
        final String eventType = name;
        final String eventKey = key;
        final String eventValue = value;
        if (null == sdkType || null == eventType || null == eventKey || null == eventValue) {
            Log.e("TrackEventAPI", "(null == sdkType || null == eventType || null == eventKey || null == eventValue)");
            return;
        }
        GameActivity.gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only "appsflyer", "facebook" and "google" are handled. Any other sdkType is
                // ignored without a log.
                switch (sdkType) {
                    case "appsflyer":
                        GameActivity.gameActivity.AppsflyerTrackEvent(eventType, eventKey, eventValue);
                        break;
                    case "facebook":
                        CommonUtils.FacebookTrackEvent(eventType, eventKey, eventValue);
                        break;
                    case "google":
                        GameActivity.gameActivity.AdwordsTrackEvent(eventType, eventKey, eventValue);
                        break;
                }
            }
        });
    }

    public static void FacebookTrackEvent(String type, String key, String value) {
    }


    public static void TrackingAssert(String msgID, String msgParam) {
        if (GameActivity.gameActivity == null) {
            return;
        }
    }

    public static void showInterstitial(String param) {
        if (param.length() == 0) {

        }
    }

    public static void trackGetCredit(int param) {
        GameActivity.gameActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

            }
        });
    }

    public static void trackConsumeCredit(String param, int number, int price) {
        GameActivity.gameActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

            }
        });
    }

    public static void trackUserLevel(int param) {
        GameActivity.gameActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

            }
        });
    }

    public static void trackLogin(String param, String back) {
        GameActivity.gameActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

            }
        });
    }

    public static void trackBeginMission(String param) {
        GameActivity.gameActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

            }
        });
    }

    public static void trackEndMission(String param) {
        GameActivity.gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    public static void trackTalkingDataEvent(String eventName, HashMap<String, String> paramHashMap) {
        GameActivity.gameActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

            }
        });
    }


    /**
     * Finishes the activity on the UI thread. It does not end the process; killSelf does that.
     */
    public static void ExitGame() {
        GameActivity.gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameActivity.gameActivity.finish();
            }
        });
    }

    /**
     * Shared listener for the alert dialog's buttons. The positive button reports a cancel to the
     * engine with the dialog's tag, and the neutral button asks the engine to send a report. Other
     * buttons do nothing.
     */
    static private DialogInterface.OnClickListener onclick = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, final int which) {
            // The tag is read on the UI thread, while the dialog is at hand, and captured for the
            // Runnable that runs later on a GL thread.
            final int alertTag = ((CustomAlertDialog) dialog).getAlertTag();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        callLuaOnAlertViewCanceled(alertTag);
                    } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                        callLuaSendReport(alertTag);
                    }
                }
            };
            // The Runnable is queued on each of uGLThread and mGLView that is non-null. Nothing is
            // queued when there is no activity.
            if (GameActivity.gameActivity != null) {
                if (GameActivity.gameActivity.uGLThread != null) {
                    GameActivity.gameActivity.uGLThread.queueEvent(runnable);
                }

                if (GameActivity.gameActivity.mGLView != null) {
                    GameActivity.gameActivity.mGLView.queueEvent(runnable);
                }
            }
        }
    };

    /**
     * Shows a non-cancelable alert with OK and Contact Us buttons, and blocks the caller until the
     * dialog has been shown. It does not wait for a button press; the choice reaches the engine
     * later through onclick. It must not be called from the UI thread, because the wait below
     * would then block the thread that has to show the dialog.
     */
    public static void showAlertView(final String tipStr, final int alertTag) {
        // Reset before posting, so a true left over from an earlier blocking call cannot end the
        // wait early.
        isMainThreadFinished = false;
        GameActivity.gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                synchronized (GLThreadLock) {
                    CustomAlertDialog alertDialog = new CustomAlertDialog(GameActivity.gameActivity);
                    // setCancelable(false) means back or outside taps cannot dismiss the dialog,
                    // so one of the two buttons, and with it the engine callback, is the only way
                    // out. A null tipStr is shown as an empty message.
                    alertDialog.
                            setAlertTag(alertTag).
                            setMessageTxt(tipStr == null ? "" : tipStr).
                            setPositiveBtn(GameActivity.gameActivity.getString(ResUtil.getStringId(MyApplication.m_instance, "ok")), onclick).
                            setNeutralBtn(GameActivity.gameActivity.getString(ResUtil.getStringId(MyApplication.m_instance, "contact_us")), onclick).
                            setCancelable(false);
                    alertDialog.show();

                    // The flag is set and notify is called while holding GLThreadLock, so the
                    // waiting caller cannot miss the signal between its flag check and its wait.
                    isMainThreadFinished = true;
                    GLThreadLock.notify();
                }

            }
        });

        // Waits in a loop on the flag rather than a single wait(), so a spurious wakeup or an
        // interrupt, which is only logged, goes back to waiting until the UI work is done.
        synchronized (GLThreadLock) {
            while (!isMainThreadFinished) {
                try {
                    GLThreadLock.wait();
                } catch (InterruptedException e) {
                    DebugUtil.LogException(TAG, e);
                }
            }
        }
    }

    /**
     * Replaces every scheduled local push with the list in the JSON data. "num" sets how many
     * entries of "nts" are read.
     */
    public static void addLocalNotification(String data) {
        // Existing pushes are cancelled before parsing, so missing "num", a num of 0 or less,
        // missing "nts" and malformed JSON all leave no local pushes scheduled.
        NotificationUtils.cancelAllLocalPush();
        //json string
        //{
        //"nts":[{"time":1392548772000.000000,"content":"test","num":0,"pushType":"dragon1"},
        //{"time":1409548772000.000000,"content":"test1","num":0,"pushType":"dragon2"}],
        //"num":2,
        //"notifyType":1}
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(data);
            if (jsonObject.isNull("num"))
                return;
            int count = jsonObject.getInt("num");
            if (count <= 0) {
                return;
            }
            if (jsonObject.isNull("nts")) {
                return;
            }
            JSONArray nts = jsonObject.getJSONArray("nts");
            // The loop runs "num" times. If num exceeds the length of nts, getJSONObject throws a
            // JSONException, which is caught below, and the pushes added before that point stay
            // scheduled.
            for (int i = 0; i < count; i++) {
                String content = nts.getJSONObject(i).getString("content");
                long time = (long) nts.getJSONObject(i).getDouble("time");
                String nType = "";
                if (nts.getJSONObject(i).has("pushType")) {
                    nType = nts.getJSONObject(i).getString("pushType");
                }
                // "time" is added to the current clock in milliseconds and is therefore used as a
                // delay. A time of 60000 schedules the push one minute from now. "pushType" is
                // optional and defaults to "".
                NotificationUtils.addLocalPush(content, time + System.currentTimeMillis(), nType);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /* 移动webview */
    public static void moveWebview(final int x, final int y) {
        // Moves the webview on the UI thread and blocks the caller until the move has run, using
        // the same flag-and-lock handshake as showAlertView.
        isMainThreadFinished = false;
        GameActivity.gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (GLThreadLock) {
                    WebViewUtils.moveWebView(x, y);
                    isMainThreadFinished = true;
                    GLThreadLock.notify();
                }
            }
        });

        synchronized (GLThreadLock) {
            while (!isMainThreadFinished) {
                try {
                    GLThreadLock.wait();
                } catch (InterruptedException e) {
                    DebugUtil.LogException(TAG, e);
                }
            }
        }
    }

    /* 隐藏webview */
    public static void hideWebview(final boolean hide) {
        // Hides or shows the webview on the UI thread and blocks until the change has run.
        isMainThreadFinished = false;
        GameActivity.gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (GLThreadLock) {
                    WebViewUtils.hideWebView(hide);
                    isMainThreadFinished = true;
                    GLThreadLock.notify();
                }
            }
        });

        synchronized (GLThreadLock) {
            while (!isMainThreadFinished) {
                try {
                    GLThreadLock.wait();
                } catch (InterruptedException e) {
                    DebugUtil.LogException(TAG, e);
                }
            }
        }
    }

    /* 销毁webview */
    public static void destroyWebview() {
        // Destroys the webview on the UI thread and blocks until the destroy has run.
        isMainThreadFinished = false;
        GameActivity.gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (GLThreadLock) {
                    WebViewUtils.destroyWebView();
                    isMainThreadFinished = true;
                    GLThreadLock.notify();
                }
            }
        });

        synchronized (GLThreadLock) {
            while (!isMainThreadFinished) {
                try {
                    GLThreadLock.wait();
                } catch (InterruptedException e) {
                    DebugUtil.LogException(TAG, e);
                }
            }
        }
    }

    /* web view */
    public static boolean createWebview(final String filename, final int x, final int y, final int width, final int height) {
        // Creates the webview on the UI thread and blocks until WebViewUtils.createWebView has
        // returned.
        isMainThreadFinished = false;
        GameActivity.gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (GLThreadLock) {
                    WebViewUtils.createWebView(filename, x, y, width, height);
                    isMainThreadFinished = true;
                    GLThreadLock.notify();
                }
            }
        });
        synchronized (GLThreadLock) {
            while (!isMainThreadFinished) {
                try {
                    GLThreadLock.wait();
                } catch (InterruptedException e) {
                    DebugUtil.LogException(TAG, e);
                }
            }
        }
        // The result is always true. It does not reflect whether the webview was created.
        return true;
    }

    public static void OpenUrl(String url) {
        WebViewUtils.openURL(url);
    }

    private static native void callLuaSendReport(int tag);

    private static native void callLuaOnAlertViewCanceled(int tag);

    private static native void onGetClickedNotificationId(String strClickedId);

    /**
     * Reports the id of the push the player tapped to the engine, or "" when there is none. The id
     * is cleared afterwards, so a second call reports "".
     */
    public static void GetClickedNotificationId() {
        String ret = "";
        if (null != CustomGameActivity.clickedPushID) {
            ret = CustomGameActivity.clickedPushID;
        }
        onGetClickedNotificationId(ret);
        CustomGameActivity.clickedPushID = null;
    }

    public static void ReYun_SetRegisterWithAccountID(String accountId) {
    }

    public static void ReYun_SetLoginWithAccountID(String accountId) {
    }

    private static native void initJNI();

    /**
     * Runs the native initJNI binding.
     */
    public static void init() {
        initJNI();
    }

    public static void registerXGService(String accountid) {
    }

    public static void unregisterXGService() {
    }

    /**
     * Throwable whose toString returns only its tag, the Lua file name, instead of the class name
     * and message. The message passed to the constructor is still kept as the detail message.
     */
    static class MyThrowable extends Throwable {
        private String tag = "Throwable";

        public MyThrowable(String tag, String message) {
            super(message);
            this.tag = tag;
        }

        @Override
        public String toString() {
            return tag;
        }
    }

    /**
     * Holds the Lua file name and line number, as a string, found by extraTag. The defaults are
     * "Throwable" and "0".
     */
    static class ExceptionTag {
        public String tag = "Throwable";
        public String lineNum = "0";

        public ExceptionTag(String tag, String lineNum) {
            this.tag = tag;
            this.lineNum = lineNum;
        }
    }

    /**
     * Pulls a Lua file name and line number out of one line of error text. For
     * "scripts/ui/main.lua:42: bad arg", the tag is "main.lua" and lineNum is "42". Text with no
     * path separator before ".lua" keeps the tag "Throwable", and text with no colon followed by
     * digits keeps lineNum "0".
     */
    public static ExceptionTag extraTag(String err) {
        String tag = "Throwable";
        String lineNum = "0";

        // The greedy leading .* makes the match start after the last slash or backslash. The
        // unescaped dot before "lua" matches any character, and ".lua" is appended back to the
        // captured name.
        Pattern p = Pattern.compile(".*[\\\\/](.*).lua");
        Matcher matcher = p.matcher(err);
        if (matcher.find()) {
            tag = matcher.group(1);
            tag += ".lua";
        }
        // Takes the first colon that is followed by digits, so a drive prefix such as "C:\" is
        // skipped because no digit follows its colon.
        p = Pattern.compile(":([0-9]+)");
        matcher = p.matcher(err);
        if (matcher.find()) {
            lineNum = matcher.group(1);
        }
        return new ExceptionTag(tag, lineNum);
    }

    /**
     * Returns the text after the last slash or backslash, or the whole string if there is none.
     * For example, "scripts/ui/main.lua:42: bad arg" becomes "main.lua:42: bad arg".
     */
    public static String extraException(String err) {
        String tag = err;
        Pattern p = Pattern.compile(".*[\\\\/](.*)");
        Matcher m = p.matcher(err);
        if (m.find()) {
            tag = m.group(1);
        }
        return tag;
    }

    /**
     * Turns a multi-line Lua error into a Throwable for Bugly. The first line supplies the file
     * tag and the message. Each later line with a positive line number becomes a stack frame of
     * class "Lua" and method "um".
     */
    public static void PostCatchedException(String err) {
        Log.i("CrashReport", "PostCatchedException exception = " + err);
        String[] array = err.split("\n");
        int len = 0;
        MyThrowable throwable = null;
        if (array.length > 0) {
            ExceptionTag headTag = null;
            String head = array[0];
            headTag = extraTag(head);
            throwable = new MyThrowable(headTag.tag, extraException(head));
            if (array.length > 1) {
                // Sized for every later line. Skipped lines leave gaps at the end, and those gaps
                // are cut off below.
                StackTraceElement[] traceElements = new StackTraceElement[array.length - 1];
                for (int i = 1; i < array.length; i++) {
                    String line = array[i];
                    // Empty lines and lines that start with "(C)" are skipped. A line whose number
                    // cannot be found or parsed gets 0 and is dropped by the check below.
                    if (line.length() > 0 && !line.startsWith("(C)")) {
                        int line_num = 0;
                        ExceptionTag lTag = extraTag(line);

                        try {
                            line_num = Integer.parseInt(lTag.lineNum);
                        } catch (NumberFormatException ex) {
                            line_num = 0;
                        }

                        if (line_num > 0) {
                            traceElements[len] = new StackTraceElement("Lua", "um", lTag.tag, line_num);
                            len++;
                        }
                    }
                }
                // Copies only the len filled slots. With no usable frames, setStackTrace is never
                // called and the throwable keeps the Java stack captured at construction.
                if (len > 0) {
                    StackTraceElement[] s_elems = new StackTraceElement[len];
                    for (int i = 0; i < len; i++) {
                        s_elems[i] = traceElements[i];
                    }
                    throwable.setStackTrace(s_elems);
                }
            }

            if (System.getProperty("os.arch").compareTo("i686") != 0) {
                CrashReport.postCatchedException(throwable);
            }
        }
    }

    public static native void setGCMToken(String token);

    /**
     * Records the server registration state on the UI thread. An empty token marks the app as not
     * registered; any other value, null included because "".equals(null) is false, marks it as
     * registered.
     */
    public static void setGCMRegisterSuccess(final String token) {

        GameActivity.gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ("".equals(token)) {
                    GCMRegistrar.setRegisteredOnServer(GameActivity.gameActivity, false);
                } else {
                    GCMRegistrar.setRegisteredOnServer(GameActivity.gameActivity, true);
                }
            }
        });
    }

    /**
     * Converts 6 mm into pixels using the screen's vertical dpi, with 132 as the reference
     * density. For a ydpi of 264, 264 * 6 / 132 = 12, and the cast truncates any fraction.
     */
    public static int getDragPixes() {

        DisplayMetrics dm = new DisplayMetrics();
        GameActivity.gameActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float yd = dm.ydpi;
        float dragDistance = yd * 6 / 132;//距离baseDensity  6毫米  mi2 132.0f

        return (int) dragDistance;

    }

    /**
     * Kills the app's own process at once. Any exception is swallowed.
     */
    public static void killSelf() {
        try {
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {

        }
    }


    /**
     * Maps a price string to a fixed amount by substring test, in order. Unmatched text gives
     * 0.0005. For "$4.99", "0.9" and "1.9" are absent and "4.9" matches, giving 4.99.
     */
    public static Double getEventPrice(String stringValue) {
        Double price = 0.0005;
        if (stringValue.indexOf("0.9") != -1) {
            price = 0.99;
        } else if (stringValue.indexOf("1.9") != -1) {
            price = 1.99;
        } else if (stringValue.indexOf("4.9") != -1) {
            price = 4.99;
        } else if (stringValue.indexOf("19.9") != -1) {
            price = 19.99;
        } else if (stringValue.indexOf("49.9") != -1) {
            price = 49.99;
        } else if (stringValue.indexOf("99.9") != -1) {
            // "9.99" is tested last because "19.99", "49.99" and "99.99" all contain it and must
            // reach their own branches first. For example, "99.99" lacks "0.9", "1.9", "4.9",
            // "19.9" and "49.9", so it matches "99.9" and returns 99.99.
            price = 99.99;
        } else if (stringValue.indexOf("9.99") != -1) {
            price = 9.99;
        }

        return price;


    }

    /**
     * Builds an "IAP" event name from the price string by the same ordered substring tests as
     * getEventPrice, except that the first test is "0.99". Unmatched text falls back to "IAP0.99".
     */
    public static String getEventName(String stringValue) {
        String mstr = "IAP0.99";
        if (stringValue.indexOf("0.99") != -1) {
            mstr = "IAP0.99";
        } else if (stringValue.indexOf("1.9") != -1) {
            mstr = "IAP1.99";
        } else if (stringValue.indexOf("4.9") != -1) {
            mstr = "IAP4.99";
        } else if (stringValue.indexOf("19.9") != -1) {
            mstr = "IAP19.99";
        } else if (stringValue.indexOf("49.9") != -1) {
            mstr = "IAP49.99";
        } else if (stringValue.indexOf("99.9") != -1) {
            mstr = "IAP99.99";
        } else if (stringValue.indexOf("9.99") != -1) {
            mstr = "IAP9.99";
        }

        return mstr;
    }

    /**
     * Saves the language code only when it differs from the stored one, which avoids a redundant
     * write.
     */
    public static void setLocale(Activity activity, String lang) {
        String oldLang = DataUtils.getGameSetLanguageCode();
        if (!lang.equals(oldLang)) {
            DataUtils.saveStringValue(DataUtils.KEY_GAME_SET_LANGUAGE, lang);
        }
    }

    /**
     * Converts the engine's language code with LocaleUtils before saving it.
     */
    public static void setLocale(String lang) {
        setLocale(GameActivity.gameActivity, LocaleUtils.getIOSLanguageCodeFromLua(lang));
    }

    /**
     * Returns 1 when DeviceCheck reports the device as rooted, and 0 otherwise.
     */
    public static int isRootedDevice() {
        if (DeviceCheck.isDeviceRooted()) {
            return 1;
        }
        return 0;
    }

    private static native void setOutputInfo(int chargingSequence);

    /**
     * Marks the game as restarting, marks text input as needing initialization again, and resets
     * the game layout's parameters when the activity and layout exist. NotifyGameRestartEnd clears
     * the restart flag again.
     */
    public static void NotifyGameRestart() {
        DebugUtil.LogInfo(TAG, "NotifyGameRestart.......");
        synchronized (GameActivity.sGameRestart) {
            GameActivity.sGameRestart = true;
        }
        synchronized (GameActivity.sTextInputInited) {
            GameActivity.sTextInputInited = false;
        }
        if (GameActivity.gameActivity != null) {
            MyRelativeLayout l = GameActivity.gameActivity.getGameLayout();
            if (l != null) {
                l.reSetParam();
            }
            if (CustomGameActivity.sInstance != null) {
            }
        }
    }

    public static void NotifyGameRestartEnd() {
        DebugUtil.LogInfo(TAG, "NotifyGameRestartEnd.......");
        synchronized (GameActivity.sGameRestart) {
            GameActivity.sGameRestart = false;
        }
    }
    
    private static native boolean backKeyPressed();

    /**
     * Queues the native back-key handler on the GL thread objects that exist. Its boolean result
     * is discarded.
     */
    public static void onBackKeyPressed() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                backKeyPressed();
            }
        };
        if (GameActivity.gameActivity != null) {
            if (GameActivity.gameActivity.uGLThread != null) {
                GameActivity.gameActivity.uGLThread.queueEvent(runnable);
            }

            if (GameActivity.gameActivity.mGLView != null) {
                GameActivity.gameActivity.mGLView.queueEvent(runnable);
            }
        }
    }

    public static native void disconnectChat();
    private native static void callLuaOnPause();

    /**
     * Disconnects chat at once on the calling thread, then queues the engine's pause callback on
     * the GL thread objects that exist.
     */
    public static void onLuaPause() {
        disconnectChat();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                callLuaOnPause();
            }
        };

        if (GameActivity.gameActivity != null) {
            if (GameActivity.gameActivity.uGLThread != null) {
                GameActivity.gameActivity.uGLThread.queueEvent(runnable);
            }

            if (GameActivity.gameActivity.mGLView != null) {
                GameActivity.gameActivity.mGLView.queueEvent(runnable);
            }
        }
    }

    private native static void callLuaLogicOnPause();

    /**
     * Queues the engine's logic-pause callback on whichever GL thread objects are non-null.
     */
    public static void onLuaLogicPause() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                callLuaLogicOnPause();
            }
        };

        if (GameActivity.gameActivity != null) {
            if (GameActivity.gameActivity.uGLThread != null) {
                GameActivity.gameActivity.uGLThread.queueEvent(runnable);
            }

            if (GameActivity.gameActivity.mGLView != null) {
                GameActivity.gameActivity.mGLView.queueEvent(runnable);
            }
        }
    }

    private native static void callLuaOnResume();

    /**
     * Queues the engine's resume callback on whichever GL thread objects are non-null.
     */
    public static void onLuaResume() {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                callLuaOnResume();
            }
        };

        if (GameActivity.gameActivity != null) {
            if (GameActivity.gameActivity.uGLThread != null) {
                GameActivity.gameActivity.uGLThread.queueEvent(runnable);
            }

            if (GameActivity.gameActivity.mGLView != null) {
                GameActivity.gameActivity.mGLView.queueEvent(runnable);
            }
        }
    }

    private static native void dialogDismissed(int n);

    /**
     * Passes the dismissed dialog's number to the engine on its GL thread objects.
     */
    public static void onDialogDismissed(final int n) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                dialogDismissed(n);
            }
        };
        if (GameActivity.gameActivity != null) {
            if (GameActivity.gameActivity.uGLThread != null) {
                GameActivity.gameActivity.uGLThread.queueEvent(runnable);
            }
            if (GameActivity.gameActivity.mGLView != null) {
                GameActivity.gameActivity.mGLView.queueEvent(runnable);
            }
        }
    }

    /**
     * Queues releaseJNI on the GL thread objects instead of calling it directly. Nothing is queued
     * when there is no activity.
     */
    public static void purge() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                releaseJNI();
            }
        };

        if (GameActivity.gameActivity != null) {
            if (GameActivity.gameActivity.uGLThread != null) {
                GameActivity.gameActivity.uGLThread.queueEvent(runnable);
            }

            if (GameActivity.gameActivity.mGLView != null) {
                GameActivity.gameActivity.mGLView.queueEvent(runnable);
            }
        }
    }

    private static native void releaseJNI();
    public static native void callLuaHandleWebViewURL(String url);

    public static native void restartGame();

    public static void disableIdleTimer(boolean disabled) {
        // 1004: disable the idle timer, 1005: enable it again
        if (disabled) {
            GameActivity.gameHandler.sendEmptyMessage(1004);
        } else {
            GameActivity.gameHandler.sendEmptyMessage(1005);
        }
    }
}
