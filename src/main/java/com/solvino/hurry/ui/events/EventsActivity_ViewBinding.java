/*
 * Looks up five required views in the given root and stores each in the matching field of the
 * EventsActivity, so they are usable as soon as the constructor returns. unbind sets those same
 * fields back to null and drops the binding's own reference to the activity, and it can succeed
 * only once.
 */
package com.solvino.hurry.ui.events;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.count.dowsan.R;
import com.google.android.gms.maps.MapView;
import com.solvino.hurry.ui.views.LogoView;

/**
 * Binds the events activity's views from activity_events.
 */
public final class EventsActivity_ViewBinding implements Unbinder {
  private EventsActivity target;

  public EventsActivity_ViewBinding(EventsActivity target, View source) {
    this.target = target;

    // Each lookup fails at once with an error naming the quoted field if the id is missing from
    // the layout or the view is not of the given class.
    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.frameLayout, "field 'frameLayout'", FrameLayout.class);
    target.introAnimation = Utils.findRequiredViewAsType(source, R.id.introAnimation, "field 'introAnimation'", LogoView.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.mapView = Utils.findRequiredViewAsType(source, R.id.mapView, "field 'mapView'", MapView.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    EventsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frameLayout = null;
    target.introAnimation = null;
    target.tabLayout = null;
    target.mapView = null;
    target.container = null;
  }
}
