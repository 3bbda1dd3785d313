/*
 * Bridges game code and an Android Handler: the static jni* entry points turn calls into Handler
 * messages tagged with the MSG_* codes, some carrying a payload parsed from JSON, and the native*
 * declarations carry results back the other way. setGameHandler must run before any send, because
 * every sending method dereferences the shared mGameHandler. Charge requests are parsed into a
 * ChargeInfo and charge results into a ChargeFinishInfo before posting, while product lists, game
 * info, achievement IDs and leaderboard IDs travel as plain strings in msg.obj.
 */
package com.minelor.GamePlatformExt;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class StaticGameHelper {
    private static final String TAG = "PlatformExt.StaticGameHelper";
    /**
     * Shared by every sending method in this class; it stays null until setGameHandler is called,
     * so an earlier send throws NullPointerException.
     */
    private static Handler mGameHandler = null;

    /**
     * Message.what codes read by the handler; payloads differ per code: MSG_CHARGE carries a
     * ChargeInfo, MSG_CHARGE_FINISH a ChargeFinishInfo, MSG_PRODUCT_PRICE a String, and
     * MSG_LEADERBOARD_SUBMIT an ID in obj with the score in arg1.
     */
    public static final int MSG_LOGIN                       = 2001;
    public static final int MSG_LOGOUT                      = 2002;

    public static final int MSG_RECORDGAMEINFO             = 2005;

    public static final int MSG_CHARGE                      = 2010;
    public static final int MSG_CHARGE_FINISH               = 2011;
    public static final int MSG_PRODUCT_PRICE               = 2012;
    public static final int MSG_REQUEST_UNFINISHCHARGE      = 2015;
    public static final int MSG_GAMECENTER                  = 2020;
    public static final int MSG_SHARE                       = 2030;

    public static final int MSG_ACHIEVEMENT_UNLOCK          = 2050;
    public static final int MSG_ACHIEVEMENT_SHOW            = 2051;

    public static final int MSG_LEADERBOARD_SUBMIT          = 2060;
    public static final int MSG_LEADERBOARD_SHOW            = 2061;

    public static final int MSG_EXIT                        = 2090;
    public static final int MSG_ASYNC_IPLATFORM_INITOK      = 2100;

    public static void AsyncIplatformExtInitOK() {
        mGameHandler.sendEmptyMessage(MSG_ASYNC_IPLATFORM_INITOK);
    }

    public static void setGameHandler(Handler gameHandler) {
        mGameHandler = gameHandler;
    }

    public static void SendEmptyMsg(int message) {
        mGameHandler.sendEmptyMessage(message);
    }

    public static void SendMsg(Message msg) {
        mGameHandler.sendMessage(msg);
    }
    /**
     * Implemented in a native library; calling one before that library is loaded throws
     * UnsatisfiedLinkError.
     */
    public static native void nativeLoginEnd(String jsonData);

    public static native void nativeLogoutEnd();

    public static native void nativeChargeEnd(String jsonData);

    public static native void nativeShareEnd(Boolean result);

    public static native void nativeSetProductPrice(String list);

    public static native void nativeSetConfigure(String key, String value);
    
    public static native void nativeSetAchievementsupport(int value);

    public static native void nativeSetLeaderBoardsupport(int value);

    public static void jniLogin() {
        Log.e(TAG, "jniLogin");

        mGameHandler.sendEmptyMessage(MSG_LOGIN);
    }

    public static void jniLogout() {
        mGameHandler.sendEmptyMessage(MSG_LOGOUT);
    }

    public static void jniCharge(String chargeInfo) {
        Log.e(TAG, "chargeInfo=" + chargeInfo);
        // Message.obtain takes a message from the shared pool instead of allocating a new one.
        Message msg = Message.obtain();
        msg.what = MSG_CHARGE;
        ChargeInfo mChargeInfo = new ChargeInfo();
        // Each get* throws JSONException on a missing key or wrong type, and the catch still sends
        // a partly filled ChargeInfo; for example, if "sku" is missing, RuningID and OrderID are
        // set but sku and every later field keep their defaults.
        try {
            JSONObject mJSONObject = new JSONObject(chargeInfo);
            mChargeInfo.RuningID = mJSONObject.getInt("RuningID");
            mChargeInfo.OrderID = mJSONObject.getString("OrderID");
            mChargeInfo.sku = mJSONObject.getString("sku");
            mChargeInfo.NotifyUrl = mJSONObject.getString("NotifyUrl");
            mChargeInfo.PlayerLevel = mJSONObject.getInt("PlayerLevel");
            mChargeInfo.PlayerID = mJSONObject.getString("PlayerID");
            mChargeInfo.PlayerName = mJSONObject.getString("PlayerName");
            mChargeInfo.Price = mJSONObject.getDouble("Price");
            mChargeInfo.Passport = mJSONObject.getString("Passport");
            mChargeInfo.ext_data = mJSONObject.getString("ext_data");
            
            // QuickCharge is optional: isNull is true for an absent key and for JSON null, and
            // both give false.
            if (mJSONObject.isNull("QuickCharge")) {

                mChargeInfo.isQuickCharge = false;
            } else {
                mChargeInfo.isQuickCharge = mJSONObject.getBoolean("QuickCharge");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        msg.obj = mChargeInfo;
        mGameHandler.sendMessage(msg);
    }

    public static void jniGetProductPrice(String list) {
        Log.i(TAG, "jniGetProductPrice: pidlist" + list);
        Message msg = new Message();
        msg.what = MSG_PRODUCT_PRICE;
        msg.obj = list;
        mGameHandler.sendMessage(msg);
    }

    public static void jniChargeFinish(String chargeFinishInfo) {
        Message msg = new Message();
        msg.what = MSG_CHARGE_FINISH;
        ChargeFinishInfo cfi = new ChargeFinishInfo();
        // On malformed JSON or a missing "is_succeeded", isSuccess keeps ChargeFinishInfo's initial
        // value and the message is still sent.
        try {
            JSONObject mJSONObject = new JSONObject(chargeFinishInfo);
            cfi.isSuccess = mJSONObject.getBoolean("is_succeeded");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        msg.obj = cfi;
        mGameHandler.sendMessage(msg);
    }

    public static void jniGameCentre(final int index) {
    }

    public static void jniReportGameInfo(String json) {
        Message msg = Message.obtain();
        msg.what = MSG_RECORDGAMEINFO;
        msg.obj = json;
        mGameHandler.sendMessage(msg);
    }

    public static void jniShare(int type, String txt, String url) {
    }

    public static void jniRequestUnfinishedReceipt() {
        mGameHandler.sendEmptyMessage(MSG_REQUEST_UNFINISHCHARGE);
    }

    public static void jniUnlockAchievement(String id) {
        Message msg = new Message();
        msg.what = MSG_ACHIEVEMENT_UNLOCK;
        msg.obj = id;
        mGameHandler.sendMessage(msg);
    }

    public static void jniShowAchievement() {
        mGameHandler.sendEmptyMessage(MSG_ACHIEVEMENT_SHOW);
    }

    public static void jniSubmitLeaderBoardScore(String sharedID, int score) {
        Message msg = new Message();
        msg.what = MSG_LEADERBOARD_SUBMIT;
        // The score goes in arg1 and the leaderboard ID in obj, so the handler must read both
        // fields.
        msg.arg1 = score;
        msg.obj = sharedID;
        mGameHandler.sendMessage(msg);
    }

    public static void jniShowLeaderBoard() {
        mGameHandler.sendEmptyMessage(MSG_LEADERBOARD_SHOW);
    }

    public static void jniExit() {
        mGameHandler.sendEmptyMessage(MSG_EXIT);
    }
}
