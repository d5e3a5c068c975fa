// Stand-in for Google Sign-In's GoogleSignInClient: only what this project calls.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

/**
 * Starts a sign-in with the options it was made with. No sign-in screen ships with the stand-in:
 * whoever answers the sign-in intent returns the extras GoogleSignIn reads.
 */
public class GoogleSignInClient {
    private final GoogleSignInOptions mOptions;

    GoogleSignInClient(GoogleSignInOptions options) {
        mOptions = options;
    }

    /**
     * @return an intent with action {@link GoogleSignIn#ACTION_SIGN_IN}, carrying the server client
     * id the id token is asked for in {@link GoogleSignIn#EXTRA_SERVER_CLIENT_ID}
     */
    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN)
                .putExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID, mOptions.mServerClientId);
    }

    /**
     * Nothing is remembered between sign-ins here, so this only completes.
     */
    public Task<Void> signOut() {
        return new Task<>(null, null);
    }
}
