/*
 * Drives a started game screen through the engine bridges. It checks, mostly through exact
 * Engine.calls sequences, that lifecycle events, platform requests, GL-thread queues, GL helpers
 * and social callbacks reach the engine in order. Work meant for the engine runs only when frame()
 * idles the main looper and drains the GL queue, so tests call frame() before reading
 * Engine.calls; delayed work also needs idleFor.
 */
package tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.view.WindowManager;

import com.minelor.GamePlatformExt.StaticGameHelper;
import com.minelor.engine.GameActivity;
import com.minelor.engine.UnityGLThread;
import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.data.DataUtils;
import com.minelor.engine.utils.gl.GL2JNILib;
import com.minelor.engine.utils.gl.GLThreadTask;
import com.minelor.engine.utils.socail.SoCailUtils;
import com.minelor.engine.utils.system.DeviceInfo;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class GameScreenTest extends GameTest {

    /**
     * Target for the reflective selector calls. The int overload prefixes '#', which shows when a
     * boxed Integer argument picked add(int).
     */
    public static class Receiver {
        public final List<String> got = new ArrayList<String>();

        public void add(String value) {
            got.add(value);
        }

        public void add(int value) {
            got.add("#" + value);
        }
    }

    /**
     * The chosen language is stored as an iOS-style code: zh becomes zh-Hans, upper-case IW
     * becomes he, and fr is kept as it is.
     */
    @Test
    public void languageChoiceIsKeptAsIOSCode() {
        startGame();
        CommonUtils.setLocale("zh");
        assertEquals("zh-Hans", DataUtils.getGameSetLanguageCode());
        CommonUtils.setLocale("IW");
        assertEquals("he", DataUtils.getGameSetLanguageCode());
        CommonUtils.setLocale("fr");
        assertEquals("fr", DataUtils.getGameSetLanguageCode());
    }

    @Test
    public void lifecycleReachesEngine() {
        startGame();
        // A frame after each step runs what that step queued, so the recorded order follows the
        // lifecycle.
        controller.pause();
        frame();
        controller.stop();
        frame();
        controller.restart().resume();
        frame();
        game.onBackPressed();
        frame();
        assertFalse("the game decides", game.isFinishing());
        // Dialog id 6 reaches the engine after dismissal once the looper idles.
        game.showDialog(6);
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        CommonUtils.purge();
        frame();
        assertEquals(List.of("disconnectChat", "luaPause", "luaLogicPause", "luaResume", "backKey",
                "dialogDismissed 6", "commonRelease"), Engine.calls);

        // The flag change goes through the main looper, hence the idle before reading window
        // flags.
        CommonUtils.disableIdleTimer(true);
        idle();
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        CommonUtils.disableIdleTimer(false);
        idle();
        assertEquals(0, game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Nonzero values are set first so the reset by NotifyGameRestart is visible.
        game.getGameLayout().sHeight = 800;
        GameActivity.sTextInputInited = true;
        CommonUtils.NotifyGameRestart();
        assertTrue(GameActivity.sGameRestart);
        assertFalse(GameActivity.sTextInputInited);
        assertEquals(0, game.getGameLayout().sHeight);
        CommonUtils.NotifyGameRestartEnd();
        assertFalse(GameActivity.sGameRestart);

        // The activity finishes at once, with no idle needed.
        CommonUtils.showExitGameDialog();
        assertTrue(game.isFinishing());
    }

    @Test
    public void platformBridgeCarriesOutEngineRequests() {
        startGame();
        StaticGameHelper.jniLogin();
        StaticGameHelper.jniLogout();
        // Each JSON key is logged under CrashReport as putUserData key=value.
        StaticGameHelper.jniReportGameInfo("{\"level\":\"12\",\"guild\":\"north\"}");
        StaticGameHelper.jniUnlockAchievement("first_win");
        StaticGameHelper.AsyncIplatformExtInitOK();
        StaticGameHelper.jniGetProductPrice("[\"wz_0099_diamond\"]");
        // The exact list below shows this malformed text records nothing in the engine.
        StaticGameHelper.jniChargeFinish("not json");
        frame();
        assertTrue(logs("guo").containsAll(List.of("GooglePlusLogin", "phy GooglePlusLogout", "unlockAchievements")));
        assertTrue(logs("CrashReport").containsAll(List.of("putUserData level=12", "putUserData guild=north")));
        // With no billing connection, the price request is answered with an empty JSON object.
        assertEquals(List.of("logoutEnd", "achievementSupport 0", "leaderboardSupport 0", "productPrice {}"), Engine.calls);

        // Without Google billing a purchase fails at once and the player is told.
        StaticGameHelper.jniCharge("{\"RuningID\":1,\"OrderID\":\"o1\",\"sku\":\"wz_0499_diamond\"}");
        // Both the failure and the dialog arrive through the main looper.
        idle();
        assertTrue(Engine.called("transactionFailed true"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        StaticGameHelper.jniExit();
        idle();
        assertTrue(game.isFinishing());
    }

    @Test
    public void glQueueRunsQueuedWorkInOrderOnEngineFrames() {
        startGame();
        final List<String> order = new ArrayList<String>();
        final UnityGLThread gl = game.uGLThread;
        // A task queued during a frame runs in that same frame, after the tasks already waiting,
        // so the queue drains first-in first-out until it is empty.
        gl.queueEvent(() -> {
            order.add("first");
            gl.queueEvent(() -> order.add("queued by first"));
        });
        gl.queueEvent(() -> order.add("second"));
        assertTrue(order.isEmpty());
        frame();
        assertEquals(List.of("first", "second", "queued by first"), order);

        Receiver receiver = new Receiver();
        GLThreadTask.performSelectorOnGLThread(receiver, "add", "a");
        GLThreadTask.performSelectorOnGLThread(receiver, "add", new Class<?>[] {String.class}, new Object[] {"b"});
        GLThreadTask.performSelectorOnGLThreadAfterDelay(receiver, "add", 200, "c");
        // An unknown method name is skipped: nothing is added and no exception reaches the test.
        GLThreadTask.performSelectorOnGLThread(receiver, "missing", "x");
        // 5 is boxed to Integer and reaches add(int).
        GLThreadTask.performSelectorOnGLThread(receiver, "add", 5);
        assertTrue(receiver.got.isEmpty());
        frame();
        // "c" is absent because its 200 ms delay has not passed.
        assertEquals(List.of("a", "b", "#5"), receiver.got);
        // Advancing the looper clock by 200 ms releases the delayed call, and the frame then runs
        // it.
        idleFor(200);
        frame();
        // The main-thread variant takes effect with no further idle or frame.
        GLThreadTask.performSelectorOnMainThread(receiver, "add", new Class<?>[] {String.class}, new Object[] {"d"});
        assertEquals(List.of("a", "b", "#5", "c", "d"), receiver.got);
    }

    @Test
    public void glBridge() throws Exception {
        startGame();
        // Only the first two values are checked here.
        GL2JNILib.setViewSettings(32, 24, 8, 1, 1);
        assertEquals(32, GL2JNILib.mPixelSize);
        assertEquals(24, GL2JNILib.mDepthSize);
        // Relative names are read from the test resources; a missing one gives null.
        assertArrayEquals(Files.readAllBytes(Paths.get("src/test/resources/robolectric.properties")),
                GL2JNILib.getResource("./robolectric.properties"));
        assertNull(GL2JNILib.getResource("./missing.bin"));

        // Called once with no expansion file and once after creating one. The second path is
        // canonical, with !/Resources appended to address a folder inside the zip.
        GL2JNILib.setupPaths();
        File obb = new File(Environment.getExternalStorageDirectory(),
                "Android/obb/com.minelor.reignofwar/main.1.com.minelor.reignofwar.obb");
        obb.getParentFile().mkdirs();
        obb.createNewFile();
        GL2JNILib.setupPaths();
        String paths = "paths " + DeviceInfo.getAppPath() + " " + DeviceInfo.getDocPath() + " ";
        assertEquals(List.of(paths, paths + obb.getCanonicalPath() + "!/Resources"), Engine.calls);
        // Cleared so only the accelerometer line remains for the next check.
        Engine.calls.clear();

        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // Enabling registers a sensor listener; the event reaches the engine as x y z on the next
        // frame.
        GL2JNILib.enableAccelerometer(true, 50);
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {1f, 2f, 9.5f}).build());
        frame();
        assertEquals(List.of("accelerometer 1.0 2.0 9.5"), Engine.calls);
        GL2JNILib.enableAccelerometer(false, 0);
        assertTrue(shadowOf(sensors).getListeners().isEmpty());

        UnityGLThread old = game.uGLThread;
        // createView replaces uGLThread with a new instance.
        GL2JNILib.createView();
        assertTrue(old != game.uGLThread);
    }

    @Test
    public void socialCallbacksReachEngine() {
        startGame();
        SoCailUtils.OnThirdPartLoginCallback("{\"uid\":\"9\"}");
        SoCailUtils.onGoogleGameConnected(true);
        // No third-party login is offered for vk.
        assertFalse(SoCailUtils.IsSupportThirdPartLogin("vk"));
        frame();
        assertEquals(List.of("thirdPartLogin {\"uid\":\"9\"}", "gpGameConnected true"), Engine.calls);
    }
}
