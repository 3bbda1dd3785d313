/*
 * Checks that local notifications, queued by the game as a JSON list, go to
 * LocalNotificationService when the game pauses, are posted there, and are cleared when it
 * resumes. The service should only get a start intent when a push switch is on and the list is
 * valid. Each test builds the service itself, either from the start intent the app issued or from
 * NotificationUtils.getStartLocalPushIntent, so the start flags can be chosen.
 */
package tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.notification.LocalNotificationService;
import com.minelor.engine.utils.notification.NotificationUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashSet;
import java.util.Set;

public class LocalNotificationTest extends GameTest {
    /**
     * Two entries with times 0 and 300; only the first has a pushType, and num matches the entry
     * count.
     */
    private static final String TWO = "{\"nts\":[{\"time\":0,\"content\":\"Troops ready\",\"pushType\":\"2\"},"
            + "{\"time\":300,\"content\":\"Build done\"}],\"num\":2}";

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void pausedGamePostsEachLocalNotificationAtItsTime() throws Exception {
        startGame();
        // The game's task is gone (swiped away): no task is on top.
        // java.util.Timer fires on the wall clock: set the device clock as a phone's is.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // BUILD is a switch that lets the list start; OTHER in the next test does not.
        NotificationUtils.setLocalPushSwitch("BUILD", true);
        CommonUtils.addLocalNotification(TWO);

        // Pausing the game is what issues the start intent, read back as the next started service.
        controller.pause();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(LocalNotificationService.class.getName(), start.getComponent().getClassName());
        // startCommand(0, 1) means flags 0, a fresh start, with start id 1.
        ServiceController<LocalNotificationService> service =
                Robolectric.buildService(LocalNotificationService.class, start).create().startCommand(0, 1);
        waitFor(() -> notifications().size() == 2);
        Set<String> texts = new HashSet<String>();
        // The entries are posted under ids 200 and 201; a set is compared because which id holds
        // which text is not checked.
        texts.add(shadowOf(notifications().getNotification(200)).getContentText().toString());
        texts.add(shadowOf(notifications().getNotification(201)).getContentText().toString());
        assertEquals(Set.of("Troops ready", "Build done"), texts);
        // Once everything has been posted, the service stops itself.
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());

        // Resuming stops the service and cancels what it posted.
        controller.resume();
        assertEquals(LocalNotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(0, notifications().size());
    }

    @Test
    public void startsOnlyWithASwitchOnAndAllArrays() {
        startGame();
        CommonUtils.addLocalNotification(TWO);
        // With no switch on there is no start intent, even though a list is queued.
        assertNull(NotificationUtils.getStartLocalPushIntent());
        NotificationUtils.setLocalPushSwitch("OTHER", true);
        controller.pause();
        assertNull(shadowOf(app).getNextStartedService());

        NotificationUtils.setLocalPushSwitch("COMBAT", true);
        Intent start = NotificationUtils.getStartLocalPushIntent();
        // The switch goes off before the service runs, so the redelivered start must stop.
        NotificationUtils.setLocalPushSwitch("COMBAT", false);
        // A redelivered start (flags 1) checks the switches again.
        ServiceController<LocalNotificationService> redelivered =
                Robolectric.buildService(LocalNotificationService.class, start).create().startCommand(1, 1);
        assertTrue(shadowOf(redelivered.get()).isStoppedBySelf());
        // An intent that carries no arrays also makes the service stop at once.
        ServiceController<LocalNotificationService> bare =
                Robolectric.buildService(LocalNotificationService.class, new Intent()).create().startCommand(0, 1);
        assertTrue(shadowOf(bare.get()).isStoppedBySelf());
        assertEquals(0, notifications().size());
    }

    @Test
    public void newListReplacesOldAndBadEntriesStopIt() {
        startGame();
        NotificationUtils.setLocalPushSwitch("BUILD", true);
        CommonUtils.addLocalNotification(TWO);
        // The new list replaces TWO; its second entry has no time and is dropped, leaving one
        // content even though num is 2.
        CommonUtils.addLocalNotification("{\"nts\":[{\"time\":5,\"content\":\"a\"},{\"content\":\"b\"}],\"num\":2}");
        String[] contents = NotificationUtils.getStartLocalPushIntent().getStringArrayExtra(LocalNotificationService.KEY_NOTIFICATION_CONTENTS);
        assertEquals(1, contents.length);
        assertEquals("a", contents[0]);
        // num 0 gives no intent, even though nts holds an entry.
        CommonUtils.addLocalNotification("{\"num\":0,\"nts\":[{\"time\":5,\"content\":\"a\"}]}");
        assertNull(NotificationUtils.getStartLocalPushIntent());
    }
}
