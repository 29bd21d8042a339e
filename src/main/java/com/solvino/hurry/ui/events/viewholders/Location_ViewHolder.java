/*
 * Detail card that shows the event's location on a Google map, centered at zoom 15 with a map
 * style from a raw resource. onRecycle starts the asynchronous map request while no map is held.
 * onMapReady keeps the map and sets it up, and later binds reuse that map, moving it to the new
 * event. Until a map is ready, bind only sets the accent color.
 */
package com.solvino.hurry.ui.events.viewholders;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;

import com.count.dowsan.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;

import kotlin.jvm.internal.Intrinsics;

public final class Location_ViewHolder extends Details_ViewHolder implements OnMapReadyCallback {

    /**
     * Stays null until onMapReady runs; bind and onRecycle use it to choose between reusing the
     * map and requesting a new one.
     */
    private GoogleMap googleMap;

    @BindView(R.id.map) public MapView mapView;

    public Location_ViewHolder(View itemView) {
        super(itemView);
        Intrinsics.checkParameterIsNotNull(itemView, "itemView");
    }

    @Override
    public void bind() {
        super.bind();
        if (this.googleMap != null) {
            GoogleMap map = this.googleMap;
            if (map == null) {
                Intrinsics.throwUninitializedPropertyAccessException("googleMap");
            }

            this.setupMap(map);
        }

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Intrinsics.checkParameterIsNotNull(googleMap, "googleMap");
        this.googleMap = googleMap;
        this.setupMap(googleMap);
    }

    /**
     * Reads the current event and the adapter's context, so it must run only after an event is
     * bound.
     */
    private void setupMap(GoogleMap googleMap) {
        googleMap.moveCamera(
                CameraUpdateFactory.newLatLngZoom(
                        new LatLng(this.getEvent().getLatitude(), this.getEvent().getLongitude()),
                        15.0F
                )
        );
        googleMap.setMapStyle(
                MapStyleOptions.loadRawResourceStyle((Context) this.getAdapter().getContext(), R.raw.placepicker_style)
        );
    }

    @Override
    public void onRecycle() {
        super.onRecycle();
        // The map is requested only while none is held, so no second request is made once a map
        // has arrived; onMapReady then sets it up for whichever event is bound at that time.
        if (this.googleMap == null) {
            MapView view = this.mapView;
            if (view == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mapView");
            }

            view.getMapAsync((OnMapReadyCallback) this);
            MapView sameView = this.mapView;
            if (sameView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mapView");
            }

            // The MapView is created with no saved state.
            sameView.onCreate((Bundle) null);
        }
    }
}
