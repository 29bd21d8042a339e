/*
 * Binds Card_ViewHolder.card from R.id.card and throws if that view is missing or has the wrong
 * type. unbind nulls the field and the target reference, and a second unbind throws
 * IllegalStateException.
 */
package com.solvino.hurry.ui.events.viewholders;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.count.dowsan.R;

public class Card_ViewHolder_ViewBinding implements Unbinder {
  private Card_ViewHolder target;

  public Card_ViewHolder_ViewBinding(Card_ViewHolder target, View source) {
    this.target = target;

    target.card = Utils.findRequiredViewAsType(source, R.id.card, "field 'card'", ImageView.class);
  }

  @Override
  public void unbind() {
    Card_ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.card = null;
  }
}
