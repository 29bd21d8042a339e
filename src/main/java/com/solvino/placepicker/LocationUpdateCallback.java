/*
 * Receives the single update that LocationEmitter requested on the background looper and completes
 * the waiting Maybe. Each terminal path removes the update request, signals the emitter and then
 * quits the looper so the thread ends. A null result becomes an error, and so does a report that
 * location is unavailable.
 */
package com.solvino.placepicker;

import android.location.Location;

import io.reactivex.MaybeEmitter;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import kotlin.jvm.internal.Intrinsics;

public final class LocationUpdateCallback extends LocationCallback {

    final FusedLocationProviderClient fusedLocationClient;
    final MaybeEmitter emitter;
    final Location lastLocation;

    final LocationHelper.LooperHandler handler;

    LocationUpdateCallback(FusedLocationProviderClient fusedLocationClient, MaybeEmitter emitter, Location lastLocation, LocationHelper.LooperHandler handler) {

        this.fusedLocationClient = fusedLocationClient;
        this.emitter = emitter;
        this.lastLocation = lastLocation;
        this.handler = handler;
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {

        super.onLocationResult(locationResult);
        // The request is removed before signalling, so no later result can reach an emitter that
        // is already finished.
        fusedLocationClient.removeLocationUpdates(this);

        if (locationResult != null) {
            emitter.onSuccess(locationResult.getLastLocation());
        } else {
            emitter.onError(new Exception("Location is null"));
        }
        // Quitting after the emitter call ends the dedicated thread created for this request.
        handler.quitLooper();
    }

    @Override
    public void onLocationAvailability(LocationAvailability availability) {
        Intrinsics.checkParameterIsNotNull(availability, "availability");
        super.onLocationAvailability(availability);

        // An availability of true changes nothing, leaving the request active so that
        // onLocationResult can still deliver.
        if (!availability.isLocationAvailable()) {
            fusedLocationClient.removeLocationUpdates(this);
            emitter.onError(new Exception("Location is not available"));
            handler.quitLooper();
        }

    }
}
