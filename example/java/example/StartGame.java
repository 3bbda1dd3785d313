/*
 * Runs the game's launch path under Robolectric with native graphics, then draws the game screen
 * into a PNG. First it registers a billing binder for the Play Store bind intent, so the
 * bindService call in GameActivity.onCreate connects. It then builds SplashShow from a launcher
 * intent and lets the main looper run. It takes the intent SplashShow started, builds
 * CustomGameActivity from it, and draws that activity's decor view. Data passes from one screen to
 * the next only through that captured intent and the Robolectric shadows.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.android.vending.billing.PlayStoreBillingStandIn;
import com.minelor.engine.consts.GameConfig;
import com.minelor.reignofwar.CustomGameActivity;
import com.minelor.reignofwar.SplashShow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the game as a phone would, with Robolectric as the host: the launcher opens SplashShow,
 * which opens the game screen. Saves a picture of the game screen to target/game-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGame {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // On a phone the Play Store serves the billing bind intent.
        Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // The action and package match the intent GameActivity.onCreate binds with. bindService
        // for it therefore connects, and the billing connection receives this binder, which
        // decides GameConfig's Google billing flag.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(billing,
                new ComponentName("com.android.vending", "InAppBillingService"), new PlayStoreBillingStandIn());

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashShow.class);
        SplashShow splash = Robolectric.buildActivity(SplashShow.class, launch).setup().get();
        System.out.println("launched " + splash.getClass().getName());
        // This advances the fake main-looper clock by 100 ms and runs whatever falls due. If
        // SplashShow has started no activity by then, getNextStartedActivity returns null and the
        // next line throws a NullPointerException.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("SplashShow started " + next.getComponent().getClassName());
        // The intent SplashShow sent is reused, so the game screen sees the same extras a device
        // would deliver.
        CustomGameActivity game = Robolectric.buildActivity(CustomGameActivity.class, next).setup().get();
        // This runs the posted work, such as the billing connection callback, so the flag printed
        // on the next line reflects what the binder answered.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("game screen started, Google billing supported: " + GameConfig.isSupportGoogleBilling());

        View screen = game.getWindow().getDecorView();
        // The decor view must already be laid out by setup(). A width or height of zero makes
        // createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, so the target folder must
        // already exist or FileOutputStream throws.
        File png = new File("target/game-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved a " + bitmap.getWidth() + "x" + bitmap.getHeight() + " picture of the game screen to " + png.getPath());
    }
}
