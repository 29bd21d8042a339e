package com.solvino.hurry.background;

import android.app.AlarmManager;
import android.app.Notification;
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

import io.reactivex.plugins.RxJavaPlugins;

import static com.solvino.hurry.background.Events.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ActionReceiverTest {
    private BaseEventDao dao;

    @Before
    public void setUp() throws Exception {
        dao = freshStore();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    private int eventAlarms() {
        int count = 0;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(SingleNotificationReceiver.class.getName())) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void muteActionTurnsTheEventsNotificationsOff() throws Exception {
        Event party = add(dao, "party", "Party", noon(5), NotificationType.ALL);
        SingleNotificationReceiver.Companion.loadEventsAndSchedule(app(), dao, false);
        app().sendBroadcast(new Intent(app(), NotificationReceiver.class));
        idle();
        assertEquals(1, eventAlarms());

        Notification posted = shadowOf(manager()).getNotification(party.getId().hashCode());
        Notification.Action mute = null;
        for (Notification.Action action : posted.actions) {
            if ("Mute".contentEquals(action.title)) mute = action;
        }
        assertNotNull(mute);
        mute.actionIntent.send();
        idle();

        assertEquals(NotificationType.NONE, dao.getEventById(party.getId()).blockingGet().getNotification());
        assertNull(shadowOf(manager()).getNotification(party.getId().hashCode()));
        assertEquals(0, eventAlarms());
    }
}
