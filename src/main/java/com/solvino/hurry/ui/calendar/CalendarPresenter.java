package com.solvino.hurry.ui.calendar;

import android.annotation.SuppressLint;

import com.solvino.hurry.model.annotation.Discoverer;
import com.solvino.hurry.model.source.BaseEventDao;
import com.solvino.hurry.ui.events.CalendarEventsContract.CalendarEventsPresenter;
import com.solvino.hurry.ui.events.CalendarEventsContract.CalendarEventsView;

/**
 * Presenter for the calendar list
 */
public final class CalendarPresenter extends CalendarEventsPresenter {
  private final BaseEventDao data;
  private final Discoverer discoverer;

  public CalendarPresenter(BaseEventDao data, Discoverer discoverer) {
    super();
    this.data = data;
    this.discoverer = discoverer;
  }

  @Override
  @SuppressLint("MissingPermission")
  public void setView(CalendarEventsView view) {
    super.setView(view);

    // calendarEvents is called again on every setView. Each list it delivers goes to the view passed
    // into this call.
    discoverer.calendarEvents().subscribe(events -> view.showCalendarEvents(events));
  }
}
