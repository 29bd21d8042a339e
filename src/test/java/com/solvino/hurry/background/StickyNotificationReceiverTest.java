/*
 * Tests the ongoing notification on the "sticky" channel, posted under id -1. show is called after
 * each change to the store, and the title is read again. Editing the name and time shows up on the
 * next call, and switching the type away from STICKY removes the notification. A second test
 * checks an event one day in the past.
 */
package com.solvino.hurry.background;

import android.app.Notification;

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

import java.util.Collections;

import io.reactivex.plugins.RxJavaPlugins;

import static com.solvino.hurry.background.Events.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class StickyNotificationReceiverTest {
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
    public void stickyEventKeepsAnOngoingNotificationThatFollowsEdits() {
        Event holiday = add(dao, "holiday", "Holiday", noon(10), NotificationType.STICKY);
        // Party, typed ALL, is there to show that only the STICKY event reaches the sticky
        // channel.
        add(dao, "party", "Party", noon(5), NotificationType.ALL);

        StickyNotificationReceiver.Companion.show(app());
        idle();

        Notification sticky = shadowOf(manager()).getNotification(-1);
        // The ongoing flag bit must be set.
        assertTrue((sticky.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(Collections.singletonList("Holiday is in 10 days"), titles("sticky"));

        holiday.setName("Summer holiday");
        holiday.setTime(noon(9));
        dao.updateEvent(holiday);
        // After each update the test calls show again instead of relying on the store change
        // alone.
        StickyNotificationReceiver.Companion.show(app());
        idle();
        assertEquals(Collections.singletonList("Summer holiday is in 9 days"), titles("sticky"));

        holiday.setNotification(NotificationType.SOME);
        dao.updateEvent(holiday);
        StickyNotificationReceiver.Companion.show(app());
        idle();
        // With the type now SOME, show leaves nothing under id -1.
        assertNull(shadowOf(manager()).getNotification(-1));
    }

    @Test
    public void aStickyEventOfYesterdayIsTitledAsPastNotAsTomorrow() {
        add(dao, "trip", "Trip", noon(-1), NotificationType.STICKY);

        StickyNotificationReceiver.Companion.show(app());
        idle();
        // noon(-1) is one calendar day back, and the title must use the past form "was 1 days
        // ago".
        assertEquals(Collections.singletonList("Trip was 1 days ago"), titles("sticky"));
    }
}
