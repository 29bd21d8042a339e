/*
 * Card holder that adds a DetailsCardLayout and sets its accent color from the bound event on each
 * bind, so an event must be set before bind runs.
 */
package com.solvino.hurry.ui.events.viewholders;

import android.view.View;

import butterknife.BindView;

import com.count.dowsan.R;
import com.solvino.hurry.ui.views.DetailsCardLayout;

import kotlin.jvm.internal.Intrinsics;

public class Details_ViewHolder extends Card_ViewHolder {

  @BindView(R.id.container) public DetailsCardLayout container;

  public Details_ViewHolder(View itemView) {
    super(itemView);
    Intrinsics.checkParameterIsNotNull(itemView, "itemView");

  }

  @Override
  public void bind() {
    this.container.setAccentColor(this.getEvent().getColor());
  }
}
