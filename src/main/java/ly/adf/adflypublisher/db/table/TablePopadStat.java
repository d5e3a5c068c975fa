/*
 * Defines the SQLite table that caches monthly pop-ad statistics, with one row per month string,
 * the totals as REAL columns, the raw payload as JSON text and a sync timestamp; onCreate builds
 * the table and onUpgrade rebuilds it.
 */
package ly.adf.adflypublisher.db.table;

import android.database.sqlite.SQLiteDatabase;

public class TablePopadStat {

    public static final String NAME = "popad_stat";

    public static final String COL_MONTH = "month";
    public static final String COL_TOTAL_AMOUNT = "total_amount";
    public static final String COL_GRAND_TOTAL_AMOUNT = "grand_total_amount";

    public static final String COL_JSON_DATA = "json_data";
    public static final String COL_SYNC_DATE = "sync_date";

    /**
     * Month is the primary key, so a plain insert of a second row for the same month violates the
     * key.
     */
    private static final String TABLE_CREATE =
            "create table " + NAME + "(" +
            COL_MONTH + " TEXT  PRIMARY KEY NOT NULL, " +
            COL_TOTAL_AMOUNT + " REAL, " +
            COL_GRAND_TOTAL_AMOUNT + " REAL, " +
            COL_JSON_DATA + " TEXT, " +
            COL_SYNC_DATE + " INTEGER " +
            ");";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(TABLE_CREATE);
    }

    /**
     * Drops and recreates the table on any version change, so all cached months are lost.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS " + NAME);
        onCreate(database);
    }
}
