package ly.adf.adflypublisher.cache;

import android.content.Context;

import java.io.File;

import ly.adf.adflypublisher.util.SimpleDiskCache;

/**
 * Disk cache in the folder "profile" of the app's cache dir.
 */
public class ProfileCache extends SimpleDiskCache {

    private static final String FOLDER = "profile";

    private static ProfileCache sInstance;

    private ProfileCache(File directory) {
        super(directory);
    }

    public static synchronized ProfileCache getInstance(Context context) {
        File directory = new File(context.getApplicationContext().getCacheDir(), FOLDER);
        // A new instance only when the cache dir changed (another application instance).
        if (sInstance == null || !sInstance.getDirectory().equals(directory)) {
            sInstance = new ProfileCache(directory);
        }
        return sInstance;
    }
}
