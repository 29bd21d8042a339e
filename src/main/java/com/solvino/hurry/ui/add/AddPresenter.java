/*
 * Saves or deletes events for the add/edit screen through an event DAO, and loads the shown event
 * when a view attaches. An id reported by the view marks an edit: saveEvent then updates the
 * stored record, and otherwise it generates a fresh id and inserts. After either branch it fills
 * in missing gradient colors, reschedules notifications, closes the view, and asks the view to
 * show web photos for web-photo events. deleteEvent blocks on its read, while the load in setView
 * runs on an IO thread.
 */
package com.solvino.hurry.ui.add;

import com.solvino.hurry.background.NotificationReceiver;
import com.solvino.hurry.background.SingleNotificationReceiver;
import com.solvino.hurry.background.StickyNotificationReceiver;
import com.solvino.hurry.model.annotation.EventFactory;
import com.solvino.hurry.model.entity.Event;
import com.solvino.hurry.model.entity.PhotoType;
import com.solvino.hurry.model.source.BaseEventDao;
import com.solvino.hurry.utils.App;
import com.solvino.hurry.utils.ColorUtils;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Pair;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public final class AddPresenter extends AddContract.Presenter {

  private final BaseEventDao dataSource;

  public AddPresenter(BaseEventDao data) {
    super();
    Intrinsics.checkParameterIsNotNull(data, "data");

    dataSource = data;
  }

  @Override
  public void deleteEvent() {
    // Does nothing without a view or an event id; otherwise passes the stored event to
    // markDeleted and closes the screen.
    AddContract.View currentView = getView();
    if ((currentView != null ? currentView.getEventId() : null) != null) {
      // blockingGet waits on the calling thread for the stored event before it is passed on for
      // deletion.
      EventFactory.INSTANCE.markDeleted(
        dataSource,
        (Event) dataSource.getEventById(getView().getEventId()).blockingGet()
      );
      AddContract.View view = getView();
      if (view != null) {
        view.finish();
      }
    }
  }

  @Override
  public void saveEvent(Event event) {
    Intrinsics.checkParameterIsNotNull(event, "event");

    String eventId;

    AddContract.View currentView = getView();
    if ((currentView != null ? currentView.getEventId() : null) != null) {
      dataSource.updateEvent(event);
      AddContract.View editedView = getView();
      eventId = editedView != null ? editedView.getEventId() : null;
      // If the view no longer reports an id by this point, the event is keyed by an empty string.
      if (eventId == null) {
        eventId = "";
      }
    } else {
      eventId = EventFactory.INSTANCE.generateId(dataSource);

      event.setId(eventId);
      dataSource.insertEvent(event);
    }

    // Set in both branches so that the color step below derives the gradient from the final id.
    // For example, an edit of id "abc" always saves under "abc".
    event.setId(eventId);
    // Colors are derived from the id only when either one is missing. This costs a second write,
    // because a new event is first inserted and then updated with its colors.
    if ((event.getStartColor() == null) || (event.getEndColor() == null)) {
      Pair<Integer, Integer> gradient = ColorUtils.getGradient(ColorUtils.INSTANCE, event.getId(), null, 2, null);
      event.setStartColor(gradient.getFirst());
      event.setEndColor(gradient.getSecond());
      dataSource.updateEvent(event);
    }
    SingleNotificationReceiver.Companion.loadEventsAndSchedule(App.Companion.getContext(), dataSource, false);
    NotificationReceiver.Companion.scheduleDailyAlarm(App.Companion.getContext());
    StickyNotificationReceiver.Companion.show(App.Companion.getContext());
    AddContract.View view = getView();
    if (view != null) {
      view.finish();
    }
    // This runs after finish, and showWebPhotos is still called whenever getView returns a view.
    if (event.getPhotos() == PhotoType.WEB) {
      AddContract.View view1 = getView();
      if (view1 != null) {
        view1.showWebPhotos(event);
      }
    }
  }

  @Override
  public void setView(final AddContract.View view) {
    Intrinsics.checkParameterIsNotNull(view, "view");

    super.setView(view);

    // Loads the stored event only for an existing id when not already editing, delivering it to
    // showEvent on the main thread. Closing the screen disposes the load.
    if (((view.getEventId() == null) ? false : (view.isEditing() == false))) {
      addDisposable(dataSource.getEventById(view.getEventId())
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new Consumer() {

                @Override
                public void accept(Object obj) {
                  // The raw Consumer receives Object, so the value is cast back to Event.
                  Event event = (Event) obj;
                  Intrinsics.checkParameterIsNotNull(event, "event");

                  view.showEvent(event);
                }
              }));
    }
  }
}
