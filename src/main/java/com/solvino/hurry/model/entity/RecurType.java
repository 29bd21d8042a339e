/*
 * Recurrence options for an event. getRepeatIcon gives weekly, monthly and yearly repeats their
 * own drawables and gives every other value one shared fallback.
 */
package com.solvino.hurry.model.entity;

import com.count.dowsan.R;

public enum RecurType {
  NONE, WEEK, TWO_WEEK, MONTH, YEAR, CUSTOM, CUSTOM_MONTHS, ANNUAL;

  /**
   * The associated and appropriate drawable for this type.
   */
  public final int getRepeatIcon() {
    switch (this) {
      case WEEK:
        return R.drawable.repeat_weekly;
      case MONTH:
        return R.drawable.repeat_monthly;
      case YEAR:
        return R.drawable.repeat_yearly;
    }

    // NONE, TWO_WEEK, CUSTOM, CUSTOM_MONTHS and ANNUAL all land here.
    return R.drawable.repeat_other;
  }
}
