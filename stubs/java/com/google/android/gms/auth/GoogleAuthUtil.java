/*
 * Stand-in for Google Play services' GoogleAuthUtil (play-services-auth; no Play services here), with the two
 * members google-api-client-android's GoogleAccountCredential calls. A token is issued only for a Google
 * account ("com.google") of the device's AccountManager; it names that account, which is how the local Drive
 * replacement (stubs.servers.DriveServer) keeps each account's app data apart.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
            if (account.name.equals(accountName)) {
                return account.name;
            }
        }
        throw new GoogleAuthException("BadUsername");
    }

    /** Tokens are not cached, so there is nothing to drop. */
    public static void invalidateToken(Context context, String token) {
    }
}
