/*
 * Tests the per-event alarm path. loadEventsAndSchedule is called directly with the store, then
 * Robolectric's AlarmManager record is read and its single alarm is fired by hand. The
 * notification that alarm posts is found by the hash of the event's id and must carry exactly one
 * action.
 */
package com.solvino.hurry.background;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;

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

import java.util.Collections;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;

import static com.solvino.hurry.background.Events.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class SingleNotificationReceiverTest {
    private BaseEventDao dao;

    @Before
    public void setUp() throws Exception {
        dao = freshStore();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    @Test
    public void alarmAtTheEventsTimePostsIt() throws Exception {
        Event flight = add(dao, "flight", "Flight", noon(2), NotificationType.SOME);
        add(dao, "muted", "Muted", noon(3), NotificationType.NONE);

        // Only Flight gets an alarm; Muted, whose type is NONE, is left out, which is why exactly
        // one alarm is expected.
        SingleNotificationReceiver.Companion.loadEventsAndSchedule(app(), dao, false);
        idle();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        // The alarm fires at the event's own stored time, on the wall clock, and wakes the device.
        assertEquals(flight.getTime(), scheduled.get(0).triggerAtTime);
        assertEquals(AlarmManager.RTC_WAKEUP, scheduled.get(0).type);

        // The system fires the alarm.
        alarms.fireAlarm(scheduled.get(0));
        idle();

        assertEquals(Collections.singletonList("Flight is in 2 days"), titles("upcoming"));
        // Notification ids come from the event's string id: "flight".hashCode() finds this one.
        Notification posted = shadowOf(manager()).getNotification("flight".hashCode());
        assertEquals("share only, no mute", 1, posted.actions.length);
    }
}
