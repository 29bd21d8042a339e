/*
 * Drives the events screen. When a view attaches, it shows a one-time welcome, subscribes to event
 * discovery, and refreshes scheduled notifications, widgets and the sticky notification. Edits and
 * deletions write to dataSource first and then repeat the widget and notification refreshes.
 * loadEvents picks upcoming or past events from the view's history mode, sorts them, and hands
 * them to the view when they arrive. Every method that reaches the view goes through getView() and
 * does nothing on a detached view, so results that arrive late are dropped instead of failing.
 */
package com.solvino.hurry.ui.events;

import android.app.NotificationManager;
import android.content.Context;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Maybe;

import com.solvino.hurry.background.NotificationReceiver;
import com.solvino.hurry.background.SingleNotificationReceiver;
import com.solvino.hurry.background.StickyNotificationReceiver;
import com.solvino.hurry.model.annotation.Discoverer;
import com.solvino.hurry.model.annotation.EventFactory;
import com.solvino.hurry.model.annotation.RxExtensionsKt;
import com.solvino.hurry.model.entity.Event;
import com.solvino.hurry.model.source.BaseEventDao;
import com.solvino.hurry.utils.App;
import com.solvino.hurry.utils.Prefs;
import com.solvino.hurry.widgets.WidgetRegistry;
import com.solvino.hurry.widgets.WidgetUpdateReceiver;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/**
 * Presenter for the events view.
 */

public final class EventsPresenter extends EventsFragmentContract.EventsFragmentPresenter {

    private final Context context;

    private final BaseEventDao dataSource;

    private final Discoverer discoverer;

    private final NotificationManager notificationManager;

    /**
     * Each argument is checked before any field is set, and the constructor throws if one is null.
     */
    public EventsPresenter(
            Context context,
            BaseEventDao dataSource,
            Discoverer discoverer,
            NotificationManager notificationManager
    ) {
        super();
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(dataSource, "data");
        Intrinsics.checkParameterIsNotNull(discoverer, "discoverer");
        Intrinsics.checkParameterIsNotNull(notificationManager, "notificationManager");
        this.context = context;
        this.dataSource = dataSource;
        this.discoverer = discoverer;
        this.notificationManager = notificationManager;
    }

    /**
     * Setup for the view.
     */
    @Override
    public void setView(EventsFragmentContract.EventsFragmentView view) {
        Intrinsics.checkParameterIsNotNull(view, "view");

        super.setView(view);

        // The flag is set to true right after the welcome is shown, so later calls to setView skip
        // the welcome as long as the preference keeps that value.
        if (!Prefs.INSTANCE.isEnabled(
                this.context, Prefs.INSTANCE.getShownWelcome()
        )) {
            view.showWelcome();
            Prefs.INSTANCE.setFlag(this.context, Prefs.INSTANCE.getShownWelcome(), true);
        }

        // Subscribe to the discoverer, ignoring what it emits
        Disposable subscription = RxExtensionsKt.threadMeUp(discoverer.getDiscoverEvents())
                .subscribe(NoOpConsumer.INSTANCE);
        Intrinsics.checkExpressionValueIsNotNull(
                subscription,
                "discoverer.getDiscoverEv…threadMeUp().subscribe {}"
        );
        // The subscription is registered through addDisposable, the presenter's collection of
        // subscriptions, instead of being held in a field here.
        addDisposable(subscription);

        NotificationReceiver.Companion.getLastNotificationTime(this.context);
        // Each attach reschedules single-event notifications, refreshes widgets and refreshes the
        // sticky notification from dataSource, so they match the stored events whenever the screen
        // opens.
        SingleNotificationReceiver.Companion.loadEventsAndSchedule(
                this.context,
                this.dataSource, false
        );
        WidgetUpdateReceiver.Companion.refreshWidgets(this.context, this.dataSource, true);
        NotificationReceiver.Companion.isNotificationDue(this.context);
        // This is the only place the presenter uses notificationManager.
        StickyNotificationReceiver.Companion
                .refresh(this.context, this.dataSource, this.notificationManager);
    }

