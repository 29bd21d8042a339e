/*
 * Stand-in for Google Play services' GoogleSignInClient (play-services-auth; no Play services here): it signs
 * in with a Google account ("com.google") of the device's AccountManager and fails when there is none.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    static final String ACCOUNT_TYPE = "com.google";

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.options = options;
    }

    /** Signs in without asking the user: with the account the options name, else the device's first Google account. */
    public Task<GoogleSignInAccount> silentSignIn() {
        Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
        Account wanted = options.getAccount();
        for (Account account : accounts) {
            if (wanted == null || wanted.name.equals(account.name)) {
                return Tasks.forResult(GoogleSignIn.signedIn(account.name, options.getScopes()));
            }
        }
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "No Google account on this device")));
    }

    /** The interactive sign-in: the platform's chooser over the device's Google accounts. */
    public Intent getSignInIntent() {
        return AccountManager.newChooseAccountIntent(null, null, new String[]{ACCOUNT_TYPE}, null, null, null, null);
    }

    /** Nothing is kept between sign-ins, so signing out only completes. */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
