/*
 * Defines the SQLite table that caches the user's shortened links, one row per link with its short
 * code, custom name, domain, ad type, target URL, title, traffic counts, earnings and sync time.
 * The columns mirror the fields of the Url model, and the class supplies the create statement and
 * a drop-and-recreate upgrade.
 */
package ly.adf.adflypublisher.db.table;

import android.database.sqlite.SQLiteDatabase;

public class TableUrl {

    public static final String NAME = "url";

    /**
     * Uses the _id name that Android's CursorAdapter requires for its row id.
     */
    public static final String COL_ID = "_id";
    public static final String COL_COUNTER = "counter";
    public static final String COL_BASE62 = "base62";
    public static final String COL_CUSTOM_NAME = "custom_name";
    public static final String COL_DOMAIN_ID = "domain_id";
    /**
     * The domain name is stored beside domain_id, so a row holds what Url.getShortUrl needs
     * without a lookup in the domains table.
     */
    public static final String COL_DOMAIN_NAME = "domain_name";
    public static final String COL_ADVERT_TYPE = "advert_type";
    public static final String COL_URL = "url";
    public static final String COL_TITLE = "title";
    public static final String COL_UNIQUES = "uniques";
    public static final String COL_VISITS = "visits";
    public static final String COL_EARNINGS = "earnings";
    public static final String COL_SYNC_DATE = "sync_date";

    private static final String TABLE_CREATE =
            "create table " + NAME + "(" +
            COL_ID + " INTEGER  PRIMARY KEY NOT NULL, " +
            COL_COUNTER + " INTEGER, " +
            COL_BASE62 + " TEXT, " +
            COL_CUSTOM_NAME + " TEXT, " +
            COL_DOMAIN_ID + " INTEGER, " +
            COL_DOMAIN_NAME + " TEXT, " +
            COL_ADVERT_TYPE + " INTEGER, " +
            COL_URL + " TEXT, " +
            COL_TITLE + " TEXT, " +
            COL_UNIQUES + " INTEGER, " +
            COL_VISITS + " INTEGER, " +
            COL_EARNINGS + " REAL, " +
            COL_SYNC_DATE + " INTEGER " +
            ");";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(TABLE_CREATE);
    }

    /**
     * Drops all cached links on any schema version change, whatever the old and new numbers.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS " + NAME);
        onCreate(database);
    }
}
