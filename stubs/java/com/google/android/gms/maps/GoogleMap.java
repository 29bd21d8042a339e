// Stand-in for Google Maps (a renderer, not on this host): keeps the camera target, zoom and style of a MapView, which draws them plainly.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;

public final class GoogleMap {

    private final MapView view;
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2f;
    private MapStyleOptions style;
    private OnMapLongClickListener longClickListener;

    /** Told the position under a long press on the map. */
    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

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

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        longClickListener = listener;
    }

    OnMapLongClickListener getLongClickListener() {
        return longClickListener;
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
