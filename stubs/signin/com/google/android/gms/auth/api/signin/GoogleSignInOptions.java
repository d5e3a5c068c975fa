// Stand-in for Google Sign-In's GoogleSignInOptions: only what this project calls.
package com.google.android.gms.auth.api.signin;

/**
 * What a sign-in asks for: an id token for a server client id, the account id, the email.
 */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, true, false);

    final String mServerClientId;
    final boolean mIdRequested;
    final boolean mEmailRequested;

    private GoogleSignInOptions(String serverClientId, boolean idRequested, boolean emailRequested) {
        mServerClientId = serverClientId;
        mIdRequested = idRequested;
        mEmailRequested = emailRequested;
    }

    /**
     * @return the server client id the id token is asked for, or null when none is asked for
     */
    public String getServerClientId() {
        return mServerClientId;
    }

    public static final class Builder {
        private String mServerClientId;
        private boolean mIdRequested;
        private boolean mEmailRequested;

        public Builder(GoogleSignInOptions options) {
            mServerClientId = options.mServerClientId;
            mIdRequested = options.mIdRequested;
            mEmailRequested = options.mEmailRequested;
        }

        public Builder requestIdToken(String serverClientId) {
            mServerClientId = serverClientId;
            return this;
        }

        public Builder requestId() {
            mIdRequested = true;
            return this;
        }

        public Builder requestEmail() {
            mEmailRequested = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(mServerClientId, mIdRequested, mEmailRequested);
        }
    }
}
