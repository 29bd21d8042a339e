package com.solvino.hurry.model.entity;

import kotlin.NoWhenBranchMatchedException;

public enum RecurAnnualType {
  FIRST, SECOND, THIRD, FOURTH, LAST;

  /**
   * The nth occurrence this type stands for, or -1 for LAST.
   */
  public final int getCalendarNth() {
    // LAST has no fixed count, so -1 marks it for callers to handle separately.
    switch (this) {
      case FIRST: return 1;
      case SECOND: return 2;
      case THIRD: return 3;
      case FOURTH: return 4;
      case LAST: return -1;
    }
    throw new NoWhenBranchMatchedException();
  }

}
