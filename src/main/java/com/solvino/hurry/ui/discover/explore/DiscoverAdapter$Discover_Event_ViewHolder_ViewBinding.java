/*
 * Assigns the event row holder's four view fields from views looked up by id in the inflated row,
 * and nulls them on unbind. The same holder class is created for both the big and the small event
 * layouts, so one binding serves both. unbind works once and throws on any later call.
 */
package com.solvino.hurry.ui.discover.explore;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.count.dowsan.R;

public final class DiscoverAdapter$Discover_Event_ViewHolder_ViewBinding implements Unbinder {
  private DiscoverAdapter.Discover_Event_ViewHolder target;

  public DiscoverAdapter$Discover_Event_ViewHolder_ViewBinding(DiscoverAdapter.Discover_Event_ViewHolder target, View source) {
    this.target = target;

    // Both event layouts must carry all four ids with these exact view types, or construction
    // throws before the holder is ever bound.
    target.title = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.description = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
    target.icon = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
    target.container = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    DiscoverAdapter.Discover_Event_ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference before the fields is what lets the check above detect a repeated
    // unbind.
    this.target = null;

    target.title = null;
    target.description = null;
    target.icon = null;
    target.container = null;
  }
}
