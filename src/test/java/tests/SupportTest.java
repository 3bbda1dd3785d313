/*
 * Checks the support desk, mail, alert, clipboard, crash report and analytics bridges in
 * CommonUtils. Each test starts the game, calls CommonUtils with plain arguments or with
 * "|#|"-separated key/value strings, and then checks one of three things: the lines the stubbed
 * SDKs wrote under their log tags, the intents that were started, or the dialogs that were shown.
 * Lines under one tag pile up across calls within a test, so later checks read further into the
 * same list, as the indices 3 and 5 below show. Callbacks that reach the engine are checked in
 * Engine.calls after a frame has run.
 */
package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import com.minelor.engine.utils.common.CommonUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

public class SupportTest extends GameTest {

    @Test
    public void supportDeskAndMail() {
        startGame();
        // Keys and values alternate around "|#|": here hs_tags=vip,whale and server=s1, and
        // server=s1 then shows up in the conversation config checked on desk.get(2).
        CommonUtils.SetContactParam("hs_tags|#|vip,whale|#|server|#|s1");
        CommonUtils.ContactUs("userid|#|42|#|username|#|bob|#|VIP_LEVEL|#|2|#|feed_back|#|1");
        // Index 0 is the login line and index 2 the screen that was opened; index 1 is not
        // checked.
        List<String> desk = logs("Helpshift");
        // The line joins identifier, name and email with spaces, so the trailing space shows the
        // email went in as an empty string.
        assertEquals("login 42 bob ", desk.get(0));
        // With VIP_LEVEL 2 and feed_back 1, the game opens a conversation directly with Contact Us
        // always enabled; the second call, without these, gets the FAQ screen instead.
        assertTrue(desk.get(2).startsWith("showConversation "));
        assertTrue(desk.get(2).contains("enableContactUs=ALWAYS"));
        assertTrue(desk.get(2).contains("server=s1"));

        // A later call replaces the metadata; no VIP level, no feedback: FAQs first. A last value
        // may be empty.
        CommonUtils.SetContactParam("server|#|s2|#|note|#|");
        CommonUtils.ContactUs("userid|#|7|#|vip_level|#|x|#|username|#|");
        desk = logs("Helpshift");
        // Name and email both come out empty, hence the two spaces after the id 7.
        assertEquals("login 7  ", desk.get(3));
        assertTrue(desk.get(5).startsWith("showFAQs "));
        assertTrue(desk.get(5).contains("enableContactUs=AFTER_VIEWING_FAQS"));
        // The absent s1 proves nothing of the first metadata survives, and note= shows that an
        // empty trailing value is still kept under its key.
        assertTrue(desk.get(5).contains("server=s2") && desk.get(5).contains("note=") && !desk.get(5).contains("s1"));

        // sendMail reports true and starts a chooser whose EXTRA_INTENT holds the mail intent, so
        // the recipient and subject are read from that inner intent.
        assertTrue(CommonUtils.sendMail("help@example.com", "Bug", "It broke"));
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("help@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Bug", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void alertButtonsReachEngine() {
        startGame();
        // The second argument is an id that comes back with the button's callback: 5 for this
        // alert, 6 for the next.
        CommonUtils.showAlertView("Server busy", 5);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Server busy", shadowOf(alert).getMessage().toString());
        // The alert can't be dismissed with Back, so only its buttons end it.
        assertFalse(shadowOf(alert).isCancelable());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A frame runs after each click so the callback has reached Engine.calls before the final
        // check.
        frame();
        // A null message still gives an alert, and this one offers a Contact us neutral button.
        CommonUtils.showAlertView(null, 6);
        alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Contact us", alert.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        frame();
        // The first alert's positive button comes back as alertCanceled with id 5, and the second
        // alert's neutral button as sendReport with id 6.
        assertEquals(List.of("alertCanceled 5", "sendReport 6"), Engine.calls);
    }

    @Test
    public void clipboard() {
        startGame();
        // An empty clipboard reads as the empty string, not null.
        assertEquals("", CommonUtils.getCopyStringToPastBoard());
        CommonUtils.CopyStringToPastBoard("code-123");
        // The copy is given idle time on the main looper before it is read back.
        idle();
        assertEquals("code-123", CommonUtils.getCopyStringToPastBoard());
        // Styled text, as another app copies it.
        SpannableString styled = new SpannableString("bold code");
        styled.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, 0);
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("x", styled));
        // Spans are dropped: reading a styled clip gives only its plain text.
        assertEquals("bold code", CommonUtils.getCopyStringToPastBoard());
    }

