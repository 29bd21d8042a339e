/*
 * Runs the daily-alarm receiver end to end. Events with each notification type are seeded and a
 * broadcast is sent to NotificationReceiver. The test then reads the titles on the "upcoming"
 * channel, the next scheduled alarm and the number of channels. A second broadcast must post
 * nothing new, and a boot broadcast must set the alarm without posting anything.
 */
package com.solvino.hurry.background;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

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
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;

import io.reactivex.plugins.RxJavaPlugins;

import static com.solvino.hurry.background.Events.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class NotificationReceiverTest {
    private BaseEventDao dao;

    @Before
    public void setUp() throws Exception {
        dao = freshStore();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    private ShadowAlarmManager.ScheduledAlarm dailyAlarm() {
        // peekNextScheduledAlarm reads Robolectric's record of pending alarms, taking the one that
        // fires next.
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    private static boolean isTenOClock(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // True only when the time falls exactly at 10:00 local time and lies more than ten minutes
        // (600,000 ms) ahead, so an alarm set for now or in the past fails.
        return calendar.get(Calendar.HOUR_OF_DAY) == 10 && calendar.get(Calendar.MINUTE) == 0
                && time > System.currentTimeMillis() + 10 * 60 * 1000;
    }

    @Test
    public void dailyAlarmPostsDueEventsOnce() {
        add(dao, "party", "Party", noon(5), NotificationType.ALL);
        add(dao, "dentist", "Dentist", noon(5), NotificationType.NONE);
        add(dao, "trip", "Trip", noon(8), NotificationType.SOME);
        add(dao, "exam", "Exam", noon(6), NotificationType.SOME);
        Event wedding = add(dao, "wedding", "Wedding", noon(3), NotificationType.DAYS_BEFORE);
        add(dao, "concert", "Concert", noon(4), NotificationType.DAYS_BEFORE);
        add(dao, "pinned", "Pinned", noon(2), NotificationType.STICKY);
        add(dao, "born", "Born", noon(-100), NotificationType.SOME);
        add(dao, "moved", "Moved", noon(-99), NotificationType.ALL);
        // Wedding at noon(3) must appear on the channel, matching the 3 read here, while Concert
        // at noon(4), also DAYS_BEFORE, must not.
        assertEquals(3, wedding.getNotificationDaysBefore());

        // An explicit intent with no action reaches the receiver directly, unlike the boot
        // broadcast in the second test.
        app().sendBroadcast(new Intent(app(), NotificationReceiver.class));
        idle();

        // Of the nine seeded events, only these four titles are expected. Dentist (NONE), Exam
        // (SOME, 6 days), Concert, Pinned (STICKY) and Moved (ALL, 99 days ago) must post nothing
        // on this channel.
        assertEquals(new HashSet<>(Arrays.asList("Party is in 5 days", "Trip is in 8 days", "Wedding is in 3 days",
                "Born was 100 days ago")), new HashSet<>(titles("upcoming")));
        assertTrue(isTenOClock(dailyAlarm().triggerAtTime));
        assertEquals(2, shadowOf(manager()).getNotificationChannels().size());

        // Another alarm within the 20 hours posts nothing new.
        manager().cancelAll();
        app().sendBroadcast(new Intent(app(), NotificationReceiver.class));
        idle();
        // cancelAll cleared the first run's notifications, so an empty list here means the second
        // broadcast posted nothing.
        assertEquals(0, titles("upcoming").size());
    }

    @Test
    public void bootOnlyRearmsTheDailyAlarm() {
        add(dao, "party", "Party", noon(5), NotificationType.ALL);

        // The implicit boot intent is limited to this app's package so that only its own
        // registered receiver gets it.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app().getPackageName()));
        idle();

        assertTrue(isTenOClock(dailyAlarm().triggerAtTime));
        assertEquals(0, shadowOf(manager()).getAllNotifications().size());
    }
}
