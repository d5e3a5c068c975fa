// Stand-in for Google Sign-In's GoogleSignIn: only what this project calls.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Entry point of the sign-in stand-in. The sign-in screen (in tests, the test) answers the intent
 * of {@link GoogleSignInClient#getSignInIntent()} with a result intent holding the id token in
 * {@link #EXTRA_ID_TOKEN}.
 */
public final class GoogleSignIn {
    /** Action of the sign-in intent. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";
    /** Extra of the sign-in intent: the server client id the id token is asked for. */
    public static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    /** Extra of the result intent: the id token of the signed-in account. */
    public static final String EXTRA_ID_TOKEN = "idToken";
    /** Status code of a sign-in that was cancelled or returned no account. */
    public static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /**
     * @param data the result intent of the sign-in screen, null when it was cancelled
     * @return a completed task with the account, or failed with an ApiException
     * ({@link #SIGN_IN_CANCELLED}) when data holds no id token
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String idToken = data == null ? null : data.getStringExtra(EXTRA_ID_TOKEN);
        if (idToken == null) {
            return new Task<>(null, new ApiException(SIGN_IN_CANCELLED));
        }
        return new Task<>(new GoogleSignInAccount(idToken), null);
    }
}
