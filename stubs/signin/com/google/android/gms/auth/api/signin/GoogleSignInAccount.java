// Stand-in for Google Sign-In's GoogleSignInAccount: only what this project calls.
package com.google.android.gms.auth.api.signin;

/**
 * A signed-in account, as the sign-in screen returned it.
 */
public class GoogleSignInAccount {
    private final String mIdToken;

    GoogleSignInAccount(String idToken) {
        mIdToken = idToken;
    }

    public String getIdToken() {
        return mIdToken;
    }
}
