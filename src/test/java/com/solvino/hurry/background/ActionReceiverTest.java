/*
 * These tests tap the buttons of an event's notification under Robolectric. Each test stores an
 * event through helpers imported from Events and broadcasts to NotificationReceiver so the
 * notification is posted. It then finds an action by title and sends that action's PendingIntent.
 * The share test expects a chooser wrapping ACTION_SEND whose stream is a real PNG file. The mute
 * test expects the stored notification type NONE, the notification removed and the event's alarm
 * cancelled.
 */
package com.solvino.hurry.background;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.solvino.hurry.model.entity.Event;
import com.solvino.hurry.model.entity.NotificationType;
import com.solvino.hurry.model.source.BaseEventDao;
import com.solvino.hurry.utils.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import io.reactivex.plugins.RxJavaPlugins;

import static com.solvino.hurry.background.Events.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ActionReceiverTest {
    private BaseEventDao dao;

    @Before
    public void setUp() throws Exception {
        // Each test starts from its own store from freshStore.
        dao = freshStore();
    }

    @After
    public void tearDown() {
        // Removes any Rx hooks installed during a test so they don't carry into the next one.
        RxJavaPlugins.reset();
    }

    /**
     * Counts only alarms whose PendingIntent targets SingleNotificationReceiver, so alarms set for
     * other purposes don't change the count.
     */
    private int eventAlarms() {
        int count = 0;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(SingleNotificationReceiver.class.getName())) {
                count++;
            }
        }
        return count;
    }

    /** The button of the event's posted notification with that title. */
    private static Notification.Action action(Event event, String title) {
        // The notification is fetched under the hashCode of the event's id.
        Notification posted = shadowOf(manager()).getNotification(event.getId().hashCode());
        for (Notification.Action action : posted.actions) {
            // contentEquals compares against the title as a CharSequence, which need not be a
            // String.
            if (title.contentEquals(action.title)) return action;
        }
        throw new AssertionError("no " + title + " action");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareActionStartsTheChooserWithTheEventsPng() throws Exception {
        Event party = add(dao, "party", "Party", noon(5), NotificationType.ALL);
        app().sendBroadcast(new Intent(app(), NotificationReceiver.class));
        idle();
        // Sends the Share button's PendingIntent as a tap would.
        action(party, "Share").actionIntent.send();
        idle();

        // Started from the application context, so only a chooser with NEW_TASK gets through.
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        assertNotNull("nothing was shared", chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.getPath(), stream.getPath().endsWith(".png"));
        // Reads the first eight bytes of the shared file, resolved under the cache directory, and
        // compares them with the standard PNG signature.
        byte[] magic = new byte[8];
        try (InputStream in = new FileInputStream(new File(app().getCacheDir(), stream.getPath()))) {
            assertEquals(8, in.read(magic));
        }
        assertEquals("\u0089PNG\r\n\u001a\n", new String(magic, "ISO-8859-1"));
    }

    @Test
    public void muteActionTurnsTheEventsNotificationsOff() throws Exception {
        Event party = add(dao, "party", "Party", noon(5), NotificationType.ALL);
        // Alarms are scheduled first, so the test can see the mute cancel the single alarm of this
        // one event.
        SingleNotificationReceiver.Companion.loadEventsAndSchedule(app(), dao, false);
        app().sendBroadcast(new Intent(app(), NotificationReceiver.class));
        idle();
        assertEquals(1, eventAlarms());

        action(party, "Mute").actionIntent.send();
        idle();

        // Checks all three effects of mute: the stored type, the posted notification and the
        // scheduled alarm.
        assertEquals(NotificationType.NONE, dao.getEventById(party.getId()).blockingGet().getNotification());
        assertNull(shadowOf(manager()).getNotification(party.getId().hashCode()));
        assertEquals(0, eventAlarms());
    }
}
