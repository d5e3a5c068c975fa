package ly.adf.adflypublisher.rest.model;

/**
 * One entry of the errors list in WsResponse; an empty list there means the request succeeded.
 */
public class Error {

    //API is disabled.
    public static final int ERR_API_DISABLED = 1;
    //API endpoint has been removed.
    public static final int ERR_ENDPOINT_REMOVED = 2;
    //Your user ID is invalid.
    public static final int ERR_AUTH_FAILED_USER_ID = 3;
    //Your key is invalid.
    public static final int ERR_AUTH_FAILED_API_KEY = 4;
    //Your timestamp is outdated.
    public static final int ERR_AUTH_FAILED_OUTDATED = 5;
    /**
     * No description is given for this code; it sits among the authentication failures, next to
     * ERR_AUTH_FAILED_OUTDATED.
     */
    public static final int ERR_AUTH_FAILED_TIMESTAMP = 6;
    //Your hash does not match up what was calculated by the server.
    public static final int ERR_AUTH_FAILED_HASH_NOT_MATCH = 7;
    //The precalculated hash was not found in the HTTP headers, or in the URL.
    public static final int ERR_AUTH_FAILED_HASH = 8;
    //Request has been made against a non-existing endpoint, method, or a version.
    public static final int ERR_ENDPOINT_NOT_EXIST = 9;
    //Internal error. See errors array for details.
    public static final int ERR_INTERNAL = 10;
    //Correct request is valid but with invalid method that is expected.
    public static final int ERR_INVALID_REQUEST_METHOD = 11;
    //API key is not generated
    public static final int ERR_API_KEY_NOT_GENERATED = 12;
    //Something else, that makes processing impossible with functionality of specified endpoint and method.
    public static final int ERR_OTHER = 13;
    //Your minute rate for this endpoint has been reached. Please try again later.
    public static final int ERR_MANY_REQUESTS_MINUTE_ENDPOINT = 14;
    //Your total minute rate has been reached. Please try again later.
    public static final int ERR_MANY_REQUESTS_MINUTE = 15;
    //Your H hour rate for this endpoint has been reached. Please try again later.
    public static final int ERR_MANY_REQUESTS_HOUR_ENDPOINT = 16;
    //Your total hour rate has been reached. Please try again later.
    public static final int ERR_MANY_REQUESTS_HOUR = 17;
    //Your total day rate for this endpoint has been reached. Please try again later.
    public static final int ERR_MANY_REQUESTS_DAY_ENDPOINT = 18;
    //Your total day rate has been reached. Please try again later.
    public static final int ERR_MANY_REQUESTS_DAY = 19;
    //Bad Request. Short URL with this name already exists.
    public static final int ERR_SHORT_LINK_NAME_EXISTS = 20;
    //Unable to login with the provided email address and/or password.
    public static final int ERR_INCORRECT_USER_PASS = 21;
    //Terms & Conditions Must Be Accepted
    public static final int ERR_TERMS_MUST_BE_ACCEPTED_ERROR = 32;
    /**
     * Compare against the ERR_ constants above. The field is a plain int, so the server may send
     * values with no constant here, for example 22 to 31, which are skipped before 32.
     */
    public int code;
    public String on;
    /**
     * Human-readable text sent with the error.
     */
    public String msg;

}
