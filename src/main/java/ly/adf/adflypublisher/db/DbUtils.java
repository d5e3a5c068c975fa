/*
 * Reads typed values from the cursor's current row by column name. Each index is found with
 * getColumnIndexOrThrow, so a missing column raises IllegalArgumentException instead of reading
 * index -1.
 */
package ly.adf.adflypublisher.db;

import android.database.Cursor;

public final class DbUtils {

    public static final int BOOLEAN_FALSE = 0;
    public static final int BOOLEAN_TRUE = 1;

    public static String getString(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    public static boolean getBoolean(Cursor cursor, String column) {
        // Only a stored 1 counts as true, so 0, 2 or any other integer reads as false.
        return getInt(cursor, column) == BOOLEAN_TRUE;
    }

    public static long getLong(Cursor cursor, String column) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(column));
    }

    public static int getInt(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }

    public static float getFloat(Cursor cursor, String column) {
        return cursor.getFloat(cursor.getColumnIndexOrThrow(column));
    }

    public static double getDouble(Cursor cursor, String column) {
        return cursor.getDouble(cursor.getColumnIndexOrThrow(column));
    }

    /**
     * The class holds static helpers only, and constructing one throws.
     */
    private DbUtils() { throw new AssertionError("No instances."); }
}
