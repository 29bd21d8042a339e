/* Stand-in for Google Play services' GoogleAuthException (play-services-auth; no Play services here): thrown by the GoogleAuthUtil stand-in. */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
