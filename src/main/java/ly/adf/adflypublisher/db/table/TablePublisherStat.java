/*
 * Defines the SQLite table that caches monthly publisher statistics: visitors, average CPM and
 * earnings per month, plus the full JSON payload and the sync time. Callers use the column
 * constants in queries and call the two static hooks from the database helper.
 */
package ly.adf.adflypublisher.db.table;

import android.database.sqlite.SQLiteDatabase;

public class TablePublisherStat {

    public static final String NAME = "publisher_stat";

    public static final String COL_MONTH = "month";
    public static final String COL_VISITORS = "visitors";
    public static final String COL_AVG_CPM = "avg_cpm";
    public static final String COL_EARNED = "earned";

    public static final String COL_JSON_DATA = "json_data";
    public static final String COL_SYNC_DATE = "sync_date";

    /**
     * The month text is the primary key, giving one row per month; visitors and sync_date are
     * INTEGER and the money values are REAL.
     */
    private static final String TABLE_CREATE =
            "create table " + NAME + "(" +
            COL_MONTH + " TEXT  PRIMARY KEY NOT NULL, " +
            COL_VISITORS + " INTEGER, " +
            COL_AVG_CPM + " REAL, " +
            COL_EARNED + " REAL, " +
            COL_JSON_DATA + " TEXT, " +
            COL_SYNC_DATE + " INTEGER " +
            ");";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(TABLE_CREATE);
    }

    /**
     * Rebuilds the table empty on any version change.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS " + NAME);
        onCreate(database);
    }
}
