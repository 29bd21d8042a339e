/*
 * Binds a Notes_ViewHolder's notes EditText on top of the views its parent binding attaches, and
 * clears that field again on unbind.
 */
package com.solvino.hurry.ui.events.viewholders;

import android.view.View;
import android.widget.EditText;

import butterknife.internal.Utils;

import com.count.dowsan.R;

public final class Notes_ViewHolder_ViewBinding extends Details_ViewHolder_ViewBinding {
  private Notes_ViewHolder target;

  public Notes_ViewHolder_ViewBinding(Notes_ViewHolder target, View source) {
    super(target, source);

    this.target = target;

    // Throws if the layout has no view with this id or the view is not an EditText.
    target.notes = Utils.findRequiredViewAsType(source, R.id.notes, "field 'notes'", EditText.class);
  }

  @Override
  public void unbind() {
    Notes_ViewHolder target = this.target;
    // A second unbind fails here, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.notes = null;

    super.unbind();
  }
}
