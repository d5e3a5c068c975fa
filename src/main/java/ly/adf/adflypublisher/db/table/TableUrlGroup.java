/*
 * Defines the SQLite table of URL groups, holding an id, a name and a sync time, with a create
 * statement and a drop-and-recreate upgrade hook called from the database helper.
 */
package ly.adf.adflypublisher.db.table;

import android.database.sqlite.SQLiteDatabase;

public class TableUrlGroup {

    public static final String NAME = "url_group";

    public static final String COL_ID = "_id";
    public static final String COL_NAME = "name";
    public static final String COL_SYNC_DATE = "sync_date";

    private static final String TABLE_CREATE =
            "create table " + NAME + "(" +
                    COL_ID + " INTEGER  PRIMARY KEY NOT NULL, " +
                    COL_NAME + " TEXT, " +
                    COL_SYNC_DATE + " INTEGER " +
                    ");";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(TABLE_CREATE);
    }

    /**
     * Every upgrade discards the stored groups, whatever the old and new versions.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS " + NAME);
        onCreate(database);
    }
}
