package com.solvino.hurry.ui.events;

import com.solvino.hurry.model.entity.Event;
import com.solvino.hurry.ui.base.BasePresenter;
import com.solvino.hurry.ui.base.BaseView;

import java.util.List;

/**
 * The events list screen: EventsFragment is the view, EventsPresenter the presenter.
 */
public final class EventsFragmentContract {

  /**
   * isHistoryMode is true while the History tab is shown; the presenter then loads past events.
   */
  public interface EventsFragmentView extends BaseView {
    void showWelcome();

    boolean isHistoryMode();

    void showEvents(List<Event> events);

    void openAddEvent();
  }

  public abstract static class EventsFragmentPresenter extends BasePresenter<EventsFragmentView> {
    public abstract void deleteEvent(Event event);

    public abstract void editEvent(Event event);

    public abstract void loadEvents();

    public abstract void addEvent();
  }

}
