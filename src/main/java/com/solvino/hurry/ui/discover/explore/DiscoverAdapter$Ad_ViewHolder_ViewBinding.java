/*
 * Wires the ad row holder's five view fields to views found by id inside the inflated row, and
 * clears them again on unbind. The constructor fills every field before the holder can be bound.
 * unbind may run only once, because it drops its target reference before clearing the fields.
 */
package com.solvino.hurry.ui.discover.explore;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.count.dowsan.R;

public final class DiscoverAdapter$Ad_ViewHolder_ViewBinding implements Unbinder {
  private DiscoverAdapter.Ad_ViewHolder target;

  public DiscoverAdapter$Ad_ViewHolder_ViewBinding(DiscoverAdapter.Ad_ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws when the row lacks the id or the view has another type. The adapter
    // inflates the small event layout for ad rows, so that layout must also contain an adIcon
    // TextView.
    target.title = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.description = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
    target.icon = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
    target.container = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
    target.adIcon = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.adIcon, "field 'adIcon'", TextView.class);
  }

  @Override
  public void unbind() {
    DiscoverAdapter.Ad_ViewHolder target = this.target;
    // A second unbind finds the target already null and fails here rather than silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.description = null;
    target.icon = null;
    target.container = null;
    target.adIcon = null;
  }
}
