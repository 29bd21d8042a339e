/*
 * Supplies one location to a Maybe subscriber from the fused location provider. subscribe blocks
 * for the last known location and emits it directly if it is under 120 minutes old. Otherwise it
 * starts a background looper thread and requests a single update there. LocationUpdateCallback
 * then emits the result or an error and quits that thread. The cancellable handles a subscriber
 * that disposes first.
 */
package com.solvino.placepicker;

import android.content.Context;
import android.location.Location;
import android.os.Process;

import io.reactivex.MaybeEmitter;
import io.reactivex.MaybeOnSubscribe;

import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.ExecutionException;

final class LocationEmitter<T> implements MaybeOnSubscribe<Location> {
    final Context context;

    public final void subscribe(MaybeEmitter<Location> emitter) throws InterruptedException,ExecutionException {

        FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        Intrinsics.checkExpressionValueIsNotNull(fusedLocationClient, "mFusedLocationClient");

        // Tasks.await blocks the current thread and throws if it is called on the main thread. A
        // failed task surfaces as ExecutionException.
        Location lastLocation = Tasks.await(fusedLocationClient.getLastLocation());



        // A null last location counts as not recent, so it takes the update-request path.
        if (LocationHelper.isRecentLocation(LocationHelper.instance, lastLocation)) {

            emitter.onSuccess(lastLocation);
        }
        else {
            LocationHelper.LooperHandler handler = new LocationHelper.LooperHandler("Location_Handler", Process.THREAD_PRIORITY_BACKGROUND);
            LocationCallback callback = new LocationUpdateCallback(fusedLocationClient, emitter, lastLocation, handler);

            // Asks for one update, with a 10 s interval and a 500 ms fastest interval, and
            // delivers callbacks on the new thread's looper rather than the caller's.
            fusedLocationClient.requestLocationUpdates(new LocationRequest().setNumUpdates(1).setInterval(10000L).setFastestInterval(500L), callback, handler.getLooper());
            // A subscriber that leaves before any callback also ends the updates and the thread.
            emitter.setCancellable(() -> {
                fusedLocationClient.removeLocationUpdates(callback);
                handler.quitLooper();
            });
        }
    }

    LocationEmitter(Context context) {
        this.context = context;
    }
}
