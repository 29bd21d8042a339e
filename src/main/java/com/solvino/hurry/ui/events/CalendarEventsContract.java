/*
 * Couples a view that shows a list of CalendarFragment.CalendarEntry items with an abstract
 * presenter, tied to that view type through BasePresenter's type parameter.
 */
package com.solvino.hurry.ui.events;

import com.solvino.hurry.ui.base.BasePresenter;
import com.solvino.hurry.ui.base.BaseView;
import com.solvino.hurry.ui.calendar.CalendarFragment;

import java.util.List;

/**
 * Pairs the calendar picker view with its presenter.
 */
public final class CalendarEventsContract {

  public interface CalendarEventsView extends BaseView {
    void showCalendarEvents(List<CalendarFragment.CalendarEntry> events);
  }

  public abstract static class CalendarEventsPresenter extends BasePresenter<CalendarEventsView> {
  }
}
