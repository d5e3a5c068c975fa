package ly.adf.adflypublisher.app;

import android.app.Application;
import android.text.TextUtils;

import com.squareup.sqlbrite.SqlBrite;

import ly.adf.adflypublisher.cache.AccountDetailsCache;
import ly.adf.adflypublisher.cache.AnnouncementsCache;
import ly.adf.adflypublisher.cache.ProfileCache;
import ly.adf.adflypublisher.cache.WithdrawCache;
import ly.adf.adflypublisher.db.DbDataHelper;
import ly.adf.adflypublisher.db.DbOpenHelper;
import ly.adf.adflypublisher.model.Auth;
import ly.adf.adflypublisher.prefs.AppPrefs;
import ly.adf.adflypublisher.ui.activity.LoginActivity;
import ly.adf.adflypublisher.ui.activity.MainActivity;
import ly.adf.adflypublisher.ui.fragment.LinksFragment;
import ly.adf.adflypublisher.ui.fragment.OverviewLinksFragment;
import ly.adf.adflypublisher.ui.fragment.OverviewPopadsFragment;

import timber.log.Timber;

/**
 * Application: holds the stored auth, the one database wrapper, and the logout clean-up.
 */
public class AdflyApp extends Application {

    private static AdflyApp sInstance;
    private static boolean sTreePlanted;

    private SqlBrite mDb;

    public static AdflyApp getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // Planted once per process, so a second application instance does not log twice.
        if (!sTreePlanted) {
            Timber.plant(new Timber.DebugTree());
            sTreePlanted = true;
        }
    }

    /**
     * Never null: when signed out, the user id is 0 and the keys are empty.
     */
    public Auth getAuth() {
        return AppPrefs.getAuth(this);
    }

    public void setAuth(Auth auth) {
        AppPrefs.setAuth(this, auth);
    }

    public boolean isAuthenticated() {
        Auth auth = getAuth();
        return auth.userId > 0
                && !TextUtils.isEmpty(auth.publicKey)
                && !TextUtils.isEmpty(auth.secretKey);
    }

    public Class<?> getLoginClass() {
        return LoginActivity.class;
    }

    public Class<?> getAfterLoginClass() {
        return MainActivity.class;
    }

    /**
     * The one database wrapper of the app, opened on first use.
     */
    public synchronized SqlBrite getDb() {
        if (mDb == null) {
            mDb = SqlBrite.create(new DbOpenHelper(this));
        }
        return mDb;
    }

    /**
     * No analytics library is used: the screen name only goes to the log.
     */
    public static void trackScreen(String screenName) {
        Timber.i("screen: %s", screenName);
    }

    /**
     * Forgets the auth and everything stored for the user: preferences, tables, disk caches and
     * the request throttles of the screens that keep one.
     */
    public void logout() {
        AppPrefs.clear(this);
        DbDataHelper.clearTables(getDb());
        ProfileCache.getInstance(this).clear();
        AccountDetailsCache.getInstance(this).clear();
        AnnouncementsCache.getInstance(this).clear();
        WithdrawCache.getInstance(this).clear();
        LinksFragment.logout();
        OverviewLinksFragment.logout();
        OverviewPopadsFragment.logout();
    }

    /**
     * Drops the data that the server sends in the user's language.
     */
    public void clearLocaleSpecificData() {
        AnnouncementsCache.getInstance(this).clear();
    }
}
