// Stand-in for Google Play services' fused location client (not on this host): it hands each call on to the
// platform's android.location.LocationManager and answers with play-services-tasks Tasks.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves fused-location calls from the platform LocationManager rather than Play services' fused
 * provider. Each request puts one listener on every enabled non-passive provider, and GPS is used
 * only for high accuracy or when it is the only provider. Every task comes back already complete.
 */
public class FusedLocationProviderClient {

    /**
     * Static, so every client shares it: a callback registered through one client can be removed
     * through another.
     */
    private static final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    private final LocationManager manager;

    FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest last-known fix of the enabled providers, or null when there is none. */
    public Task<Location> getLastLocation() {
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return Tasks.forResult(best);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        List<String> providers = providersFor(request);
        if (providers.isEmpty()) {
            new Handler(looper != null ? looper : Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onLocationAvailability(new LocationAvailability(false));
                }
            });
            return Tasks.forResult(null);
        }
        // One count covers all providers of the request, so with two providers, numUpdates 1 ends
        // after whichever fix arrives first.
        final int[] left = {request.getNumUpdates()};
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                boolean last;
                synchronized (left) {
                    if (left[0] <= 0) return;
                    last = --left[0] == 0;
                }
                if (last) removeLocationUpdates(callback);
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
                if (manager.getProviders(true).isEmpty()) {
                    callback.onLocationAvailability(new LocationAvailability(false));
                }
            }
        };
        synchronized (listeners) {
            listeners.put(callback, listener);
        }
        for (String provider : providers) {
            manager.requestLocationUpdates(provider, request.getInterval(), 0f, listener, looper);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener;
        synchronized (listeners) {
            listener = listeners.remove(callback);
        }
        if (listener != null) {
            manager.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }

    /** Enabled providers; GPS is left out unless high accuracy is asked for or it is the only one. */
    private List<String> providersFor(LocationRequest request) {
        List<String> providers = new ArrayList<>(manager.getProviders(true));
        providers.remove(LocationManager.PASSIVE_PROVIDER);
        if (request.getPriority() != LocationRequest.PRIORITY_HIGH_ACCURACY && providers.size() > 1) {
            providers.remove(LocationManager.GPS_PROVIDER);
        }
        return providers;
    }
}
