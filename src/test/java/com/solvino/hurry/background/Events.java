/*
 * Helpers shared by the receiver and extension tests: they get the event store through the app's
 * component, seed events at noon on chosen days, and read back what the notification manager
 * holds. freshStore must run first in each test, because it also routes RxJava's io scheduler to
 * the calling thread; each test undoes that by resetting RxJavaPlugins afterwards. idle drains the
 * main looper, so broadcasts and posted work have finished before titles reads the notifications.
 */
package com.solvino.hurry.background;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.solvino.hurry.model.entity.Event;
import com.solvino.hurry.model.entity.NotificationType;
import com.solvino.hurry.model.source.BaseEventDao;
import com.solvino.hurry.utils.App;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static org.robolectric.Shadows.shadowOf;

/** Test support: the app's own event store, reached through the app's DI component, and the posted notifications. */
public final class Events {
    private Events() {
    }

    /**
     * The store the receivers get injected; each test's application has a fresh component (see TestApp).
     * Background work runs in line.
     */
    public static BaseEventDao freshStore() throws Exception {
        // With trampoline in place of the io scheduler, work subscribed on Schedulers.io() runs on
        // the calling thread, so inserts and queries are done before the next line. The setting
        // stays global until RxJavaPlugins.reset is called.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // The receiver is built only as an injection target; the store is read back from its data
        // field after the component injects it.
        NotificationReceiver receiver = new NotificationReceiver();
        App.appComponentLazy.getValue().getComponent().build().inject(receiver);
        return receiver.data;
    }

    /**
     * Sets only the id, name, time and notification type, leaving every other field at Event's
     * defaults. Returns the inserted object so a test can edit it and call updateEvent.
     */
    public static Event add(BaseEventDao dao, String id, String name, long time, NotificationType type) {
        Event event = new Event();
        event.setId(id);
        event.setName(name);
        event.setTime(time);
        event.setNotification(type);
        dao.insertEvent(event);
        return event;
    }

    /** Noon, some calendar days from today. */
    public static long noon(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // The clock fields are fixed before the day offset is added, and DAY_OF_YEAR addition
        // rolls over months and years, so noon(-100) is noon exactly 100 calendar days back.
        calendar.add(Calendar.DAY_OF_YEAR, days);
        return calendar.getTimeInMillis();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static NotificationManager manager() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static void idle() {
        // Runs what is queued on the main looper, so broadcast receivers and posted callbacks
        // finish before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Titles of the posted notifications on one channel. */
    public static List<String> titles(String channel) {
        List<String> titles = new ArrayList<>();
        for (Notification notification : shadowOf(manager()).getAllNotifications()) {
            // Calling equals on the argument tolerates notifications with no channel id, but the
            // argument itself must be non-null.
            if (channel.equals(notification.getChannelId())) {
                // String.valueOf turns a missing title into the text "null" instead of throwing.
                titles.add(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
            }
        }
        return titles;
    }
}
