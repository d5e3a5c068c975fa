/*
 * Opens the app's adfly.db SQLite database and hands all schema work to one helper per table.
 * SQLiteOpenHelper calls onCreate when the database has no schema yet, and onUpgrade when the
 * stored version is lower than DATABASE_VERSION. Both methods pass the database to the six table
 * helpers in the same fixed order.
 */
package ly.adf.adflypublisher.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import ly.adf.adflypublisher.db.table.TableAccountCountries;
import ly.adf.adflypublisher.db.table.TablePopadStat;
import ly.adf.adflypublisher.db.table.TablePublisherStat;
import ly.adf.adflypublisher.db.table.TableShortDomains;
import ly.adf.adflypublisher.db.table.TableUrl;
import ly.adf.adflypublisher.db.table.TableUrlGroup;

public class DbOpenHelper extends SQLiteOpenHelper {

    // If you change the database schema, you must increment the database version.
    private static final int DATABASE_VERSION = 4;

    public static final String LOG_TAG = "DbOpenHelper";

    private static final String DATABASE_NAME = "adfly.db";

    public DbOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs this inside a transaction, so if any table helper throws, no
        // partly built schema is kept.
        TableUrl.onCreate(db);
        TablePublisherStat.onCreate(db);
        TablePopadStat.onCreate(db);
        TableUrlGroup.onCreate(db);
        TableShortDomains.onCreate(db);
        TableAccountCountries.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        // Each table helper receives both version numbers and decides what happens to its own
        // table. The warning above is logged before any of them runs.
        TableUrl.onUpgrade(db, oldVersion, newVersion);
        TablePublisherStat.onUpgrade(db, oldVersion, newVersion);
        TablePopadStat.onUpgrade(db, oldVersion, newVersion);
        TableUrlGroup.onUpgrade(db, oldVersion, newVersion);
        TableShortDomains.onUpgrade(db, oldVersion, newVersion);
        TableAccountCountries.onUpgrade(db, oldVersion, newVersion);
    }
}
