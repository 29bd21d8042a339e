/*
 * Wires the events fragment to its layout: thirteen required views are looked up and cast into the
 * fragment's fields, and five views get a debounced click listener that calls a no-argument method
 * on the fragment. Those five views are also kept in private fields here, since the ignore button
 * and the text-color container have no field on the fragment and unbind still needs them to detach
 * the listeners. unbind first nulls the fragment's fields, then removes each listener and drops
 * the view reference, and it works only once.
 */
package com.solvino.hurry.ui.events;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.count.dowsan.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.solvino.hurry.ui.views.DiscretePickerBar;

/**
 * Binds the events fragment's views from fragment_events and its five click handlers.
 */
public final class EventsFragment_ViewBinding implements Unbinder {
  private EventsFragment target;

  /**
   * Kept only so unbind can remove the click listeners; each is set in the constructor, so unbind
   * after a completed constructor always finds all five.
   */
  private View unlockButtonView;
  private View ignoreButtonView;
  private View addFabView;
  private View textColorContainerView;
  private View closeThemeView;

  /**
   * target is final so the anonymous listeners can capture it; they hold the fragment through that
   * capture, which is why unbind also removes every listener.
   */
  public EventsFragment_ViewBinding(final EventsFragment target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    // A view that is both a field and a click source is found once untyped, cast for the field and
    // kept as the listener holder; the quoted text names both in any error.
    view = Utils.findRequiredView(source, R.id.add_fab, "field 'addButton' and method 'addButtonClick'");
    target.addButton = Utils.castView(view, R.id.add_fab, "field 'addButton'", FloatingActionButton.class);
    addFabView = view;
    // ButterKnife's debouncing listener turns clicks off for all debounced views until a reset
    // posted to the main thread runs, so a quick double tap calls addButtonClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addButtonClick();
      }
    });
    target.textContainer = Utils.findRequiredViewAsType(source, R.id.text_container, "field 'textContainer'", RelativeLayout.class);
    target.proLabel = Utils.findRequiredViewAsType(source, R.id.pro_label, "field 'proLabel'", TextView.class);
    target.pickerBar = Utils.findRequiredViewAsType(source, R.id.picker_bar, "field 'pickerBar'", DiscretePickerBar.class);
    target.opacityBar = Utils.findRequiredViewAsType(source, R.id.opacityBar, "field 'opacityBar'", SeekBar.class);
    target.textColorSwitch = Utils.findRequiredViewAsType(source, R.id.textColorSwitch, "field 'textColorSwitch'", SwitchCompat.class);
    target.unlockContainer = Utils.findRequiredViewAsType(source, R.id.unlockContainer, "field 'unlockContainer'", LinearLayout.class);
    target.unlockImageContainer = Utils.findRequiredViewAsType(source, R.id.unlockImageContainer, "field 'unlockImageContainer'", FrameLayout.class);
    target.unlockImage = Utils.findRequiredViewAsType(source, R.id.unlockImage, "field 'unlockImage'", SimpleDraweeView.class);
    view = Utils.findRequiredView(source, R.id.close_theme, "field 'closeTheme' and method 'closeThemeClick'");
    target.closeTheme = Utils.castView(view, R.id.close_theme, "field 'closeTheme'", ImageView.class);
    closeThemeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeThemeClick();
      }
    });
    target.paint = Utils.findRequiredViewAsType(source, R.id.paint, "field 'paint'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.unlockButton, "field 'unlockButton' and method 'unlockButtonClick'");
    target.unlockButton = Utils.castView(view, R.id.unlockButton, "field 'unlockButton'", Button.class);
    unlockButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.unlockButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ignoreButton, "method 'ignoreButtonClick'");
    ignoreButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ignoreButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.textColorContainer, "method 'textColorClick'");
    textColorContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.textColorClick();
      }
    });
  }

  @Override
  public void unbind() {
    EventsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing this.target first makes a repeated unbind throw before it touches any view.
    this.target = null;

    target.recyclerView = null;
    target.addButton = null;
    target.textContainer = null;
    target.proLabel = null;
    target.pickerBar = null;
    target.opacityBar = null;
    target.textColorSwitch = null;
    target.unlockContainer = null;
    target.unlockImageContainer = null;
    target.unlockImage = null;
    target.closeTheme = null;
    target.paint = null;
    target.unlockButton = null;

    // Listeners are removed after the fields are nulled; a view that outlives the fragment would
    // otherwise still call into it through the captured target.
    unlockButtonView.setOnClickListener(null);
    unlockButtonView = null;
    ignoreButtonView.setOnClickListener(null);
    ignoreButtonView = null;
    addFabView.setOnClickListener(null);
    addFabView = null;
    textColorContainerView.setOnClickListener(null);
    textColorContainerView = null;
    closeThemeView.setOnClickListener(null);
    closeThemeView = null;
  }
}
