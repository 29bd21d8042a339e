/*
 * Stand-in for Google Play services' GoogleSignIn (play-services-auth; no Play services here). Sign-in uses
 * the Google accounts of the device's AccountManager (see GoogleSignInClient); the real
 * GoogleSignInOptions and GoogleSignInAccount of play-services-base are used as they are.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    /** Reads the account chosen in the sign-in intent's activity (the platform's account chooser). */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (name == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        return Tasks.forResult(signedIn(name, new ArrayList<Scope>()));
    }

    /** The signed-in account for a device account name, valid for an hour, holding the granted scopes. */
    static GoogleSignInAccount signedIn(String email, List<Scope> scopes) {
        long expirationSeconds = System.currentTimeMillis() / 1000 + 3600;
        return new GoogleSignInAccount(3, email, null, email, email, null, null, expirationSeconds, email, scopes, null, null);
    }
}
