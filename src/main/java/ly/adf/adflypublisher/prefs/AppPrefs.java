/*
 * Keeps the app's settings in one private SharedPreferences file: a language code, the last short
 * domain used (stored as Gson JSON) and the login data (user id, public key, secret key). Every
 * accessor is static and opens the file through getPrefs, so no instance or init call is needed.
 * Every write uses commit(), which writes synchronously, and its boolean result is ignored.
 */
package ly.adf.adflypublisher.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import ly.adf.adflypublisher.model.Auth;
import ly.adf.adflypublisher.model.ShortDomain;

public class AppPrefs {

    private static final String PREF_NAME = "app_prefs";

    private static final String KEY_LANGUAGE_CODE = "language_code";
    private static final String KEY_SHORT_DOMAIN = "short_domain";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_PUBLIC_KEY = "public_key";
    private static final String KEY_SECRET_KEY = "secret_key";

    private static Gson sGson = new Gson();

    public static SharedPreferences getPrefs(Context ctx) {
        return ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getLanguageCode(Context ctx) {
        return getPrefs(ctx).getString(KEY_LANGUAGE_CODE, null);
    }

    public static String getLanguageCodeSafe(Context ctx) {
        // Falls back to "en" when nothing is stored, whereas getLanguageCode returns null so
        // callers can tell that no language was chosen.
        return getPrefs(ctx).getString(KEY_LANGUAGE_CODE, "en");
    }

    public static void setLanguageCode(Context ctx, String languageCode) {
        getPrefs(ctx).edit().putString(KEY_LANGUAGE_CODE, languageCode).commit();
    }

    // --------------------------- short domain ------------------------------------------------------

    public static void setLastShortDomainUsed(Context ctx, ShortDomain shortDomain) {
        // A null domain stores null, which SharedPreferences treats as removing the key, so
        // getLastShortDomainUsed then returns null.
        String data = null;
        if (shortDomain != null) {
            data = sGson.toJson(shortDomain);
        }
        getPrefs(ctx)
                .edit()
                .putString(KEY_SHORT_DOMAIN, data)
                .commit();
    }

    public static ShortDomain getLastShortDomainUsed(Context ctx) {
        String data = getPrefs(ctx).getString(KEY_SHORT_DOMAIN, null);
        // A missing or empty value gives null, and so does JSON that Gson cannot parse, because
        // the exception is only printed.
        if (!TextUtils.isEmpty(data)) {
            try {
                return sGson.fromJson(data, ShortDomain.class);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    // --------------------------- Auth ------------------------------------------------------

    public static void setAuth(Context ctx, Auth auth) {
        // A null auth writes 0 and empty strings, the same values getAuth uses as defaults, so
        // cleared login data reads back exactly like data that was never stored.
        getPrefs(ctx)
                .edit()
                .putLong(KEY_USER_ID, auth == null ? 0 : auth.userId)
                .putString(KEY_PUBLIC_KEY, auth == null ? "" : auth.publicKey)
                .putString(KEY_SECRET_KEY, auth == null ? "" : auth.secretKey)
                .commit();
    }

    public static Auth getAuth(Context ctx) {
        // Never returns null; a missing login shows up as userId 0 with empty keys.
        Auth auth = new Auth();
        SharedPreferences prefs = getPrefs(ctx);
        auth.userId = prefs.getLong(KEY_USER_ID, 0);
        auth.publicKey = prefs.getString(KEY_PUBLIC_KEY, "");
        auth.secretKey = prefs.getString(KEY_SECRET_KEY, "");
        return auth;
    }

    public static void clear(Context ctx) {
        // Removes every key in this file, including the language code and short domain, not only
        // the login data.
        getPrefs(ctx).edit().clear().commit();
    }

}
