/*
 * Fills the header holder's frame, clock, image and date fields from the row view; unbind sets
 * each back to null and may run only once.
 */
package com.solvino.hurry.ui.events;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.count.dowsan.R;
import com.solvino.hurry.ui.views.ClockCanvasView;
import com.solvino.hurry.ui.views.DateView;

/**
 * Binds the header row with the clock and the date (time_item).
 */
public final class EventsAdapter$Time_ViewHolder_ViewBinding implements Unbinder {
  private EventsAdapter.Time_ViewHolder target;

  public EventsAdapter$Time_ViewHolder_ViewBinding(EventsAdapter.Time_ViewHolder target, View source) {
    this.target = target;

    // The frameLayout field is looked up as a RelativeLayout, so the view with this id in the row
    // must be one, or the lookup fails with an error naming the field.
    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.frameLayout, "field 'frameLayout'", RelativeLayout.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", ClockCanvasView.class);
    target.poweredBy = Utils.findRequiredViewAsType(source, R.id.poweredBy, "field 'poweredBy'", ImageView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", DateView.class);
  }

  @Override
  public void unbind() {
    EventsAdapter.Time_ViewHolder target = this.target;
    // A null target means the bindings were already cleared, so the call fails instead of nulling
    // the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frameLayout = null;
    target.time = null;
    target.poweredBy = null;
    target.date = null;
  }
}
