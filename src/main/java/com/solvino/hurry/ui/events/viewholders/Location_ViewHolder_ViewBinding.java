/*
 * Adds the map view on top of the detail binding's card and container. unbind nulls mapView and
 * its own target, then lets the superclass clear the rest; a repeated call throws here.
 */
package com.solvino.hurry.ui.events.viewholders;

import android.view.View;

import butterknife.internal.Utils;

import com.count.dowsan.R;
import com.google.android.gms.maps.MapView;

public final class Location_ViewHolder_ViewBinding extends Details_ViewHolder_ViewBinding {
  private Location_ViewHolder target;

  public Location_ViewHolder_ViewBinding(Location_ViewHolder target, View source) {
    super(target, source);

    this.target = target;

    target.mapView = Utils.findRequiredViewAsType(source, R.id.map, "field 'mapView'", MapView.class);
  }

  @Override
  public void unbind() {
    Location_ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mapView = null;

    super.unbind();
  }
}
