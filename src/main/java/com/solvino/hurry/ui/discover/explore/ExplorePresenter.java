package com.solvino.hurry.ui.discover.explore;

import io.reactivex.Observable;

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
    public void stop() {
        // Stops discovery in the discoverer.
        discoverer.stop();
    }

    @Override
    public void attach(final DiscoverContract.DiscoverView view) {
        super.attach(view);
        this.loadEvents();
    }

    @Override
    public void loadEvents() {
        Observable<List<Discoverer.DiscoverEvent>> events = discoverer.getDiscoverEvents();
        RxExtensionsKt.subscribeOnIoObserveOnMain(events).subscribe(new Consumer<List<Discoverer.DiscoverEvent>>() {
            @Override
            public void accept(List<Discoverer.DiscoverEvent> t) {
                handleEvents(t);
            }

            public final void handleEvents(List<Discoverer.DiscoverEvent> it) {
                // The view may have been detached before the result arrived; then the events are
                // dropped without error.
                DiscoverContract.DiscoverView view = getView();
                if (view != null) {
                    view.showEvents(it);
                }
            }
        });
    }
}
