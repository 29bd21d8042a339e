/*
 * Hosts a single CalendarFragment, supplied through createFragment, and after the base onCreate
 * has run it sets the window's status bar to the statusBar color resource.
 */
package com.solvino.hurry.ui.calendar;

import android.os.Bundle;

import com.count.dowsan.R;
import com.solvino.hurry.utils.SingleFragmentActivity;

public final class CalendarActivity extends SingleFragmentActivity {
  @Override
  public CalendarFragment createFragment() {
    return new CalendarFragment();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().setStatusBarColor(getResources().getColor(R.color.statusBar));
  }
}
