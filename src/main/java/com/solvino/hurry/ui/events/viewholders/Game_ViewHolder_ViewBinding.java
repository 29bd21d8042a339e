/*
 * Adds the mini game, the score text and the next-question button on top of the detail binding,
 * which has already bound card and container. unbind nulls these three fields and then delegates,
 * so the superclass clears the rest.
 */
package com.solvino.hurry.ui.events.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.count.dowsan.R;
import com.solvino.hurry.ui.views.MiniGame;

public final class Game_ViewHolder_ViewBinding extends Details_ViewHolder_ViewBinding {
  private Game_ViewHolder target;

  public Game_ViewHolder_ViewBinding(Game_ViewHolder target, View source) {
    super(target, source);

    this.target = target;

    target.miniGame = Utils.findRequiredViewAsType(source, R.id.miniGame, "field 'miniGame'", MiniGame.class);
    // The R.id.score view is bound to the field scoreText.
    target.scoreText = Utils.findRequiredViewAsType(source, R.id.score, "field 'scoreText'", TextView.class);
    target.nextQuestion = Utils.findRequiredViewAsType(source, R.id.nextQuestion, "field 'nextQuestion'", TextView.class);
  }

  @Override
  public void unbind() {
    Game_ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.miniGame = null;
    target.scoreText = null;
    target.nextQuestion = null;

    super.unbind();
  }
}
