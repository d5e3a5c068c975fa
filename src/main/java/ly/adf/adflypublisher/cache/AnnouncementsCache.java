package ly.adf.adflypublisher.cache;

import android.content.Context;

import java.io.File;

import ly.adf.adflypublisher.util.SimpleDiskCache;

/**
 * Disk cache in the folder "announcements" of the app's cache dir.
 */
public class AnnouncementsCache extends SimpleDiskCache {

    private static final String FOLDER = "announcements";

    private static AnnouncementsCache sInstance;

    private AnnouncementsCache(File directory) {
        super(directory);
    }

    public static synchronized AnnouncementsCache getInstance(Context context) {
        File directory = new File(context.getApplicationContext().getCacheDir(), FOLDER);
        // A new instance only when the cache dir changed (another application instance).
        if (sInstance == null || !sInstance.getDirectory().equals(directory)) {
            sInstance = new AnnouncementsCache(directory);
        }
        return sInstance;
    }
}