    /**
     * Called when an event is deleted.
     */
    @Override
    public void deleteEvent(Event event) {
        Intrinsics.checkParameterIsNotNull(event, "event");

        // The event is deleted first, so the widgets and notifications refreshed next read data
        // without it. The list is then reloaded through loadEvents.
        EventFactory.INSTANCE.markDeleted(this.dataSource, event);
        WidgetRegistry.updateAllWidgets(this.context);
        NotificationReceiver.Companion.isNotificationDue(this.context);
        StickyNotificationReceiver.Companion.show(this.context);
        loadEvents();
    }

    /**
     * Called when an event is edited.
     */
    @Override
    public void editEvent(Event event) {
        Intrinsics.checkParameterIsNotNull(event, "event");

        // The update is written before the refreshes so that they read the edited event. Unlike
        // deleteEvent, the list is not reloaded here, but single-event notifications are
        // rescheduled because they are built from the stored events.
        this.dataSource.updateEvent(event);
        WidgetRegistry.updateAllWidgets(this.context);
        NotificationReceiver.Companion.isNotificationDue(this.context);
        StickyNotificationReceiver.Companion.show(this.context);
        SingleNotificationReceiver.Companion.loadEventsAndSchedule(
                this.context, this.dataSource, false
        );
    }

    /**
     * Loads past events when the view is in history mode, upcoming events otherwise, and shows them.
     */
    @Override
    public void loadEvents() {
        // Without a view there is nowhere to show results, so no query is started.
        if (getView() == null) {
            return;
        }

        // Outside history mode the view gets events after now, soonest first. In history mode it gets
        // events before now, most recent first.
        if (!getView().isHistoryMode()) {

            Maybe events = dataSource.getEventsAfter(System.currentTimeMillis());
            events = RxExtensionsKt.sortByNextTimeAsc(events);

            RxExtensionsKt.threadMeUp(events)
                    .subscribe(new Consumer() {

                        @Override
                        public void accept(Object value) {
                            // The raw Consumer receives an Object, and this cast is what lets
                            // onEventsLoaded take the typed list.
                            onEventsLoaded((List) value);
                        }

                        public final void onEventsLoaded(
                                List<Event> result
                        ) {
                            // The view is read again on delivery because it may have detached
                            // while the query ran; results for a detached view are dropped.
                            Intrinsics.checkParameterIsNotNull(result, "result");
                            EventsFragmentContract.EventsFragmentView view = getView();
                            if (view != null) {
                                view.showEvents(result);
                            }

                        }
                    });
        } else {
            // This mirrors the branch above, using the before-now query and a descending sort, and
            // delivers through the same null-checked showEvents path.
            Maybe events = dataSource.getEventsBefore(System.currentTimeMillis());
            events = RxExtensionsKt.sortByNextTimeDesc(events);
            RxExtensionsKt.threadMeUp(events)
                    .subscribe(new Consumer() {

                        @Override
                        public void accept(Object value) {
                            onEventsLoaded((List) value);
                        }

                        public final void onEventsLoaded(
                                List<Event> result
                        ) {
                            Intrinsics.checkParameterIsNotNull(result, "result");
                            EventsFragmentContract.EventsFragmentView view = getView();
                            if (view != null) {
                                view.showEvents(result);
                            }

                        }
                    });
        }
    }

    @Override
    public void addEvent() {
        // This only opens the add screen and starts no query.
        EventsFragmentContract.EventsFragmentView view = this.getView();
        // Does nothing when the view has detached.
        if (view != null) {
            view.openAddEvent();
        }

    }

    /**
     * A stateless consumer for the discovery stream. Its only work is the non-null check on each
     * emitted list, which throws on a null list.
     */
    static final class NoOpConsumer<T> implements Consumer<List<? extends Discoverer.Event2>> {

        /**
         * One shared instance is enough because the consumer holds no state.
         */
        public static final NoOpConsumer INSTANCE = new NoOpConsumer();

        @Override
        public void accept(List<? extends Discoverer.Event2> o) {
            consume(o);
        }

        public final void consume(List it) {
            Intrinsics.checkParameterIsNotNull(it, "it");
        }
    }
}
