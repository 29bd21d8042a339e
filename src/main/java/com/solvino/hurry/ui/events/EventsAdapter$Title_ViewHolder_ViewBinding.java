/*
 * Binds the single frame field of a title holder from its row view, and unbind clears it; the
 * lookup fails naming the field if the id is missing or the view is not a RelativeLayout.
 */
package com.solvino.hurry.ui.events;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.count.dowsan.R;

/**
 * Binds the title row of the History tab and of the widget picker.
 */
public final class EventsAdapter$Title_ViewHolder_ViewBinding implements Unbinder {
  private EventsAdapter.Title_ViewHolder target;

  public EventsAdapter$Title_ViewHolder_ViewBinding(EventsAdapter.Title_ViewHolder target, View source) {
    this.target = target;

    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.frameLayout, "field 'frameLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    EventsAdapter.Title_ViewHolder target = this.target;
    // Throws on a second unbind, as the stored holder is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frameLayout = null;
  }
}
