/*
 * Wires an Options_ViewHolder to its layout. The constructor lets the parent binding bind the
 * card's own views, then looks up nine views by id and stores them in the holder's public fields.
 * unbind nulls them before handing off to the parent.
 */
package com.solvino.hurry.ui.events.viewholders;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.count.dowsan.R;

public final class Options_ViewHolder_ViewBinding extends Card_ViewHolder_ViewBinding {
  private Options_ViewHolder target;

  public Options_ViewHolder_ViewBinding(Options_ViewHolder target, View source) {
    // Runs first, so the inherited card fields are set before the option views are looked up.
    super(target, source);

    this.target = target;

    // Each lookup throws if the id is absent from source or the view has another type. A layout
    // missing any of these nine views therefore fails at bind time, not later inside bind().
    target.editIcon = Utils.findRequiredViewAsType(source, R.id.editIcon, "field 'editIcon'", ImageView.class);
    target.themeIcon = Utils.findRequiredViewAsType(source, R.id.themeIcon, "field 'themeIcon'", ImageView.class);
    target.notificationIcon = Utils.findRequiredViewAsType(source, R.id.notificationIcon, "field 'notificationIcon'", ImageView.class);
    target.deleteIcon = Utils.findRequiredViewAsType(source, R.id.deleteIcon, "field 'deleteIcon'", ImageView.class);
    target.edit = Utils.findRequiredViewAsType(source, R.id.edit, "field 'edit'", FrameLayout.class);
    target.theme = Utils.findRequiredViewAsType(source, R.id.theme, "field 'theme'", FrameLayout.class);
    target.notification = Utils.findRequiredViewAsType(source, R.id.notification, "field 'notification'", FrameLayout.class);
    target.delete = Utils.findRequiredViewAsType(source, R.id.delete, "field 'delete'", FrameLayout.class);
    target.editLabel = Utils.findRequiredViewAsType(source, R.id.editLabel, "field 'editLabel'", TextView.class);
  }

  @Override
  public void unbind() {
    Options_ViewHolder target = this.target;
    // Guards against a double unbind; the field is nulled right after, so the next call lands
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editIcon = null;
    target.themeIcon = null;
    target.notificationIcon = null;
    target.deleteIcon = null;
    target.edit = null;
    target.theme = null;
    target.notification = null;
    target.delete = null;
    target.editLabel = null;

    super.unbind();
  }
}
