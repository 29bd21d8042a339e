/*
 * Turns a discovered event into a stored Event. saveEvent copies the name, time and type and takes
 * an id from EventFactory using the data source. It stamps the current time as the added time and
 * inserts the result.
 */
package com.solvino.hurry.ui.discover.list;

import android.net.Uri;

import com.solvino.hurry.model.annotation.Discoverer;
import com.solvino.hurry.model.annotation.EventFactory;
import com.solvino.hurry.model.entity.Event;
import com.solvino.hurry.model.entity.PhotoType;
import com.solvino.hurry.model.source.BaseEventDao;

public final class ExploreListPresenter extends DiscoverListContract.DiscoverListPresenter {

    private final BaseEventDao dataSource;

    public ExploreListPresenter(BaseEventDao data) {
        super();
        this.dataSource = data;
    }

    @Override
    public void setView(final DiscoverListContract.DiscoverListView view) {
        super.setView(view);
    }

    @Override
    public void saveEvent(final Discoverer.Event2 discoverEvent) {
        final Event e = new Event();
        e.setId(EventFactory.INSTANCE.generateId(this.dataSource));
        e.setName(discoverEvent.getName());
        e.setTime(discoverEvent.getTime());
        e.setAdded(System.currentTimeMillis());
        e.setType(discoverEvent.getType());


        // With no photo URL the event keeps Event's default photo settings; with one, the photo
        // type becomes USER and the string is parsed into a Uri.
        if (discoverEvent.getPhotoUrl() != null) {
            e.setPhotos(PhotoType.USER);
            e.setPhotoUri(Uri.parse(discoverEvent.getPhotoUrl()));
        }
        if (discoverEvent.getNotes() != null) {
            e.setNotes(discoverEvent.getNotes());
        }
        this.dataSource.insertEvent(e);
        // The view is told only after insertEvent returns; with no view attached, the save still
        // happens silently.
        final DiscoverListContract.DiscoverListView view = this.getView();
        if (view != null) {
            view.showEventSaved();
        }
    }
}
