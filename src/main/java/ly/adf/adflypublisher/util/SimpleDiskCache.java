package ly.adf.adflypublisher.util;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import timber.log.Timber;

/**
 * Keeps objects as JSON files in one folder, one file per key, each with the time it was stored.
 * A failing write is logged and leaves the entry missing; it is never thrown to the caller.
 */
public class SimpleDiskCache {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String FIELD_TIME = "time";
    private static final String FIELD_OBJECT = "object";

    private static Gson sGson = new Gson();

    private final File mDirectory;

    public SimpleDiskCache(File directory) {
        mDirectory = directory;
    }

    public File getDirectory() {
        return mDirectory;
    }

    /**
     * @return the entry stored under key, or null when there is none or it cannot be read
     */
    public synchronized <T> ObjectEntry<T> get(String key, Type type) {
        File file = getFile(key);
        if (!file.exists()) {
            return null;
        }
        Reader reader = null;
        try {
            reader = new InputStreamReader(new FileInputStream(file), UTF_8);
            JsonObject json = new JsonParser().parse(reader).getAsJsonObject();
            long time = json.get(FIELD_TIME).getAsLong();
            T object = sGson.fromJson(json.get(FIELD_OBJECT), type);
            return new ObjectEntry<>(object, time);
        } catch (Exception e) {
            Timber.w(e, "cannot read cache entry %s", key);
            return null;
        } finally {
            closeQuietly(reader);
        }
    }

    /**
     * Stores value under key with the current time, replacing what was there.
     */
    public synchronized void put(String key, Object value) {
        JsonObject json = new JsonObject();
        json.addProperty(FIELD_TIME, System.currentTimeMillis());
        json.add(FIELD_OBJECT, sGson.toJsonTree(value));

        mDirectory.mkdirs();
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(getFile(key)), UTF_8);
            sGson.toJson(json, writer);
        } catch (IOException e) {
            Timber.w(e, "cannot write cache entry %s", key);
        } finally {
            closeQuietly(writer);
        }
    }

    /**
     * Removes every entry of this cache.
     */
    public synchronized void clear() {
        File[] files = mDirectory.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * @return true when the entry was stored more than maxAgeMillis milliseconds ago
     */
    public static boolean isOlderThan(ObjectEntry entry, long maxAgeMillis) {
        return System.currentTimeMillis() - entry.getTime() > maxAgeMillis;
    }

    private File getFile(String key) {
        // Keys are plain words like "profile" or "page2"; anything else is replaced so the key
        // stays one file name.
        return new File(mDirectory, key.replaceAll("[^A-Za-z0-9_.-]", "_") + ".json");
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * A cached object with the time (System.currentTimeMillis) it was stored.
     */
    public static class ObjectEntry<T> {
        private final T mObject;
        private final long mTime;

        public ObjectEntry(T object, long time) {
            mObject = object;
            mTime = time;
        }

        public T getObject() {
            return mObject;
        }

        public long getTime() {
            return mTime;
        }
    }
}