    @Test
    public void crashReports() {
        startGame();
        CommonUtils.SetCrashReportTagId(3);
        CommonUtils.SetCrashReportUserData("guild", "north");
        CommonUtils.SetCrashReportUserId("u1");
        CommonUtils.JCustomLog("loaded");
        // The Lua error text has a message line, a traceback with one [C] frame and one Lua frame,
        // then a section holding a backslash path.
        CommonUtils.PostCatchedException("[string \"scripts/ui/main.lua\"]:42: attempt to index nil\n"
                + "stack traceback:\n\t[C]: in function 'error'\n\tscripts/ui/main.lua:42: in function 'onClick'\n\n"
                + "(C) 9:\n\tscripts\\core\\app.lua:7: in main chunk");
        // Traced through the expected report: the message starts at main.lua, so the path before
        // the last slash is dropped. The [C] frame has no line number and is left out. Both
        // scripts/ui/main.lua:42 and scripts\core\app.lua:7 become Lua.um frames named by file
        // name alone.
        List<String> reports = logs("CrashReport");
        // Index 0 of this log is not checked; the three setters appear in call order at indices 1
        // to 3.
        assertEquals(List.of("setUserSceneTag 3", "putUserData guild=north", "setUserId u1"), reports.subList(1, 4));
        // The first line names the exception; each Lua frame with a line number becomes a frame.
        assertEquals("postCatchedException main.lua\"]:42: attempt to index nil\n"
                + "main.lua\n\tat Lua.um(main.lua:42)\n\tat Lua.um(app.lua:7)\n", reports.get(5));
        // JCustomLog reaches BuglyLog with an empty tag, hence the leading ": ".
        assertEquals(List.of(": loaded"), logs("BuglyLog"));
    }

    @Test
    public void eventTracking() {
        startGame();
        CommonUtils.FBEventTracking("EVENT_NAME_PURCHASED,1");
        // EVENT_NAME_PURCHASED,1 sends nothing to Flurry, while EVENT_LOGIN,3 below does.
        assertTrue(logs("FlurryAgent").isEmpty());
        CommonUtils.FBEventTracking("EVENT_LOGIN,3");
        assertTrue(logs("FlurryAgent").get(0).startsWith("logEvent EVENT_LOGIN {"));
        assertTrue(logs("FlurryAgent").get(0).contains("device_type=1_GOOGLE_"));

        // A long custom payload goes out in 150-character pieces, once.
        String payload = "x".repeat(150) + "y";
        CommonUtils.customParam = payload;
        // The two calls together give exactly three lines, indices 1 to 3: payload pieces 0 and 1,
        // then one plain UNZIP event. The onError check below therefore starts at index 4.
        CommonUtils.FBEventTracking("UNZIP");
        CommonUtils.FBEventTracking("UNZIP");
        List<String> flurry = logs("FlurryAgent");
        // The 151 characters split as 150 x in custom0 of UNZIP0 and the single y in custom1 of
        // UNZIP1; the piece number is appended to both the event name and the key.
        assertEquals("logEvent UNZIP0 {custom0=" + "x".repeat(150) + "}", flurry.get(1));
        assertEquals("logEvent UNZIP1 {custom1=y}", flurry.get(2));
        assertTrue(flurry.get(3).startsWith("logEvent UNZIP {"));

        // The error text may arrive over several onError lines; joining what lies between the id
        // and the class rebuilds one text, from the open_udid field to the message at the end.
        CommonUtils.addFlurryError("E1", "boom", "LuaError");
        StringBuilder text = new StringBuilder();
        for (String line : logs("FlurryAgent").subList(4, logs("FlurryAgent").size())) {
            assertTrue(line.startsWith("onError E1 ") && line.endsWith(" LuaError"));
            text.append(line, "onError E1 ".length(), line.length() - " LuaError".length());
        }
        assertTrue(text.toString().startsWith(",open_udid:"));
        assertTrue(text.toString().endsWith(",device_type:1,locale:en:~!@:boom"));

        // For appsflyer the key and value form the event's map. For google the key is passed as
        // the conversion id and the event name as the label, with repeatable set. A null event
        // name sends nothing, as the single AdWords line shows.
        CommonUtils.SDKTrackEventAPI("appsflyer", "purchase", "amount", "4.99");
        CommonUtils.SDKTrackEventAPI("google", "purchase", "932996916", "4.99");
        CommonUtils.SDKTrackEventAPI("google", null, "k", "v");
        assertEquals(List.of("trackEvent purchase {amount=4.99}"), logs("AppsFlyerLib"));
        assertEquals(List.of("report 932996916 purchase 4.99 repeatable=true"), logs("AdWordsConversion"));
    }
}
