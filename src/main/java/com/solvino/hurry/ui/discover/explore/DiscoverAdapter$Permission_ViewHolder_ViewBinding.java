/*
 * Fills the permission row holder's title, icon and container fields from the inflated permission
 * layout, and empties them on unbind. Each lookup must succeed for the holder to be created.
 * Calling unbind twice throws.
 */
package com.solvino.hurry.ui.discover.explore;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.count.dowsan.R;

public final class DiscoverAdapter$Permission_ViewHolder_ViewBinding implements Unbinder {
  private DiscoverAdapter.Permission_ViewHolder target;

  public DiscoverAdapter$Permission_ViewHolder_ViewBinding(DiscoverAdapter.Permission_ViewHolder target, View source) {
    this.target = target;

    target.title = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.icon = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
    target.container = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    DiscoverAdapter.Permission_ViewHolder target = this.target;
    // The target is kept until the first unbind, so the check rejects any later call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.icon = null;
    target.container = null;
  }
}
