/*
 * Test support for the add screen: it builds AddActivity through Robolectric, either empty or with
 * an event as edit arguments, and offers user-like actions on it. Every action that posts work
 * idles the main looper afterwards, so any dialog, result or save has happened before the caller
 * asserts. The static helpers for time, idling and reading the store are shared by the test
 * classes in this package.
 */
package com.solvino.hurry.ui.add;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.count.dowsan.R;
import com.solvino.hurry.model.entity.Event;
import com.solvino.hurry.model.source.BaseEventDao;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Test support: drives the add screen the way a user does, started as the list's add button and a card's edit start it. */
final class AddScreen {
    /**
     * Kept visible to tests, which use it for finishing checks, view lookups and permission
     * results.
     */
    final AddActivity activity;

    private AddScreen(Intent intent) {
        // setup() runs the activity through create, start and resume; idling afterwards flushes
        // the work posted while the screen starts.
        activity = Robolectric.buildActivity(AddActivity.class, intent).setup().get();
        idle();
    }

    static AddScreen openNew() {
        return new AddScreen(new Intent(RuntimeEnvironment.getApplication(), AddActivity.class));
    }

    /**
     * The event travels as the fragment's arguments, put into the activity intent as extras.
     */
    static AddScreen openEdit(Event event) {
        return new AddScreen(new Intent(RuntimeEnvironment.getApplication(), AddActivity.class)
                .putExtras(AddFragment.Args.createArguments(event)));
    }

    static void idle() {
        // Runs every task that is due now on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        // Moves the main looper clock forward by the given time and runs the delayed tasks that
        // fall due, which plain idle() would leave waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Noon, some days from today. */
    static Calendar inDays(int days) {
        // Clears the time of day to 12:00:00.000 before adding days, so two calls for the same day
        // give equal millis. Adding to DAY_OF_YEAR rolls over month and year ends: for example,
        // inDays(30) from a date late in a month lands in a later month.
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, 12);
        at.set(Calendar.MINUTE, 0);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        at.add(Calendar.DAY_OF_YEAR, days);
        return at;
    }

    static List<Event> listed(BaseEventDao dao) {
        // Only events after this moment are returned, so tests save future times to see their
        // events listed.
        return dao.getEventsAfter(System.currentTimeMillis()).blockingGet();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly, without key events.
     */
    void type(String name) {
        ((TextView) activity.findViewById(R.id.name)).setText(name);
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    void menu(int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** The when link: the date dialog, then the time dialog. */
    void pickTime(Calendar at) {
        // The date dialog opens first, and the time dialog appears only once the date is
        // confirmed, so each one is idled before the next is read.
        click(R.id.whenLink);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Hour and minute are all the time dialog takes; inDays gives 12:00 with zero seconds, so
        // the picked time equals the calendar's millis.
        time.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The screen this one started for a result. */
    ShadowActivity.IntentForResult started() {
        // Takes the next start-for-result from the recorded queue, so each call consumes one
        // start; the tests expect null when none is waiting.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Hands a result back, as the system does when the started screen finishes. */
    void result(ShadowActivity.IntentForResult started, int code, Intent data) {
        // The result is matched to the request by the intent that started it, and idling then runs
        // the screen's handling of it.
        shadowOf(activity).receiveResult(started.intent, code, data);
        idle();
    }
}
