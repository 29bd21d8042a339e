/*
 * Looks up the title TextView in a collapsed calendar row by id and stores it on the holder;
 * unbind nulls it again, through ButterKnife's Unbinder contract.
 */
package com.solvino.hurry.ui.calendar;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.count.dowsan.R;

/**
 * Binds the views of a {@link CalendarAdapter.Collapsed_ViewHolder} row by id.
 */
public final class CalendarAdapter$Collapsed_ViewHolder_ViewBinding implements Unbinder {
  private CalendarAdapter.Collapsed_ViewHolder target;

  public CalendarAdapter$Collapsed_ViewHolder_ViewBinding(CalendarAdapter.Collapsed_ViewHolder target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
  }

  @Override
  public void unbind() {
    CalendarAdapter.Collapsed_ViewHolder target = this.target;
    // A second unbind throws, because target was cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
  }
}
