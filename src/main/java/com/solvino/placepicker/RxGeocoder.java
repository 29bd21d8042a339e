package com.solvino.placepicker;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import io.reactivex.Maybe;

import java.util.List;

/**
 * Looks places up by name with the platform Geocoder, as an Rx stream.
 */
public final class RxGeocoder {

    private RxGeocoder() {
    }

    /**
     * The best match for the name, or nothing when no place is found. The lookup runs on the
     * subscribing scheduler, so it should be subscribed off the main thread.
     */
    public static Maybe<Address> geocode(Context context, String name) {
        return Maybe.fromCallable(() -> {
            List<Address> addresses = new Geocoder(context).getFromLocationName(name, 1);
            return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
        });
    }
}
