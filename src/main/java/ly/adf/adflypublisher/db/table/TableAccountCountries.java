/*
 * Holds the schema of the SQLite table of account countries: column-name constants for queries,
 * the create statement, and static create and upgrade hooks that a database helper calls from its
 * own onCreate and onUpgrade.
 */
package ly.adf.adflypublisher.db.table;

import android.database.sqlite.SQLiteDatabase;

public class TableAccountCountries {

    public static final String NAME = "account_countries";

    public static final String COL_ID = "_id";
    public static final String COL_COUNTRY_NAME = "country_name";
    public static final String COL_COUNTRY_CODE = "country_code";
    public static final String COL_TELEPHONE_CODE = "telephone_code";

    private static final String TABLE_CREATE =
            "create table " + NAME + "(" +
            COL_ID + " INTEGER  PRIMARY KEY NOT NULL, " +
            COL_COUNTRY_NAME + " TEXT, " +
            COL_COUNTRY_CODE + " TEXT, " +
            COL_TELEPHONE_CODE + " TEXT " +
            ");";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(TABLE_CREATE);
    }

    /**
     * Upgrading discards every stored row by dropping the table and recreating it empty, whatever
     * the two version numbers are.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS " + NAME);
        onCreate(database);
    }
}
