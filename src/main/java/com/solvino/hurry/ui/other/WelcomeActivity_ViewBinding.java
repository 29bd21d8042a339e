/*
 * Connects a WelcomeActivity to its layout. The constructor stores six looked-up views in the
 * activity's fields and sends button clicks to clickButton, and unbind undoes both. The binding
 * keeps its own reference to the button view, because the activity's field is nulled first but the
 * listener still has to be removed afterwards.
 */
package com.solvino.hurry.ui.other;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.count.dowsan.R;
import com.facebook.drawee.view.SimpleDraweeView;

public final class WelcomeActivity_ViewBinding implements Unbinder {
  private WelcomeActivity target;

  private View button;

  public WelcomeActivity_ViewBinding(final WelcomeActivity target, View source) {
    this.target = target;

    View view;
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", FrameLayout.class);
    target.background = Utils.findRequiredViewAsType(source, R.id.background, "field 'background'", ImageView.class);
    target.backgroundGif = Utils.findRequiredViewAsType(source, R.id.backgroundGif, "field 'backgroundGif'", SimpleDraweeView.class);
    // The button is found as a plain View first, so one reference serves both the typed field and
    // the click listener.
    view = Utils.findRequiredView(source, R.id.button, "field 'button' and method 'clickButton'");
    target.button = Utils.castView(view, R.id.button, "field 'button'", Button.class);
    this.button = view;
    // DebouncingOnClickListener ignores further clicks that arrive before it re-arms, so a quick
    // double tap triggers clickButton only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View clicked) {
        target.clickButton();
      }
    });
    target.logo = Utils.findRequiredViewAsType(source, R.id.logo, "field 'logo'", ImageView.class);
    target.quote = Utils.findRequiredViewAsType(source, R.id.quote, "field 'quote'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    WelcomeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.background = null;
    target.backgroundGif = null;
    target.button = null;
    target.logo = null;
    target.quote = null;

    // Clearing the listener drops the anonymous class's hold on the activity.
    button.setOnClickListener(null);
    button = null;
  }
}
