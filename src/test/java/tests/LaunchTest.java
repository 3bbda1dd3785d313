/*
 * Follows the app from its launcher screen to the game screen and checks the splash overlay and
 * the secondary screens. The first test carries a push_type extra through SplashShow into
 * CustomGameActivity, then waits for the first-start data unpack and for both start-up probes to
 * report. The second drives ShowSplash, HideSplash and ShowAndDelayHideSplash, including two
 * requests made from a thread other than the UI thread. The third checks that NewActivity returns
 * to the game and that CrashHandler stays open.
 */
package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.minelor.engine.CrashHandler;
import com.minelor.engine.GameActivity;
import com.minelor.engine.NewActivity;
import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.data.DataUtils;
import com.minelor.engine.utils.system.DeviceInfo;
import com.minelor.reignofwar.CustomGameActivity;
import com.minelor.reignofwar.SplashShow;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends GameTest {

    @Test
    public void launcherOpensSplashThenGameScreenWithEveryPartStarted() throws Exception {
        Intent launch = new Intent(app, SplashShow.class).putExtra("push_type", "3");
        SplashShow splash = Robolectric.buildActivity(SplashShow.class, launch).setup().get();
        // Idling 100 ms is enough for the splash to start the next activity.
        idleFor(100);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(CustomGameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("push_type"));

        // Both probe statuses are reset to 0, so the final wait only passes once each has reported
        // again.
        GameActivity.googleStatus = 0;
        GameActivity.gatewayStatus = 0;
        startGame(next);
        assertEquals("3", CustomGameActivity.clickedPushID);
        // The overlay is child 0 of the game layout right after start.
        assertTrue(game.getGameLayout().getChildAt(0) instanceof ImageView);
        assertEquals(app.getPackageName(), DeviceInfo.getPackageName());
        assertNotNull(game.uGLThread);
        assertEquals(game, GameActivity.gameActivity);
        // A first start unpacks the game data.
        waitFor(() -> DataUtils.getSharedPreferences().getBoolean("KEY_HAS_UNZIP_DATA", false));
        // Both start-up probes report; Google can't be reached from here.
        waitFor(() -> GameActivity.googleStatus == 4 && GameActivity.gatewayStatus != 0);
    }

    @Test
    public void splashOverlayShowsAndHides() throws InterruptedException {
        startGame();
        assertEquals(1, game.getGameLayout().getChildCount());
        // Reading the app version means the game is up: the splash goes.
        assertEquals("1.0", CommonUtils.getAppVersion());
        // 500 ms of idle time lets the hide complete, leaving the layout with no children.
        idleFor(500);
        assertEquals(0, game.getGameLayout().getChildCount());

        // The splash shows at once and hides after 1000 ms, so idling exactly that long must leave
        // no overlay.
        game.ShowAndDelayHideSplash(1000);
        idle();
        assertEquals(1, game.getGameLayout().getChildCount());
        idleFor(1000);
        assertEquals(0, game.getGameLayout().getChildCount());

        game.ShowSplash();
        idle();
        game.HideSplash();
        idleFor(500);
        assertEquals(0, game.getGameLayout().getChildCount());

        // The engine asks twice from its own thread before the UI thread gets to it: one splash.
        Thread engine = new Thread(() -> {
            game.ShowSplash();
            game.ShowSplash();
        });
        engine.start();
        engine.join();
        idle();
        assertEquals(1, game.getGameLayout().getChildCount());
        game.HideSplash();
        idleFor(500);
        assertEquals(0, game.getGameLayout().getChildCount());
    }

    @Test
    public void newActivityReturnsToGameOnFirstFocus() {
        startGame();
        NewActivity screen = Robolectric.buildActivity(NewActivity.class).setup().get();
        assertNotNull(screen.findViewById(app.getResources().getIdentifier("gameLayout", "id", app.getPackageName())));
        screen.onWindowFocusChanged(true);
        assertEquals(CustomGameActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        CrashHandler crash = Robolectric.buildActivity(CrashHandler.class).setup().get();
        assertFalse(crash.isFinishing());
    }
}
