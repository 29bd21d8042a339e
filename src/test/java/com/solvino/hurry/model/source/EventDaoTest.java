/*
 * Checks the event store that the data module builds from the application. Each test gets a store
 * in open(), inserts events through add, and reads them back through the one-shot queries and the
 * observed streams. Every event time is an offset from the single now taken per test, so upcoming
 * and past are judged against that instant.
 */
package com.solvino.hurry.model.source;

import com.solvino.hurry.model.DataModule;
import com.solvino.hurry.model.annotation.EventFactory;
import com.solvino.hurry.model.entity.Event;
import com.solvino.hurry.model.entity.RecurType;
import com.solvino.hurry.utils.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The event store the data module opens: writes, upcoming and past queries, soft delete. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class EventDaoTest {
    /**
     * One day in milliseconds, 86,400,000.
     */
    private static final long DAY = TimeUnit.DAYS.toMillis(1);
    private BaseEventDao dao;
    private long now;

    @Before
    public void open() {
        dao = new DataModule().provideDataSource(RuntimeEnvironment.getApplication());
        now = System.currentTimeMillis();
    }

    /**
     * Sets only the id, a name of "Event " plus the id, the time and the repeat rule, then inserts
     * the event and returns it so a test can change it and update it.
     */
    private Event add(String id, long time, RecurType recur) {
        Event event = new Event();
        event.setId(id);
        event.setName("Event " + id);
        event.setTime(time);
        event.setRecurType(recur);
        dao.insertEvent(event);
        return event;
    }

    private static List<String> ids(List<Event> events) {
        List<String> ids = new ArrayList<>();
        for (Event event : events) {
            ids.add(event.getId());
        }
        return ids;
    }

    @Test
    public void upcomingHoldsFutureAndRepeatingEventsAndPastHoldsTheRest() {
        add("past", now - 3 * DAY, RecurType.NONE);
        Event soon = add("soon", now + DAY, RecurType.NONE);
        add("later", now + 5 * DAY, RecurType.NONE);
        // This event is thirty days past but repeats weekly, so the test expects it among the
        // upcoming events and not the past ones.
        add("weekly", now - 30 * DAY, RecurType.WEEK);
        // No photo of its own: the stored column is NULL, and reads back as no Uri.
        soon.setPhotoUri(null);
        dao.updateEvent(soon);

        List<String> upcoming = ids(dao.getEventsAfter(now).blockingGet());
        assertEquals(3, upcoming.size());
        // Membership is checked without order; the observed stream must then give the same list in
        // the same order.
        assertTrue(upcoming.containsAll(java.util.Arrays.asList("soon", "later", "weekly")));
        assertEquals(java.util.Arrays.asList("past"), ids(dao.getEventsBefore(now).blockingGet()));
        assertEquals(upcoming, ids(dao.observeEventsFrom(now).blockingFirst()));

        Event read = dao.getEventById("soon").blockingGet();
        assertEquals("Event soon", read.getName());
        assertEquals(now + DAY, read.getTime());
        assertNull(read.getPhotoUri());
    }

    @Test
    public void softDeleteKeepsTheRowMarkedDeleted() {
        Event event = add("gone", now + DAY, RecurType.NONE);
        add("kept", now + 2 * DAY, RecurType.NONE);

        EventFactory.INSTANCE.markDeleted(dao, event);

        // After the soft delete, lookup by id yields null and both active queries leave the row
        // out.
        assertNull(dao.getEventById("gone").blockingGet());
        assertEquals(java.util.Arrays.asList("kept"), ids(dao.getEventsAfter(now).blockingGet()));
        assertEquals(java.util.Arrays.asList("kept"), ids(dao.observeActiveEvents().blockingFirst()));
        List<Event> rows = dao.observeAllEvents().blockingFirst();
        assertEquals(2, rows.size());
        // The full stream still holds both rows, and their order is not assumed.
        Event deleted = rows.get(0).getId().equals("gone") ? rows.get(0) : rows.get(1);
        assertTrue(deleted.getDeleted());
        // The soft delete also blanks the name to an empty string.
        assertEquals("", deleted.getName());
    }

    @Test(expected = RuntimeException.class)
    public void aSecondEventWithTheSameIdIsRefused() {
        add("twice", now + DAY, RecurType.NONE);
        add("twice", now + 2 * DAY, RecurType.NONE);
    }
}
