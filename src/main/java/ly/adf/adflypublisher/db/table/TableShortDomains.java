/*
 * Defines the SQLite table of short-URL domains, holding an id, a domain name and a public flag,
 * with a create hook and a drop-and-recreate upgrade hook for the database helper.
 */
package ly.adf.adflypublisher.db.table;

import android.database.sqlite.SQLiteDatabase;

public class TableShortDomains {

    public static final String NAME = "short_url_domains";

    /**
     * Unlike the other id-keyed tables this key is named "id", not "_id", the row-id column that
     * Android's CursorAdapter requires.
     */
    public static final String COL_ID = "id";
    public static final String COL_DOMAIN_NAME = "domain_name";
    /**
     * SQLite has no boolean type, so the flag is kept as an integer.
     */
    public static final String COL_IS_DOMAIN_PUBLIC = "is_public";

    private static final String TABLE_CREATE =
            "create table " + NAME + "(" +
            COL_ID + " INTEGER  PRIMARY KEY NOT NULL, " +
            COL_DOMAIN_NAME + " TEXT, " +
            COL_IS_DOMAIN_PUBLIC + " INTEGER " +
            ");";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(TABLE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS " + NAME);
        onCreate(database);
    }
}
