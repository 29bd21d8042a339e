/*
 * Robolectric tests that start the main activity from a launcher intent or with an event id, then
 * drive the countdown and history tabs, the expanded card's detail list, the option buttons and
 * their dialogs. Each test checks both the adapter's contents and what the DAO stored. setUp
 * pauses frames, runs RxJava io work on the calling thread, borrows the app's DAO from an injected
 * NotificationReceiver and marks the welcome and unlock screens as already shown. Tests insert
 * events, launch, then step the clock 16 ms at a time. An expanded row's detail cards are reached
 * through the nested RecyclerView inside the selected row.
 */
package com.solvino.hurry.ui.events;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.count.dowsan.R;
import com.solvino.hurry.background.NotificationReceiver;
import com.solvino.hurry.model.entity.Event;
import com.solvino.hurry.model.entity.NotificationType;
import com.solvino.hurry.model.entity.RecurType;
import com.solvino.hurry.model.source.BaseEventDao;
import com.solvino.hurry.ui.add.AddActivity;
import com.solvino.hurry.ui.events.viewholders.Event_ViewHolder;
import com.solvino.hurry.ui.events.viewholders.Notes_ViewHolder;
import com.solvino.hurry.ui.events.viewholders.Options_ViewHolder;
import com.solvino.hurry.ui.other.WelcomeActivity;
import com.solvino.hurry.utils.App;
import com.solvino.hurry.utils.ColorUtils;
import com.solvino.hurry.utils.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import kotlin.Pair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, started from its launcher intent: lists, tabs, expanded cards and the card actions. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class EventsScreenTest {
    /**
     * One day in milliseconds, used to predict the skipped date.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private Application app;
    private BaseEventDao dao;

    @Before
    public void setUp() {
        // The app's DAO is held in a field of the receiver, so the receiver is injected only to
        // reach it; it is the same DAO the screens use.
        app = RuntimeEnvironment.getApplication();
        // Frames (and so the screen's endless animations) run only as the test moves the clock on.
        ShadowChoreographer.setPaused(true);
        // Background work runs in line.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        NotificationReceiver receiver = new NotificationReceiver();
        App.appComponentLazy.getValue().getComponent().build().inject(receiver);
        dao = receiver.data;
        // Returning-user flags; the first-run and pro-prompt tests turn one of them back off.
        Prefs.INSTANCE.setFlag(app, Prefs.INSTANCE.getShownWelcome(), true);
        Prefs.INSTANCE.setFlag(app, Prefs.INSTANCE.getHasShownUnlock(), true);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    @Test
    public void countdownTabListsUpcomingEventsAndHistoryTabPastOnes() {
        add("soon001", "Trip", noon(5), RecurType.NONE);
        add("past001", "Party", noon(-5), RecurType.NONE);
        EventsActivity activity = launch(launcherIntent());
        EventsFragment fragment = fragment(activity);
        // Only the future event is in the countdown tab; the history tab at index 2 holds the past
        // one.
        assertEquals(Arrays.asList("soon001"), ids(fragment.getAdapter().getEvents()));

        activity.tabLayout.getTabAt(2).select();
        idle(3000);
        assertEquals(Arrays.asList("past001"), ids(fragment.getAdapter().getEvents()));

        // Switching back reloads the upcoming list.
        activity.tabLayout.getTabAt(0).select();
        idle(3000);
        assertEquals(Arrays.asList("soon001"), ids(fragment.getAdapter().getEvents()));
    }

    @Test
    public void tappingACardExpandsItsDetailCards() {
        add("first01", "Trip", noon(3), RecurType.NONE);
        Event concert = add("second1", "Concert", noon(6), RecurType.NONE);
        // The coordinates are set after insert, so updateEvent is needed to store them; they are
        // what add the map card counted below.
        concert.setLatitude(51.5);
        concert.setLongitude(-0.12);
        dao.updateEvent(concert);
        EventsFragment fragment = fragment(launch(launcherIntent()));
        RecyclerView list = fragment.getRecyclerView();

        ((Event_ViewHolder) list.findViewHolderForAdapterPosition(2)).container.performClick();
        idle(2000);

        assertEquals(2, fragment.getAdapter().getSelectedPosition());
        EventDetailsAdapter details = details(list, 2);
        assertEquals("second1", details.getEventItem().getId());
        // the event's own card, notes, options, its place on the map and the mini game
        assertEquals(5, details.getItemCount());
    }

    @Test
    public void skipMovesARepeatingEventToItsNextOccurrence() {
        // Started three days ago and repeating weekly; next is read before launch so it can be
        // compared after the skip.
        Event weekly = add("weekly1", "Yoga", noon(-3), RecurType.WEEK);
        long next = weekly.getNextTime();
        EventsFragment fragment = fragment(launch(launcherIntent()));

        // No row is tapped; options() uses whichever row the adapter reports as selected after
        // launch.
        Options_ViewHolder options = options(fragment);
        // For a repeating event this button is labelled Skip; in the delete test the same button
        // starts AddActivity instead.
        assertEquals(app.getString(R.string.skip), options.editLabel.getText().toString());
        options.edit.performClick();
        idle(1000);

        // The skip moves the next time on by one week, within a tolerance of one hour; the row is
        // then collapsed (selected position -1).
        assertEquals(next + 7 * DAY, stored("weekly1").getNextTime(), 60 * 60 * 1000);
        assertEquals(-1, fragment.getAdapter().getSelectedPosition());
    }

    @Test
    public void deleteAfterConfirmingRemovesTheEventFromTheList() {
        add("gone001", "Dentist", noon(2), RecurType.NONE);
        add("stay001", "Holiday", noon(9), RecurType.NONE);
        EventsFragment fragment = fragment(launch(launcherIntent()));

        // The edit intent is only recorded, so the main screen stays in front and its options card
        // can still be reached.
        options(fragment).edit.performClick();
        Intent edit = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(AddActivity.class.getName(), edit.getComponent().getClassName());
        idle(100);
        options(fragment).delete.performClick();
        // Delete asks for confirmation first; pressing the positive button confirms it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1000);

        assertEquals(Arrays.asList("stay001"), ids(fragment.getAdapter().getEvents()));
        // Passes whether the row was removed from the store or only marked as deleted.
        assertTrue(dao.getEventById("gone001").blockingGet() == null || stored("gone001").getDeleted());
    }

    @Test
    public void themeAndNotificationChoicesAreStored() {
        add("theme01", "Wedding", noon(20), RecurType.NONE);
        EventsFragment fragment = fragment(launch(launcherIntent()));
        Options_ViewHolder options = options(fragment);

        options.theme.performClick();
        idle(1000);
        assertTrue(fragment.isEditing());
        // Child 3 of the colour strip corresponds to default gradient 3, which is checked against
        // the stored colours further down.
        fragment.pickerBar.colorLayout.getChildAt(3).performClick();
        fragment.getView().findViewById(R.id.textColorContainer).performClick();
        // back closes the theme panel first
        fragment.getActivity().onBackPressed();
        idle(1000);
        assertFalse(fragment.getActivity().isFinishing());
        // The notes are set straight on the card's field; the later stored() check shows they are
        // saved without any separate save step.
        notes(fragment).notes.setText("Bring a gift");

        options(fragment).notification.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = dialog.getListView();
        // List item 1 maps to NotificationType.ALL.
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        idle(500);

        Event stored = stored("theme01");
        Pair<Integer, Integer> gradient = ColorUtils.INSTANCE.getDefaultGradients()[3];
        assertEquals(gradient.getFirst(), stored.getStartColor());
        assertEquals(gradient.getSecond(), stored.getEndColor());
        assertEquals(Integer.valueOf(0xCC000000), stored.getTextColor());
        assertEquals(NotificationType.ALL, stored.getNotification());
        assertEquals("Bring a gift", stored.getNotes());
        assertFalse(fragment.isEditing());
    }

    @Test
    public void openingTheThemePanelOfAnotherEventLeavesTheOpacityOfTheFirstAlone() {
        Event first = add("first01", "Trip", noon(3), RecurType.NONE);
        // Each event is given a different opacity, so a panel that wrote one event's value into
        // the other would be caught below.
        first.setOpacity(30);
        dao.updateEvent(first);
        Event second = add("second1", "Concert", noon(6), RecurType.NONE);
        second.setOpacity(80);
        dao.updateEvent(second);
        EventsFragment fragment = fragment(launch(launcherIntent()));

        options(fragment).theme.performClick();
        idle(1000);
        fragment.getActivity().onBackPressed();
        idle(1000);
        ((Event_ViewHolder) fragment.getRecyclerView().findViewHolderForAdapterPosition(2)).container.performClick();
        idle(2000);
        options(fragment).theme.performClick();
        idle(1000);

        // The bar shows the second event's value, and each event keeps its own opacity.
        assertEquals(80, fragment.opacityBar.getProgress());
        for (Event event : fragment.getAdapter().getEvents()) {
            assertEquals(event.getId(), "first01".equals(event.getId()) ? 30 : 80, event.getImageOpacity());
        }
    }

    @Test
    public void daysBeforeNotificationTakesANumberAndRefusesOtherText() {
        add("days001", "Exam", noon(30), RecurType.NONE);
        EventsFragment fragment = fragment(launch(launcherIntent()));

        options(fragment).notification.performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 3 opens a second dialog whose view is a bare EditText.
        choices.performItemClick(choices.getChildAt(3), 3, 3);
        AlertDialog days = (AlertDialog) ShadowDialog.getLatestDialog();
        android.widget.EditText input = (android.widget.EditText) shadowOf(days).getView();
        input.setText("ten");
        days.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(500);
        // Non-numeric text shows the failure toast. The days-before type is stored anyway, with
        // the day count left at 3.
        assertEquals(app.getString(R.string.sorry_that_didnt_work), ShadowToast.getTextOfLatestToast());
        assertEquals(NotificationType.DAYS_BEFORE, stored("days001").getNotification());
        assertEquals(3, stored("days001").getNotificationDaysBefore());

        options(fragment).notification.performClick();
        choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getChildAt(3), 3, 3);
        days = (AlertDialog) ShadowDialog.getLatestDialog();
        ((android.widget.EditText) shadowOf(days).getView()).setText("10");
        days.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(500);
        // A numeric entry is stored as given.
        assertEquals(10, stored("days001").getNotificationDaysBefore());
    }

    @Test
    public void firstRunOpensTheWelcomeScreenOnce() {
        Prefs.INSTANCE.setFlag(app, Prefs.INSTANCE.getShownWelcome(), false);
        ActivityController<EventsActivity> first = Robolectric.buildActivity(EventsActivity.class, launcherIntent()).setup();
        idle(3000);
        Intent started = shadowOf(first.get()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(WelcomeActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class, started).setup();
        idle(2000);
        // The welcome button closes that screen. Both controllers are torn down so the second
        // launch starts cleanly.
        welcome.get().button.performClick();
        assertTrue(welcome.get().isFinishing());
        welcome.pause().stop().destroy();
        first.pause().stop().destroy();

        EventsActivity second = launch(launcherIntent());
        // No activity started on the second launch means the first run recorded that the welcome
        // screen was shown.
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void unpaidUsersSeeTheProPromptAndTheStoreAnswersUnpaid() throws Exception {
        Prefs.INSTANCE.setFlag(app, Prefs.INSTANCE.getHasShownUnlock(), false);
        // Removing the trampoline hook lets the purchase check run on real threads. The loop
        // sleeps 100 ms and idles up to 1200 times, waiting for the prompt.
        RxJavaPlugins.reset();
        add("pro0001", "Gig", noon(4), RecurType.NONE);
        add("pro0002", "Flight", noon(8), RecurType.NONE);
        EventsFragment fragment = fragment(launch(launcherIntent()));
        for (int i = 0; i < 1200 && fragment.unlockContainer.getVisibility() != android.view.View.VISIBLE; i++) {
            Thread.sleep(100);
            idle(16);
        }
        idle(1000);
        assertEquals(android.view.View.VISIBLE, fragment.unlockContainer.getVisibility());

        fragment.unlockButton.performClick();
        idle(1000);
        // In the test environment the store reports no purchase: a failure toast, the purchased
        // flag stays off and the prompt is hidden.
        assertEquals(app.getString(R.string.sorry_that_didnt_work), ShadowToast.getTextOfLatestToast());
        assertFalse(Prefs.INSTANCE.isEnabled(app, Prefs.INSTANCE.getPurchased()));
        assertEquals(android.view.View.GONE, fragment.unlockContainer.getVisibility());
    }

    @Test
    public void anIntentWithAnEventIdOpensThatEvent() {
        add("aaaa001", "One", noon(1), RecurType.NONE);
        add("bbbb001", "Two", noon(2), RecurType.NONE);
        add("cccc001", "Three", noon(3), RecurType.NONE);
        Intent intent = new Intent(app, EventsActivity.class).putExtra("id", "cccc001");
        EventsFragment fragment = fragment(launch(intent));
        // The id extra selects and expands the third event at adapter position 3.
        assertEquals(3, fragment.getAdapter().getSelectedPosition());
        assertEquals("cccc001", details(fragment.getRecyclerView(), 3).getEventItem().getId());
    }

    private Event add(String id, String name, long time, RecurType repeat) {
        Event event = new Event();
        event.setId(id);
        event.setName(name);
        event.setTime(time);
        event.setRecurType(repeat);
        // The same object is returned after insert; setters called on it later need updateEvent to
        // reach the store.
        dao.insertEvent(event);
        return event;
    }

    private Event stored(String id) {
        return dao.getEventById(id).blockingGet();
    }

    /**
     * Noon local time, days from today; a negative value gives a date in the past.
     */
    private static long noon(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, days);
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, EventsActivity.class);
    }

    private EventsActivity launch(Intent intent) {
        EventsActivity activity = Robolectric.buildActivity(EventsActivity.class, intent).setup().get();
        idle(3000);
        return activity;
    }

    /** Moves the clock on frame by frame, so that animations and the work they start run as on a device. */
    private static void idle(long millis) {
        // Steps 16 ms at a time until at least millis has passed, rounding up to whole frames:
        // idle(500) runs 32 steps, 512 ms in all.
        for (long passed = 0; passed < millis; passed += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private static EventsFragment fragment(EventsActivity activity) {
        return (EventsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    private static EventDetailsAdapter details(RecyclerView list, int position) {
        // Each main row holds a nested RecyclerView of detail cards.
        RecyclerView nested = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.eventRecyclerView);
        return (EventDetailsAdapter) nested.getAdapter();
    }

    /** The options card of the expanded row, brought into view in the row's horizontal list. */
    private static Options_ViewHolder options(EventsFragment fragment) {
        // Card 2 of the expanded row is its options card and card 1 its notes card.
        return (Options_ViewHolder) card(fragment, 2);
    }

    private static Notes_ViewHolder notes(EventsFragment fragment) {
        return (Notes_ViewHolder) card(fragment, 1);
    }

    private static RecyclerView.ViewHolder card(EventsFragment fragment, int position) {
        RecyclerView list = fragment.getRecyclerView();
        RecyclerView nested = list.findViewHolderForAdapterPosition(fragment.getAdapter().getSelectedPosition())
                .itemView.findViewById(R.id.eventRecyclerView);
        // findViewHolderForAdapterPosition returns null for items that are not laid out, so the
        // card is scrolled into view and idled first.
        nested.scrollToPosition(position);
        idle(500);
        return nested.findViewHolderForAdapterPosition(position);
    }

    private static List<String> ids(List<Event> events) {
        List<String> ids = new ArrayList<>();
        for (Event event : events) {
            ids.add(event.getId());
        }
        return ids;
    }
}
