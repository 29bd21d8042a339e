package com.solvino.placepicker;

import android.content.Context;
import android.location.Location;

import c.a.i;
import c.a.k;

import com.google.android.gms.e.Tasks;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import d.e.b.Intrinsics;

import java.util.concurrent.ExecutionException;

final class LocationEmitter<T> implements k<T> {
    final Context context;

    public final void a (i<Location> emitter) throws InterruptedException,ExecutionException {

        FusedLocationProviderClient fusedLocationClient = LocationServices.a(context);
        Intrinsics.a(fusedLocationClient, "mFusedLocationClient");

        // Blocks until the last-location task completes. The result may be null, and null is
        // treated as not recent.
        Location lastLocation = Tasks.await(fusedLocationClient.a());



        if (LocationHelper.isRecentLocation(LocationHelper.instance, lastLocation)) {

            emitter.a(lastLocation);
        }
        else {
            // Updates arrive on their own handler thread. The callback quits that thread once it
            // emits a value or an error.
            LocationHelper.LooperHandler handler = new LocationHelper.LooperHandler("Location_Handler", 10);
            LocationCallback callback = new LocationUpdateCallback(fusedLocationClient, emitter, lastLocation, handler);

            fusedLocationClient.requestLocationUpdates(new LocationRequest().b(1).b(10000L).a(500L), callback, handler.getLooper());
        }
    }

    LocationEmitter(Context context) {
        this.context = context;
    }
}
