package com.solvino.hurry.model.entity;

import android.content.Context;

import com.count.dowsan.R;

import kotlin.NoWhenBranchMatchedException;

import java.text.DateFormatSymbols;

/**
 * EVERY comes first, so each month's ordinal is one above its Calendar month (JAN ordinal 1,
 * calendar 0); use getCalendarMonth, not ordinal().
 */
public enum RecurAnnualMonth {
  EVERY, JAN, FEB, MAR, APR, MAY, JUN, JUL, AUG, SEPT, OCT, NOV, DEC;

  /**
   * The zero-based month index as used by {@link java.util.Calendar}, or -1 for EVERY.
   */
  public final int getCalendarMonth() {
    switch (this) {
      case EVERY: return -1;
      case JAN: return 0;
      case FEB: return 1;
      case MAR: return 2;
      case APR: return 3;
      case MAY: return 4;
      case JUN: return 5;
      case JUL: return 6;
      case AUG: return 7;
      case SEPT: return 8;
      case OCT: return 9;
      case NOV: return 10;
      case DEC: return 11;
    }
    throw new NoWhenBranchMatchedException();
  }

  /**
   * The month, represented by a string, where EVERY will be translated as per {@code context}.
   */
  public final String getMonth(Context context) {
    final DateFormatSymbols dfs = DateFormatSymbols.getInstance();
    final String[] months = dfs.getMonths();

    String ret;
    // EVERY is handled apart because its index of -1 would be out of range for the months array.
    switch (this) {
      case EVERY:
        ret = context.getResources().getString(R.string.every_month);
        break;
      default:
        // SEPT gives index 8, the ninth name in the default locale's month list.
        ret = months[getCalendarMonth()];
        break;
    }

    return ret;
  }
}
