package tests;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayStoreBillingStandIn;
import com.minelor.reignofwar.CustomGameActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the host and the engine: starts the game screen as the launcher would, runs the engine's
 * frames and reads what reached the engine and the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Engine.CommonUtilsNatives.class, Engine.PlatformNatives.class, Engine.StoreNatives.class,
        Engine.GLNatives.class, Engine.TextInputNatives.class, Engine.HttpNatives.class, Engine.SocialNatives.class})
public abstract class GameTest {
    protected Application app;
    protected ActivityController<CustomGameActivity> controller;
    protected CustomGameActivity game;

    @Before
    public void setUpHost() {
        app = RuntimeEnvironment.getApplication();
        Engine.calls.clear();
        Engine.refuseCharacters = false;
    }

    /** Starts the game screen of an installed game whose data is already unpacked. */
    protected CustomGameActivity startGame() {
        app.getSharedPreferences("invasion_push_sp", 0).edit().putInt("KEY_CURRENT_VERSION_CODE", 1)
                .putBoolean("KEY_HAS_UNZIP_DATA", true).commit();
        return startGame(new Intent(app, CustomGameActivity.class));
    }

    protected CustomGameActivity startGame(Intent intent) {
        controller = Robolectric.buildActivity(CustomGameActivity.class, intent).setup();
        game = controller.get();
        frame();
        Engine.calls.clear();
        // The billing bind is not a started service.
        shadowOf(app).clearStartedServices();
        return game;
    }

    /** What a phone's Play Store does: serve the billing bind intent. */
    protected PlayStoreBillingStandIn servePlayStore() {
        PlayStoreBillingStandIn store = new PlayStoreBillingStandIn();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "InAppBillingService"), store);
        return store;
    }

    /** The phone's top task, which the notification code checks. */
    protected void setTopTask(String packageName) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, packageName + ".Main");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** One engine frame: the UI thread's work, then what is queued for the engine. */
    protected static void frame() {
        idle();
        CustomGameActivity.CallThreadOnGLThread();
    }

    /** Runs frames until the condition holds, for work that other threads do. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            frame();
        }
        assertTrue(condition.getAsBoolean());
    }

    protected static List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
