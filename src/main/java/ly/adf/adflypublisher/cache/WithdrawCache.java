package ly.adf.adflypublisher.cache;

import android.content.Context;

import java.io.File;

import ly.adf.adflypublisher.util.SimpleDiskCache;

/**
 * Disk cache in the folder "withdraw" of the app's cache dir.
 */
public class WithdrawCache extends SimpleDiskCache {

    private static final String FOLDER = "withdraw";

    private static WithdrawCache sInstance;

    private WithdrawCache(File directory) {
        super(directory);
    }

    public static synchronized WithdrawCache getInstance(Context context) {
        File directory = new File(context.getApplicationContext().getCacheDir(), FOLDER);
        // A new instance only when the cache dir changed (another application instance).
        if (sInstance == null || !sInstance.getDirectory().equals(directory)) {
            sInstance = new WithdrawCache(directory);
        }
        return sInstance;
    }
}
