/*
 * Loads discoverable events from the Discoverer and hands them to the attached view. Attaching a
 * view with setView immediately starts loadEvents. loadEvents subscribes to the discoverer's Maybe
 * through the project's Rx helper and forwards a successful list to showEvents.
 */
package com.solvino.hurry.ui.discover.explore;

import io.reactivex.Maybe;

import io.reactivex.functions.Consumer;

import com.solvino.hurry.model.annotation.Discoverer;

import com.solvino.hurry.model.annotation.RxExtensionsKt;

import com.solvino.hurry.model.source.BaseEventDao;

import java.util.List;

public final class ExplorePresenter extends DiscoverContract.DiscoverPresenter{

    private final BaseEventDao dataSource;
    private final Discoverer discoverer;

    public ExplorePresenter(BaseEventDao data, Discoverer discoverer) {
        super();
        this.dataSource = data;
        this.discoverer = discoverer;
    }

    @Override
    public void clearCache() {
        // Drops the events the discoverer keeps, so the next load fetches them again.
        discoverer.clearCache();
    }

    @Override
    public void setView(final DiscoverContract.DiscoverView view) {
        super.setView(view);
        // Loading starts as soon as a view attaches, so every setView call triggers another fetch.
        this.loadEvents();
    }

    @Override
    public void loadEvents() {
        Maybe<List<Discoverer.Event2>> events = discoverer.getDiscoverEvents();
        // If the Maybe completes empty, neither consumer runs and the view keeps what it already
        // shows.
        RxExtensionsKt.subscribeOnIoObserveOnMain(events).subscribe(new Consumer<List<Discoverer.Event2>>() {
            @Override
            public void accept(List<Discoverer.Event2> t) {
                handleEvents(t);
            }

            public final void handleEvents(List<Discoverer.Event2> it) {
                // getView may return null here; the list is then discarded rather than shown.
                DiscoverContract.DiscoverView view = getView();
                if (view != null) {
                    view.showEvents(it);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable error) {
                // A failed discovery shows nothing new instead of crashing the app.
                error.printStackTrace();
            }
        });
    }
}
