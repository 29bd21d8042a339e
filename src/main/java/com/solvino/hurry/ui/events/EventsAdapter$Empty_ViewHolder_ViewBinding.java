/*
 * Fills the empty-state holder's frame and line-crawler fields from the row view, and unbind
 * clears them again. A second unbind throws, because the first one already cleared the stored
 * holder.
 */
package com.solvino.hurry.ui.events;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.count.dowsan.R;
import com.solvino.hurry.ui.views.LineCrawler;

/**
 * Binds the empty-state row (empty_item).
 */
public final class EventsAdapter$Empty_ViewHolder_ViewBinding implements Unbinder {
  private EventsAdapter.Empty_ViewHolder target;

  public EventsAdapter$Empty_ViewHolder_ViewBinding(EventsAdapter.Empty_ViewHolder target, View source) {
    this.target = target;

    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.frameLayout, "field 'frameLayout'", FrameLayout.class);
    target.lineCrawler = Utils.findRequiredViewAsType(source, R.id.lineCrawler, "field 'lineCrawler'", LineCrawler.class);
  }

  @Override
  public void unbind() {
    EventsAdapter.Empty_ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The stored holder is cleared before its fields, which is what makes any later unbind fail at
    // the check above.
    this.target = null;

    target.frameLayout = null;
    target.lineCrawler = null;
  }
}
