/*
 * Feeds Maybe.fromCallable a location that it fetches synchronously. It returns null when location
 * mode is off or no location permission is granted, and otherwise blocks on the location Maybe.
 */
package com.solvino.placepicker;

import android.content.Context;
import android.location.Location;

import java.util.concurrent.Callable;

final class LocationCallable implements Callable {
    final Context context;

    public final Object call() {
        return this.fetchLocation();
    }

    public final Location fetchLocation() {
        // A null result, from missing access or from an empty Maybe, makes the Maybe built by
        // fromCallable complete without a value.
        return LocationHelper.checkLocationAccess(LocationHelper.instance, context) ?
                (Location) LocationHelper.getLocationUpdates(LocationHelper.instance, context).blockingGet() :
                null;
    }

    LocationCallable(Context context) {
        this.context = context;
    }
}
