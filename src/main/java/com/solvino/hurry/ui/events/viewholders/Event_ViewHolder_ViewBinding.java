/*
 * Binds the ten views of Event_ViewHolder by id, each through findRequiredViewAsType, which throws
 * if a view is missing or has another type. It has no binding superclass, so it binds card itself.
 * unbind nulls every bound field and the target, and a second call throws IllegalStateException.
 */
package com.solvino.hurry.ui.events.viewholders;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.count.dowsan.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.solvino.hurry.ui.views.CountdownCanvasView;

public final class Event_ViewHolder_ViewBinding implements Unbinder {
  private Event_ViewHolder target;

  public Event_ViewHolder_ViewBinding(Event_ViewHolder target, View source) {
    this.target = target;

    // Fields are bound in this order, so if one id fails, binding stops at that field and the
    // fields after it stay unset.
    target.card = Utils.findRequiredViewAsType(source, R.id.card, "field 'card'", ImageView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", SimpleDraweeView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.countdown = Utils.findRequiredViewAsType(source, R.id.countdown, "field 'countdown'", CountdownCanvasView.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", ConstraintLayout.class);
    target.daysValue = Utils.findRequiredViewAsType(source, R.id.daysValue, "field 'daysValue'", TextView.class);
    target.daysTitle = Utils.findRequiredViewAsType(source, R.id.daysTitle, "field 'daysTitle'", TextView.class);
    target.shareButton = Utils.findRequiredViewAsType(source, R.id.shareButton, "field 'shareButton'", TextView.class);
    target.editButton = Utils.findRequiredViewAsType(source, R.id.editButton, "field 'editButton'", TextView.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local before being cleared, so the fields below can still be
    // nulled while the binding already counts as unbound.
    Event_ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.card = null;
    target.image = null;
    target.name = null;
    target.date = null;
    target.countdown = null;
    target.container = null;
    target.daysValue = null;
    target.daysTitle = null;
    target.shareButton = null;
    target.editButton = null;
  }
}
