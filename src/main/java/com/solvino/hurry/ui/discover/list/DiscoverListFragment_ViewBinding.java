/*
 * Binds a DiscoverListFragment's recyclerView, container and toolbar fields to the views with
 * matching ids under the root view, and unbind sets all three back to null.
 */
package com.solvino.hurry.ui.discover.list;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.count.dowsan.R;

public final class DiscoverListFragment_ViewBinding implements Unbinder {
  private DiscoverListFragment target;

  public DiscoverListFragment_ViewBinding(DiscoverListFragment target, View source) {
    this.target = target;

    // Each lookup throws if its id is absent or the view is of another type, so the layout must
    // hold all three views.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    DiscoverListFragment target = this.target;
    // Calling unbind twice throws, since the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.container = null;
    target.toolbar = null;
  }
}
