// Stand-in for Google Play services' LocationCallback (not on this host): what FusedLocationProviderClient calls back.
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }

    public void onLocationAvailability(LocationAvailability availability) {
    }
}
