/*
 * Pins down Event.getNextTime for each RecurType. Given a reference instant, it must return the
 * first occurrence strictly after it, stepping from the stored time by weeks, months, a custom
 * number of days, or an annual nth-weekday rule. A non-repeating event keeps its stored time. All
 * instants are built at 10:30 local time, so only the date differs between them.
 */
package com.solvino.hurry.model.entity;

import com.solvino.hurry.utils.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The next occurrence of an event under each kind of repeat rule. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class EventNextTimeTest {

    private static long at(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear zeroes seconds and milliseconds, so two calls with the same date give equal longs
        // and assertEquals can compare exact milliseconds. month is a zero-based Calendar
        // constant.
        calendar.clear();
        calendar.set(year, month, day, 10, 30);
        return calendar.getTimeInMillis();
    }

    private static Event repeating(long time, RecurType type) {
        Event event = new Event();
        event.setTime(time);
        event.setRecurType(type);
        return event;
    }

    @Test
    public void weeklyStepsWholeWeeksFromTheStoredTime() {
        Event event = repeating(at(2020, Calendar.JANUARY, 1), RecurType.WEEK);
        // Jan 1 plus whole weeks gives Jan 8, 15 and 22; Jan 22 is the first of these after Jan
        // 20.
        assertEquals(at(2020, Calendar.JANUARY, 22), event.getNextTime(at(2020, Calendar.JANUARY, 20)));
        // Exactly on an occurrence counts as gone: the next one is a week later.
        assertEquals(at(2020, Calendar.JANUARY, 29), event.getNextTime(at(2020, Calendar.JANUARY, 22)));
    }

    @Test
    public void monthlyKeepsTheDayOfTheMonth() {
        Event event = repeating(at(2020, Calendar.JANUARY, 15), RecurType.MONTH);
        // Jan 15 steps to Feb 15 and Mar 15, both on or before Mar 20, so the answer is Apr 15.
        assertEquals(at(2020, Calendar.APRIL, 15), event.getNextTime(at(2020, Calendar.MARCH, 20)));
    }

    @Test
    public void customRepeatsEveryGivenNumberOfDays() {
        Event event = repeating(at(2020, Calendar.JANUARY, 1), RecurType.CUSTOM);
        event.setCustomRecurDays(10);
        // Jan 1 plus 10-day steps gives Jan 11, 21 and 31; Jan 31 is the first after Jan 25.
        assertEquals(at(2020, Calendar.JANUARY, 31), event.getNextTime(at(2020, Calendar.JANUARY, 25)));
    }

    @Test
    public void annualFindsTheNthWeekdayOfTheMonth() {
        // Second Monday of October: 14 Oct 2019, then 12 Oct 2020.
        Event event = repeating(at(2019, Calendar.OCTOBER, 14), RecurType.ANNUAL);
        event.setRecurAnnualType(RecurAnnualType.SECOND);
        event.setRecurAnnualWeekday(RecurAnnualWeekday.MONDAY);
        event.setRecurAnnualMonth(RecurAnnualMonth.OCT);
        // The stored date is in 2019; the rule alone decides the 2020 date.
        assertEquals(at(2020, Calendar.OCTOBER, 12), event.getNextTime(at(2020, Calendar.JANUARY, 1)));
    }

    @Test
    public void annualLastWeekdayOfEveryMonth() {
        // Last Friday of each month: after 1 Feb 2020 comes 28 Feb 2020.
        Event event = repeating(at(2020, Calendar.JANUARY, 31), RecurType.ANNUAL);
        event.setRecurAnnualType(RecurAnnualType.LAST);
        event.setRecurAnnualWeekday(RecurAnnualWeekday.FRIDAY);
        event.setRecurAnnualMonth(RecurAnnualMonth.EVERY);
        assertEquals(at(2020, Calendar.FEBRUARY, 28), event.getNextTime(at(2020, Calendar.FEBRUARY, 1)));
    }

    @Test
    public void aOneOffEventHasNoNextOccurrence() {
        long time = at(2020, Calendar.JANUARY, 1);
        Event event = repeating(time, RecurType.NONE);
        // NONE returns the stored time even when the reference is a year later.
        assertEquals(time, event.getNextTime(at(2021, Calendar.JANUARY, 1)));
        // The 2020 stored time lies before now, so the event counts as past.
        assertTrue(event.isPast());
        assertFalse(event.hasRepeat());
        // YEAR, by contrast, moves beyond the stored time.
        assertTrue(repeating(time, RecurType.YEAR).getNextTime(at(2021, Calendar.JANUARY, 1)) > time);
    }
}
