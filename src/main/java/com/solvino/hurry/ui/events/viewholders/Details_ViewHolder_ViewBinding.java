/*
 * Extends the card binding: the superclass constructor binds card first, and then container is
 * bound. unbind clears container and its own target, then lets the superclass clear card, so both
 * fields end up null.
 */
package com.solvino.hurry.ui.events.viewholders;

import android.view.View;

import butterknife.internal.Utils;

import com.count.dowsan.R;
import com.solvino.hurry.ui.views.DetailsCardLayout;

public class Details_ViewHolder_ViewBinding extends Card_ViewHolder_ViewBinding {
  private Details_ViewHolder target;

  public Details_ViewHolder_ViewBinding(Details_ViewHolder target, View source) {
    super(target, source);

    this.target = target;

    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", DetailsCardLayout.class);
  }

  @Override
  public void unbind() {
    Details_ViewHolder target = this.target;
    // Each level keeps its own target, so a repeated unbind throws here before it reaches the
    // superclass.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;

    super.unbind();
  }
}
