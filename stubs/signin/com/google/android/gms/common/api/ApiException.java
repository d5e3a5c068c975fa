// Stand-in for Google Play services' ApiException: only what this project calls.
package com.google.android.gms.common.api;

/**
 * A failed call, with its status code (12501: sign-in cancelled).
 */
public class ApiException extends Exception {
    private final int mStatusCode;

    public ApiException(int statusCode) {
        super(statusCode + ": ");
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
