/*
 * Stores the year and month TextViews of a month header row on its holder, each looked up by id
 * under the given root view; findRequiredViewAsType throws if an id is missing or has another view
 * class, naming the field.
 */
package com.solvino.hurry.ui.calendar;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.count.dowsan.R;

/**
 * Binds the views of a {@link CalendarAdapter.Month_ViewHolder} row by id.
 */
public final class CalendarAdapter$Month_ViewHolder_ViewBinding implements Unbinder {
  private CalendarAdapter.Month_ViewHolder target;

  public CalendarAdapter$Month_ViewHolder_ViewBinding(CalendarAdapter.Month_ViewHolder target, View source) {
    this.target = target;

    target.year = Utils.findRequiredViewAsType(source, R.id.year, "field 'year'", TextView.class);
    target.month = Utils.findRequiredViewAsType(source, R.id.month, "field 'month'", TextView.class);
  }

  @Override
  public void unbind() {
    CalendarAdapter.Month_ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared before its fields, so a repeated unbind hits the exception above.
    this.target = null;

    target.year = null;
    target.month = null;
  }
}
