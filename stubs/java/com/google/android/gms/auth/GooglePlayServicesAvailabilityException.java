/*
 * Stand-in for Google Play services' GooglePlayServicesAvailabilityException (play-services-auth; no Play
 * services here). GoogleAccountCredential catches it and GooglePlayServicesAvailabilityIOException reads its status code.
 */
package com.google.android.gms.auth;

import android.content.Intent;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {
    private final int connectionStatusCode;

    public GooglePlayServicesAvailabilityException(int connectionStatusCode, String message, Intent intent) {
        super(message, intent);
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}
