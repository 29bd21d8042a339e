/*
 * Holds an optional Activity and supplies the objects the factories in this package ask for:
 * presenters for the events, add, photo, calendar, discover-explore and discover-list screens,
 * plus a main-thread Handler, a LayoutInflater, a sync DataSource and an AnimationTicker. Every
 * method constructs a new instance on each call, except getActivity, which returns the stored
 * activity, and getLayoutInflater, which delegates to LayoutInflater.from. getActivity needs the
 * one-argument constructor with a non-null activity.
 */
package com.solvino.hurry.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;

import com.solvino.hurry.model.annotation.Discoverer;
import com.solvino.hurry.model.annotation.EventImageLoader;
import com.solvino.hurry.model.source.BaseEventDao;
import com.solvino.hurry.model.sync.DataSource;
import com.solvino.hurry.model.sync.DriveDataSource;
import com.solvino.hurry.ui.add.AddContract;
import com.solvino.hurry.ui.add.AddPresenter;
import com.solvino.hurry.ui.calendar.CalendarPresenter;
import com.solvino.hurry.ui.discover.explore.DiscoverContract;
import com.solvino.hurry.ui.discover.explore.ExplorePresenter;
import com.solvino.hurry.ui.discover.list.DiscoverListContract;
import com.solvino.hurry.ui.events.CalendarEventsContract;
import com.solvino.hurry.ui.events.EventsFragmentContract;
import com.solvino.hurry.ui.events.EventsPresenter;
import com.solvino.hurry.ui.photo.PhotoContract;
import com.solvino.hurry.ui.photo.PhotoPresenter;
import com.solvino.hurry.utils.AnimationTicker;

import kotlin.KotlinNullPointerException;

public final class UiModule {

    /**
     * Null when built with the no-argument constructor; no method replaces it after construction.
     */
    private final Activity activity;

    public UiModule(final Activity activity) {
        this.activity = activity;
    }

    // Used where no activity is available (services, receivers, widgets)
    public UiModule() {
        this(null);
    }

    /**
     * Each presenter method passes its arguments straight into the concrete presenter's
     * constructor in the same order, without reading the stored activity.
     */
    public EventsFragmentContract.EventsFragmentPresenter createEventsPresenter(Context context,
                                                                                BaseEventDao data,
                                                                                Discoverer discoverer,
                                                                                NotificationManager notificationManager) {
        return new EventsPresenter(context, data, discoverer, notificationManager);
    }

    public AddContract.Presenter createAddPresenter(BaseEventDao data) {
        return new AddPresenter(data);
    }

    public PhotoContract.Presenter createPhotoPresenter(BaseEventDao data,
                                                        EventImageLoader imagery) {
        return new PhotoPresenter(data, imagery);
    }

    public CalendarEventsContract.CalendarEventsPresenter createCalendarPresenter(BaseEventDao data,
                                                                                  Discoverer discoverer) {
        return new CalendarPresenter(data, discoverer);
    }

    public DiscoverContract.DiscoverPresenter createExplorePresenter(BaseEventDao data,
                                                                     Discoverer discoverer) {
        return new ExplorePresenter(data, discoverer);
    }

    public DiscoverListContract.DiscoverListPresenter createListPresenter(BaseEventDao data) {
        return new com.solvino.hurry.ui.discover.list.ExploreListPresenter(data);
    }

    public Handler provideHandler() {
        // Passing the main Looper explicitly ties the Handler to the main thread, whichever thread
        // calls this method.
        return new Handler(Looper.getMainLooper());
    }

    // Only valid when the module was created with an activity
    public Activity getActivity() {
        // Throws KotlinNullPointerException rather than returning null, so ActivityFactory's
        // checkNotNull never sees a null from here.
        if (activity == null) {
            throw new KotlinNullPointerException();
        }
        return activity;
    }

    public LayoutInflater getLayoutInflater() {
        // Reads the field directly, not through getActivity, so the null check above is not
        // applied to this call.
        return LayoutInflater.from(activity);
    }

    public DataSource getDataSource() {
        // Builds a new DriveDataSource on each call; callers who want one shared instance must
        // keep it themselves.
        return new DriveDataSource();
    }

    public AnimationTicker getAnimationTicker() {
        return new AnimationTicker();
    }
}
