package com.solvino.hurry.model.entity;

import kotlin.NoWhenBranchMatchedException;

import java.text.DateFormatSymbols;

public enum RecurAnnualWeekday {
  MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY, SUNDAY;

  /**
   * The number of the weekday based on {@link java.text.DateFormatSymbols}.
   */
  public final int getCalendarWeekday() {
    // Values follow Calendar, where Sunday is 1 and Saturday 7, so MONDAY gives 2 although it is
    // first here.
    switch (this) {
      case MONDAY: return 2;
      case TUESDAY: return 3;
      case WEDNESDAY: return 4;
      case THURSDAY: return 5;
      case FRIDAY: return 6;
      case SATURDAY: return 7;
      case SUNDAY: return 1;
    }
    throw new NoWhenBranchMatchedException();
  }

  /**
   * The weekday represented by the locale-specific name.
   */
  public final String getWeekday() {
    DateFormatSymbols dfs = DateFormatSymbols.getInstance();
    // getWeekdays is indexed by those Calendar values, so index 2 names Monday.
    return dfs.getWeekdays()[getCalendarWeekday()];
  }
}
