/*
 * Checks the web view that CommonUtils lays over the game and the opening of URLs in other apps.
 * Web view calls the engine makes from its own thread go through fromEngine, which asserts that
 * the caller blocks until the UI thread has done the work. The view is then found among the game
 * layout's children, and its layout params are compared with the design rectangle scaled by
 * DeviceInfo.
 */
package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.network.ExtHttpConnection;
import com.minelor.engine.utils.system.DeviceInfo;

import org.junit.Test;

public class WebViewTest extends GameTest {

    /**
     * A second web view child fails the test, so a create that did not replace the old view is
     * caught; with no web view the result is null.
     */
    private WebView webView() {
        WebView found = null;
        for (int i = 0; i < game.getGameLayout().getChildCount(); i++) {
            if (game.getGameLayout().getChildAt(i) instanceof WebView) {
                assertTrue("one web view at most", found == null);
                found = (WebView) game.getGameLayout().getChildAt(i);
            }
        }
        return found;
    }

    /** Calls as the engine does, from its own thread, which waits for the UI thread's work. */
    private static void fromEngine(Runnable call) throws InterruptedException {
        Thread engine = new Thread(call);
        // A daemon thread, so a call that never returns cannot keep the JVM running.
        engine.setDaemon(true);
        engine.start();
        // Still alive after 200 ms means the call is blocked on the UI thread rather than done at
        // once.
        engine.join(200);
        assertTrue("waits for the UI thread", engine.isAlive());
        waitFor(() -> !engine.isAlive());
    }

    @Test
    public void webViewOverTheGame() throws Exception {
        startGame();
        // Destroy is called first with no web view present.
        fromEngine(() -> CommonUtils.destroyWebview());
        float w = DeviceInfo.getWidthScale();
        float h = DeviceInfo.getHeightScale();
        // The second create must replace this one, or webView() fails on finding two.
        CommonUtils.createWebview("https://example.com/old", 0, 0, 10, 10);
        assertTrue(CommonUtils.createWebview("https://example.com/news", 100, 200, 300, 400));
        WebView web = webView();
        assertEquals("https://example.com/news", shadowOf(web).getLastLoadedUrl());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) web.getLayoutParams();
        assertEquals((int) (300 * w), params.width);
        assertEquals((int) (400 * h), params.height);
        assertEquals((int) (100 * w), params.leftMargin);
        assertEquals((int) (200 * h), params.topMargin);

        fromEngine(() -> CommonUtils.moveWebview(10, 20));
        assertEquals((int) (10 * w), params.leftMargin);
        assertEquals((int) (20 * h), params.topMargin);
        fromEngine(() -> CommonUtils.hideWebview(true));
        assertEquals(View.INVISIBLE, web.getVisibility());
        // Called straight from the test thread, with no engine thread.
        CommonUtils.hideWebview(false);
        assertEquals(View.VISIBLE, web.getVisibility());
        fromEngine(() -> CommonUtils.destroyWebview());
        assertEquals(null, webView());
    }

    @Test
    public void urlsOpenOutsideTheGame() {
        startGame();
        CommonUtils.OpenUrl("example.com/help");
        idle();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("http://example.com/help"), view.getData());

        // A market URL goes out as a plain ACTION_VIEW intent, with no chooser.
        ExtHttpConnection.openURL("market://details?id=com.example");
        idle();
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=com.example"), market.getData());
    }
}
