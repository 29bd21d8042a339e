/*
 * Looks up the five filter tab TextViews of the filter bar row and stores them in the holder, then
 * clears them on unbind. The holder's own constructor copies these fields into its tab array, so
 * the fields must be assigned before that copy runs. unbind can run only once, and a second call
 * throws.
 */
package com.solvino.hurry.ui.discover.explore;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.count.dowsan.R;

public final class DiscoverAdapter$Filters_ViewHolder_ViewBinding implements Unbinder {
  private DiscoverAdapter.Filters_ViewHolder target;

  public DiscoverAdapter$Filters_ViewHolder_ViewBinding(DiscoverAdapter.Filters_ViewHolder target, View source) {
    this.target = target;

    // The five lookups fill the fields in the same order the holder pairs them with filter values:
    // all, calendar, concert, birthday, top.
    target.filterAll = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.filterAll, "field 'filterAll'", TextView.class);
    target.filterCalendar = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.filterCalendar, "field 'filterCalendar'", TextView.class);
    target.filterConcert = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.filterConcert, "field 'filterConcert'", TextView.class);
    target.filterBirthday = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.filterBirthday, "field 'filterBirthday'", TextView.class);
    target.filterTop = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.filterTop, "field 'filterTop'", TextView.class);
  }

  @Override
  public void unbind() {
    DiscoverAdapter.Filters_ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // After this, the holder's tab array still holds its own references to the views, while these
    // named fields read null.
    this.target = null;

    target.filterAll = null;
    target.filterCalendar = null;
    target.filterConcert = null;
    target.filterBirthday = null;
    target.filterTop = null;
  }
}
