package ly.adf.adflypublisher.cache;

import android.content.Context;

import java.io.File;

import ly.adf.adflypublisher.util.SimpleDiskCache;

/**
 * Disk cache in the folder "account_details" of the app's cache dir.
 */
public class AccountDetailsCache extends SimpleDiskCache {

    private static final String FOLDER = "account_details";

    private static AccountDetailsCache sInstance;

    private AccountDetailsCache(File directory) {
        super(directory);
    }

    public static synchronized AccountDetailsCache getInstance(Context context) {
        File directory = new File(context.getApplicationContext().getCacheDir(), FOLDER);
        // A new instance only when the cache dir changed (another application instance).
        if (sInstance == null || !sInstance.getDirectory().equals(directory)) {
            sInstance = new AccountDetailsCache(directory);
        }
        return sInstance;
    }
}
