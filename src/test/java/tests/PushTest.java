/*
 * Covers push delivery from GCM and Baidu into the game. GCM intents are run through
 * GCMIntentService, and BaiduPushMessageReceiver is called directly. Tests then check the
 * notifications posted, the alert activity and its dialog, the UnityPlayer log lines that carry
 * the push token and id, and the engine calls for GCM registration and dialog dismissal. Whether a
 * push is shown depends on which task setTopTask puts on top.
 */
package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;
import com.minelor.engine.google.gcm.GCMMessageActivity;
import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.notification.BaiduPushMessageReceiver;
import com.minelor.reignofwar.CustomGameActivity;
import com.minelor.reignofwar.GCMIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

public class PushTest extends GameTest {
    private static final String HI = "aGk="; // "hi", as pushes carry their text

    /**
     * Every notification posted so far, in posting order.
     */
    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private void gcm(Intent intent) {
        // Runs the intent through a newly created GCMIntentService, synchronously on the test
        // thread.
        Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
    }

    @Test
    public void pushIdsReachUnity() {
        // The launch intent's push_type becomes the push id, sent after the token.
        startGame(new Intent(app, CustomGameActivity.class).putExtra("push_type", "7"));
        CustomGameActivity.registerBaiduPush("app", "user", "chan");
        frame();
        // The Baidu ids are sent as channel|user|app, the reverse of the argument order.
        assertEquals(List.of("swf2D.OnCommandFromJava: SET_PUSH_TOKEN+++++chan|user|app",
                "swf2D.OnCommandFromJava: SET_PUSH_ID+++++7"), logs("UnityPlayer"));

        // A new intent with push_type 9 replaces the stored push id, which SendPushInfo then
        // sends.
        controller.newIntent(new Intent().putExtra("push_type", "9"));
        CustomGameActivity.SendPushInfo();
        assertTrue(logs("UnityPlayer").contains("swf2D.OnCommandFromJava: SET_PUSH_ID+++++9"));
        // The engine asks once; the id is then forgotten.
        CommonUtils.GetClickedNotificationId();
        CommonUtils.GetClickedNotificationId();
        // The first ask gets 9, the second an empty id.
        assertEquals(List.of("clickedNotification 9", "clickedNotification "), Engine.calls);
    }

    @Test
    public void gcmMessageIsNotifiedOrAlerted() {
        startGame();
        // No task at all is on top: the push is shown.
        gcm(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", HI).putExtra("push_type", "4"));
        assertEquals("hi", shadowOf(notifications().get(0)).getContentText().toString());

        setTopTask("com.other.app");

        // With need_alert TRUE and another app on top, GCMMessageActivity opens instead of a
        // notification, so the count stays at 1.
        gcm(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", HI).putExtra("need_alert", "TRUE"));
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals(GCMMessageActivity.class.getName(), alert.getComponent().getClassName());
        GCMMessageActivity screen = Robolectric.buildActivity(GCMMessageActivity.class, alert).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("hi", shadowOf(dialog).getMessage().toString());
        // Dismissing the dialog finishes the alert activity.
        dialog.dismiss();
        idle();
        assertTrue(screen.isFinishing());
        assertEquals(1, notifications().size());
    }

    @Test
    public void pushWhileGameIsOnTopIsDropped() {
        startGame();
        setTopTask(app.getPackageName());
        gcm(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", HI));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void gcmRegistrationReachesEngine() {
        startGame();
        gcm(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "tok"));
        frame();
        // The registration id reaches the engine as gcmToken.
        assertEquals(List.of("gcmToken tok"), Engine.calls);
        // Marks the token as registered on the server; idling lets that reach GCMRegistrar.
        CommonUtils.setGCMRegisterSuccess("tok");
        idle();
        assertTrue(GCMRegistrar.isRegisteredOnServer(app));

        gcm(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", "tok"));
        frame();
        assertFalse(GCMRegistrar.isRegisteredOnServer(app));
        // Unregistering sends an empty token and clears the registered-on-server flag.
        assertEquals(List.of("gcmToken tok", "gcmToken "), Engine.calls);
        // Once the server has forgotten the device, there is nothing to tell it.
        gcm(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", "tok"));
        frame();
        assertEquals(2, Engine.calls.size());
    }

    @Test
    public void gcmErrorsShowDialogs() {
        startGame();
        // ACCOUNT_MISSING shows the account-missing text; dismissing the dialog reports dialog id
        // 8 to the engine.
        gcm(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "ACCOUNT_MISSING"));
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.getString(app.getResources().getIdentifier("dialog_text_push_account_missing", "string",
                app.getPackageName())), shadowOf(dialog).getMessage().toString());
        dialog.dismiss();
        frame();
        assertEquals(List.of("dialogDismissed 8"), Engine.calls);

        gcm(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "AUTHENTICATION_FAILED"));
        idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // AUTHENTICATION_FAILED adds a second dialog, while SERVICE_NOT_AVAILABLE adds none, so
        // the total stays at 2.
        assertEquals(2, ShadowAlertDialog.getShownDialogs().size());
        gcm(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));
        idle();
        assertEquals(2, ShadowAlertDialog.getShownDialogs().size());
    }

    @Test
    public void baiduBindAndMessage() {
        startGame();
        setTopTask("com.other.app");
        BaiduPushMessageReceiver receiver = new BaiduPushMessageReceiver();
        // A bind with result code 1 sends nothing; only the bind with 0 sends a token.
        receiver.onBind(app, 1, null, null, null, "r1");
        receiver.onBind(app, 0, "app", "user", "chan", "r2");
        frame();
        assertEquals(List.of("swf2D.OnCommandFromJava: SET_PUSH_TOKEN+++++chan|user|app"), logs("UnityPlayer"));

        // Text that isn't JSON, and JSON with no message, both post nothing.
        receiver.onMessage(app, "not json", null);
        receiver.onMessage(app, "{\"project\":\"p\"}", null);
        assertTrue(notifications().isEmpty());
        // push_type 5 ends up on the notification's content intent, and the missing sound file
        // leaves sound null.
        receiver.onMessage(app, "{\"message\":\"" + HI + "\",\"push_type\":\"5\",\"sound\":\"absent.mp3\"}", "{\"mykey\":1}");
        Notification posted = notifications().get(0);
        assertEquals("hi", shadowOf(posted).getContentText().toString());
        // No such sound: the default one plays.
        assertNull(posted.sound);
        assertEquals("5", shadowOf(posted.contentIntent).getSavedIntent().getStringExtra("push_type"));
        // Swiping it away broadcasts the clear action.
        assertEquals("NOTIFICATION_CLEAR", shadowOf(posted.deleteIntent).getSavedIntent().getAction());
    }
}
