/*
 * Holds the request key names used with ApiService and two helpers that add authentication fields
 * to a parameter map. get only adds the user id and public key. getHmac also adds a Unix timestamp
 * in seconds, then signs the whole map: it builds a sorted, URL-encoded query string and stores
 * its HMAC-SHA256 hex, keyed with the secret key, under _hash. Both helpers change the given map
 * in place and return it, creating a HashMap when given null.
 */
package ly.adf.adflypublisher.rest;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import ly.adf.adflypublisher.model.Auth;
import ly.adf.adflypublisher.util.Hmac;

public class Parameters {

    public final static String PARAM_USERNAME = "username";
    public final static String PARAM_PASSWORD = "password";
    public final static String PARAM_PASSWORD1 = "password1";
    public final static String PARAM_PASSWORD2 = "password2";
    public final static String PARAM_API_KEY = "_api_key";
    public final static String PARAM_TIMESTAMP = "_timestamp";
    public final static String PARAM_HASH = "_hash";
    public final static String PARAM_USER_ID = "_user_id";
    public final static String PARAM_DOMAIN = "domain";
    public final static String PARAM_URL = "url";
    public final static String PARAM_GROUP = "group";
    public final static String PARAM_ADBLOCK_BLOCK = "adblock_block";
    public final static String PARAM_PAGE = "_page";
    public final static String PARAM_PAGE_N = "page";

    public final static String PARAM_SKIP_AD = "intpop";

    public final static String PARAM_SEARCH_URL = "searchUrl";
    public final static String PARAM_URL_ID = "urlId";

    public final static String PARAM_COUNTRY_CODE = "country_code";
    public final static String PARAM_COMPANY_NAME = "company_name";
    public final static String PARAM_FULL_NAME = "full_name";
    public final static String PARAM_ADDRESS1 = "address1";
    public final static String PARAM_ADDRESS2 = "address2";
    public final static String PARAM_CITY = "city";
    public final static String PARAM_COUNTY = "county";
    public final static String PARAM_POSTCODE = "postcode";
    public final static String PARAM_VAT = "vat";
    public final static String PARAM_TELEPHONE = "telephone";

    public final static String PARAM_DATE = "date";

    public final static String PARAM_ORDER = "order";

    public final static int ORDER_URL_ID = 1;
    public final static int ORDER_URL_VISITS = 2;
    public final static int ORDER_URL_EARNINGS = 3;

    public static final String PARAM_START = "start";

    public static final String PARAM_FROM_DATE = "fromDate";
    public static final String PARAM_TO_DATE = "toDate";

    public static final String PARAM_INCLIDE_BANNED = "includeBanned";

    public static final String PARAM_ACCOUNT_TYPE = "account_type";
    public static final String PARAM_ADVERT_TYPE = "advert_type";

    public static final String STATISTICS_SCREEN_TYPE = "statistics_screen_type";

    public static final String PARAM_WITHDRAW_TYPE = "withdraw_type";
    public static final String PARAM_WITHDRAW_EMAIL = "withdraw_email";
    public static final String PARAM_STATISTICS_OPTIONS_MAP = "statistics_options_map";

    public static final String PARAM_GDPR_STATUS = "status";
    public static final String PARAM_GDPR_OPT_IN_OUT = "opt_in_out";

    /**
     * The signature covers every entry present at this point, including the caller's own, so
     * entries added to the map afterwards are not signed; auth must not be null.
     */
    public static Map<String, String> getHmac(Map<String, String> params, Auth auth) {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        params.put(Parameters.PARAM_USER_ID, "" + auth.userId);
        params.put(Parameters.PARAM_API_KEY, auth.publicKey);
        // Integer division drops the milliseconds, for example 1234567890123 ms becomes
        // "1234567890".
        params.put(Parameters.PARAM_TIMESTAMP, "" + System.currentTimeMillis() / 1000);

        // The hash is put after the query string is built, so _hash is not part of its own input.
        params.put(PARAM_HASH, Hmac.hmacSHA256Hex(getQueryString(params), auth.secretKey));
        return params;
    }

    /**
     * Same fields as getHmac minus the timestamp and hash, for requests that send the public key
     * unsigned.
     */
    public static Map<String, String> get(Map<String, String> params, Auth auth) {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        params.put(Parameters.PARAM_USER_ID, "" + auth.userId);
        params.put(Parameters.PARAM_API_KEY, auth.publicKey);
        return params;
    }

    // Sorted, URL-encoded "key=value" pairs joined by '&', used as the HMAC input
    private static String getQueryString(Map<String, String> params) {
        ArrayList<String> keys = new ArrayList<String>(params.keySet());
        // Sorting gives a fixed order whatever the HashMap's iteration order; String order is
        // case-sensitive and '_' sorts before lowercase letters, so for example _api_key,
        // _timestamp, _user_id come before url.
        Collections.sort(keys);

        ArrayList<String> query = new ArrayList<String>();
        try {
            for (String key : keys) {
                // URLEncoder uses form encoding, so a space becomes '+', and only values are
                // encoded, not keys.
                query.add(key + "=" + URLEncoder.encode(params.get(key), "UTF-8"));
            }
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        // An empty map gives "", which cannot happen from getHmac since it always adds three
        // entries first.
        return query.isEmpty() ? ""
                : TextUtils.join("&", query);
    }

}
