// Stand-in for Google Maps (a renderer, not on this host): keeps the camera target, zoom and style of a MapView, which draws them plainly.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;

public final class GoogleMap {

    private final MapView view;
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2f;
    private MapStyleOptions style;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
        zoom = update.zoom;
        view.invalidate();
    }

    public boolean setMapStyle(MapStyleOptions style) {
        this.style = style;
        view.invalidate();
        return true;
    }

    LatLng getTarget() {
        return target;
    }

    float getZoom() {
        return zoom;
    }

    MapStyleOptions getStyle() {
        return style;
    }
}
