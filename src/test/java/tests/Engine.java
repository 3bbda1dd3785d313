/*
 * Robolectric shadows replace the engine entry points of seven classes. Each replacement appends
 * one text line naming its call and some of its arguments to the shared calls list, which GameTest
 * clears before each test and tests compare against exact sequences. Several lines leave arguments
 * out, so only what a line includes can be asserted. refuseCharacters lets a test make text
 * changes fail.
 */
package tests;

import com.minelor.GamePlatformExt.StaticGameHelper;
import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.gl.GL2JNILib;
import com.minelor.engine.utils.input.TextInput;
import com.minelor.engine.utils.network.ExtHttpConnection;
import com.minelor.engine.utils.socail.SoCailUtils;
import com.minelor.engine.utils.store.StoreUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import engine.ShadowTextInput;

/**
 * The tests play the engine: these shadows write down each native call that reaches it.
 */
public class Engine {
    /**
     * Shadows may be called from threads other than the test thread, hence the synchronized
     * wrapper.
     */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    /** While set, the engine refuses each character typed into the text field. */
    public static volatile boolean refuseCharacters;

    static void record(String call) {
        calls.add(call);
    }

    /**
     * Locks the wrapper itself, the same monitor its add uses.
     */
    public static boolean called(String call) {
        synchronized (calls) {
            return calls.contains(call);
        }
    }

    /**
     * These only record, appending the tag or value to the call name.
     */
    @Implements(CommonUtils.class)
    public static class CommonUtilsNatives {
        @Implementation protected static void callLuaSendReport(int tag) { record("sendReport " + tag); }
        @Implementation protected static void callLuaOnAlertViewCanceled(int tag) { record("alertCanceled " + tag); }
        @Implementation protected static void onGetClickedNotificationId(String id) { record("clickedNotification " + id); }
        @Implementation protected static void setGCMToken(String token) { record("gcmToken " + token); }
        /**
         * Returning true tells the activity the engine handled Back; GameScreenTest relies on this
         * when it asserts the game keeps running.
         */
        @Implementation protected static boolean backKeyPressed() { record("backKey"); return true; }
        @Implementation protected static void disconnectChat() { record("disconnectChat"); }
        @Implementation protected static void callLuaOnPause() { record("luaPause"); }
        @Implementation protected static void callLuaLogicOnPause() { record("luaLogicPause"); }
        @Implementation protected static void callLuaOnResume() { record("luaResume"); }
        @Implementation protected static void dialogDismissed(int n) { record("dialogDismissed " + n); }
        @Implementation protected static void releaseJNI() { record("commonRelease"); }
    }

    @Implements(StaticGameHelper.class)
    public static class PlatformNatives {
        @Implementation protected static void nativeLogoutEnd() { record("logoutEnd"); }
        @Implementation protected static void nativeSetProductPrice(String list) { record("productPrice " + list); }
        @Implementation protected static void nativeSetAchievementsupport(int v) { record("achievementSupport " + v); }
        @Implementation protected static void nativeSetLeaderBoardsupport(int v) { record("leaderboardSupport " + v); }
    }

    @Implements(StoreUtils.class)
    public static class StoreNatives {
        @Implementation protected static void transactionFailed(boolean b) { record("transactionFailed " + b); }
        /**
         * The purchase data is left out; only the order id and signature are kept.
         */
        @Implementation protected static void verifyPurchase(String orderId, String data, String sig) { record("verifyPurchase " + orderId + " " + sig); }
    }

    @Implements(GL2JNILib.class)
    public static class GLNatives {
        @Implementation protected static void accelerometerEvent(float x, float y, float z) { record("accelerometer " + x + " " + y + " " + z); }
        /**
         * A missing expansion file gives an empty third value, so the line ends with a space.
         */
        @Implementation protected static void setPaths(String app, String doc, String obb) { record("paths " + app + " " + doc + " " + obb); }
    }

    @Implements(TextInput.class)
    public static class TextInputNatives extends ShadowTextInput {
        /**
         * Robolectric injects the TextInput this shadow belongs to, which jniNotifyKeyboardShown
         * reads.
         */
        @RealObject TextInput input;

        @Implementation @Override
        public boolean jniChangeCharacter(String str, int insertPos, int range) {
            record("changeCharacter " + str + " " + insertPos + " " + range);
            return !refuseCharacters && super.jniChangeCharacter(str, insertPos, range);
        }
        @Implementation public void jniBeginEditing() { record("beginEditing"); }
        @Implementation public void jniDidChange() { record("didChange"); }
        @Implementation public void jniEndEditing() { record("endEditing"); }
        @Implementation public void jniNotifyKeyboardHidden() { record("keyboardHidden"); }
        /**
         * Only the input name and y are kept; x is dropped.
         */
        @Implementation public void jniNotifyKeyboardShown(int x, int y) { record("keyboardShown " + input.getInputName() + " " + y); }
    }

    @Implements(ExtHttpConnection.class)
    public static class HttpNatives {
        @Implementation public void jniCallLuaTextCallback(int state, String str) { record("text " + state + " " + str); }
        @Implementation public void jniCallLuaJsonCallback(int state, String str) { record("json " + state + " " + str); }
        /**
         * Records the byte count, not the bytes.
         */
        @Implementation public void jniCallLuaBinaryCallback(int state, byte[] content) { record("binary " + state + " " + content.length); }
        @Implementation public void jniCallLuaDownloadCallback(int state, String path) { record("download " + state + " " + path); }
        /**
         * Drops the state value.
         */
        @Implementation public void jniCallLuaErrorCallback(int state, String str) { record("error " + str); }
        /**
         * The data bytes are not recorded.
         */
        @Implementation public void jniCallLuaProgressCallback(float percent, byte[] data) { record("progress " + percent); }
    }

    @Implements(SoCailUtils.class)
    public static class SocialNatives {
        @Implementation protected static void OnThirdPartLogin(String info) { record("thirdPartLogin " + info); }
        @Implementation protected static void onGPGameConnected(boolean flag) { record("gpGameConnected " + flag); }
    }
}
