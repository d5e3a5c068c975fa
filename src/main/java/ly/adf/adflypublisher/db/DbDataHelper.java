/*
 * Moves the app's data between model objects and six SQLite tables through a SqlBrite database.
 * Each save method turns one object into ContentValues and inserts it with replace-on-conflict,
 * stamping sync_date with the current time where that column is written. Each list variant wraps
 * those single saves in one transaction. The MAP_ constants run a SqlBrite Query and turn every
 * cursor row back into a model object, closing the cursor when done. Publisher and popad stats
 * keep their nested data lists as Gson JSON text in a json_data column, written on save and parsed
 * back on read, and the getQuery helpers build the SELECT strings.
 */
package ly.adf.adflypublisher.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.sqlbrite.SqlBrite;
import com.squareup.sqlbrite.SqlBrite.Query;

import java.util.ArrayList;
import java.util.List;

import ly.adf.adflypublisher.model.AccountCountry;
import ly.adf.adflypublisher.model.PopadStat;
import ly.adf.adflypublisher.model.PopadStatData;
import ly.adf.adflypublisher.model.PublisherStat;
import ly.adf.adflypublisher.model.PublisherStatData;
import ly.adf.adflypublisher.model.ShortDomain;
import ly.adf.adflypublisher.model.Url;
import ly.adf.adflypublisher.model.UrlGroup;

import rx.functions.Func1;

public class DbDataHelper {
    /**
     * One shared Gson instance both writes and reads the json_data columns, so the JSON format is
     * the same in both directions.
     */
    private static Gson sGson = new Gson();

    /**
     * Empties every table this class writes to by deleting with a null where clause, so the rows
     * go but the tables stay. Each delete runs on its own, outside any transaction, so if one
     * throws, the tables before it are already empty.
     */
    public static void clearTables(final SqlBrite db) {
        db.delete("publisher_stat", null);
        db.delete("popad_stat", null);
        db.delete("url", null);
        db.delete("url_group", null);
        db.delete("short_url_domains", null);
        db.delete("account_countries", null);
    }

    public static void saveAccountCountries(final SqlBrite db, final List<AccountCountry> list) {
        // If any single save throws, setTransactionSuccessful is skipped and endTransaction in
        // finally rolls the whole batch back, so the table is not left holding half the list. An
        // empty list opens and commits a transaction that writes nothing.
        db.beginTransaction();
        try {
            for (AccountCountry item : list) {
                saveAccountCountry(db, item);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * CONFLICT_REPLACE makes a row that collides with an existing one on a key replace it instead
     * of failing, so saving the same countries again updates them. The return value is whatever
     * insert reports for the written row.
     */
    public static long saveAccountCountry(final SqlBrite db, final AccountCountry item) {
        ContentValues values = new ContentValues();
        values.put("_id", item.id);
        values.put("country_name", item.countryName);
        values.put("country_code", item.countryCode);
        values.put("telephone_code", item.telephoneCode);
        return db.insert("account_countries", values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void saveShortDomains(final SqlBrite db, final List<ShortDomain> list) {
        // Same all-or-nothing batch as saveAccountCountries, applied to domains.
        db.beginTransaction();
        try {
            for (ShortDomain item : list) {
                saveShortDomain(db, item);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The domain key goes in a column named id, not _id as in the other tables, and
     * MAP_SHORT_DOMAINS reads it back by that name. isDomainPublic is stored by SQLite as the
     * integer 1 or 0, which DbUtils.getBoolean turns back into a boolean.
     */
    public static long saveShortDomain(final SqlBrite db, final ShortDomain item) {
        ContentValues values = new ContentValues();
        values.put("id", item.id);
        values.put("domain_name", item.domainName);
        values.put("is_public", item.isDomainPublic);
        return db.insert("short_url_domains", values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void saveUrls(final SqlBrite db, final List<Url> list) {
        // Same all-or-nothing batch as the other list saves, applied to URLs.
        db.beginTransaction();
        try {
            for (Url item : list) {
                saveUrl(db, item);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Copies every Url field except syncDate. The sync_date column instead gets the time of this
     * save, so a row read back reports when it was last written locally, not any value the caller
     * set.
     */
    public static long saveUrl(final SqlBrite db, final Url item) {
        ContentValues values = new ContentValues();
        values.put("_id", item.urlId);
        values.put("counter", item.counter);
        values.put("base62", item.base62);
        values.put("custom_name", item.customName);
        values.put("domain_id", item.domainId);
        values.put("domain_name", item.domainName);
        values.put("advert_type", item.advertType);
        values.put("url", item.url);
        values.put("title", item.title);
        values.put("uniques", item.uniques);
        values.put("visits", item.visits);
        values.put("earnings", item.earnings);
        values.put("sync_date", System.currentTimeMillis());
        return db.insert("url", values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Serves as a SqlBrite query mapper. query.run() gives a cursor over the result, each row
     * becomes a Url with all thirteen columns read by name, and the cursor is closed in finally
     * even when a column lookup throws. If a query's projection lacks any of these columns,
     * DbUtils throws IllegalArgumentException.
     */
    public static final Func1<Query, List<Url>> MAP_URL = new Func1<Query, List<Url>>() {
        @Override
        public List<Url> call(Query query) {
            Cursor cursor = query.run();
            try {
                // Sizing the list to getCount avoids regrowing it, and an empty result yields an
                // empty list rather than null.
                List<Url> items = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    Url item = new Url();
                    item.urlId = DbUtils.getLong(cursor, "_id");
                    item.counter = DbUtils.getInt(cursor, "counter");
                    item.base62 = DbUtils.getString(cursor, "base62");
                    item.customName = DbUtils.getString(cursor, "custom_name");
                    item.domainId = DbUtils.getInt(cursor, "domain_id");
                    item.domainName = DbUtils.getString(cursor, "domain_name");
                    item.advertType = DbUtils.getInt(cursor, "advert_type");
                    item.url = DbUtils.getString(cursor, "url");
                    item.title = DbUtils.getString(cursor, "title");
                    item.uniques = DbUtils.getInt(cursor, "uniques");
                    item.visits = DbUtils.getInt(cursor, "visits");
                    item.earnings = DbUtils.getDouble(cursor, "earnings");
                    item.syncDate = DbUtils.getLong(cursor, "sync_date");
                    items.add(item);
                }
                return items;
            } finally {
                cursor.close();
            }
        }
    };

    /**
     * Reads id, domain_name and is_public. is_public comes back true only when the stored value is
     * exactly 1.
     */
    public static final Func1<Query, List<ShortDomain>> MAP_SHORT_DOMAINS = new Func1<Query, List<ShortDomain>>() {
        @Override
        public List<ShortDomain> call(Query query) {
            Cursor cursor = query.run();
            try {
                List<ShortDomain> items = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    ShortDomain item = new ShortDomain();
                    item.id = DbUtils.getLong(cursor, "id");
                    item.domainName = DbUtils.getString(cursor, "domain_name");
                    item.isDomainPublic = DbUtils.getBoolean(cursor, "is_public");
                    items.add(item);
                }
                return items;
            } finally {
                cursor.close();
            }
        }
    };

    /**
     * Reads back the same four columns saveAccountCountry writes, with the key taken from _id.
     */
    public static final Func1<Query, List<AccountCountry>> MAP_ACCOUNT_COUNTRIES = new Func1<Query, List<AccountCountry>>() {
        @Override
        public List<AccountCountry> call(Query query) {
            Cursor cursor = query.run();
            try {
                List<AccountCountry> items = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    AccountCountry item = new AccountCountry();
                    item.id = DbUtils.getLong(cursor, "_id");
                    item.countryName = DbUtils.getString(cursor, "country_name");
                    item.countryCode = DbUtils.getString(cursor, "country_code");
                    item.telephoneCode = DbUtils.getString(cursor, "telephone_code");
                    items.add(item);
                }
                return items;
            } finally {
                cursor.close();
            }
        }
    };

    /**
     * Reads _id, name and sync_date. sync_date holds the time saveUrlGroup last wrote the row.
     */
    public static final Func1<Query, List<UrlGroup>> MAP_URL_GROUP = new Func1<Query, List<UrlGroup>>() {
        @Override
        public List<UrlGroup> call(Query query) {
            Cursor cursor = query.run();
            try {
                List<UrlGroup> items = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    UrlGroup item = new UrlGroup();
                    item.id = DbUtils.getLong(cursor, "_id");
                    item.name = DbUtils.getString(cursor, "name");
                    item.syncDate = DbUtils.getLong(cursor, "sync_date");
                    items.add(item);
                }
                return items;
            } finally {
                cursor.close();
            }
        }
    };

    public static void saveUrlGroups(final SqlBrite db, final List<UrlGroup> list) {
        db.beginTransaction();
        try {
            for (UrlGroup item : list) {
                saveUrlGroup(db, item);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * As in saveUrl, the stored sync_date is the time of this save, not item.syncDate.
     */
    public static long saveUrlGroup(final SqlBrite db, final UrlGroup item) {
        ContentValues values = new ContentValues();
        values.put("_id", item.id);
        values.put("name", item.name);
        values.put("sync_date", System.currentTimeMillis());
        return db.insert("url_group", values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The nested data list gets no columns of its own, because Gson writes it as one JSON string
     * into json_data. A null data list is written as the text null, which MAP_PUBLISHER_STATS
     * later parses back to a null list rather than an empty one.
     */
    public static long savePublisherStat(final SqlBrite db, final PublisherStat item) {
        ContentValues values = new ContentValues();
        values.put("month", item.month);
        values.put("visitors", item.visitors);
        values.put("avg_cpm", item.avgCpm);
        values.put("earned", item.earned);
        values.put("json_data", sGson.toJson(item.data));
        values.put("sync_date", System.currentTimeMillis());
        return db.insert("publisher_stat", values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static final Func1<Query, List<PublisherStat>> MAP_PUBLISHER_STATS = new Func1<Query, List<PublisherStat>>() {
        @Override
        public List<PublisherStat> call(Query query) {
            Cursor cursor = query.run();
            try {
                List<PublisherStat> items = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    PublisherStat item = new PublisherStat();
                    item.month = DbUtils.getString(cursor, "month");
                    item.visitors = DbUtils.getLong(cursor, "visitors");
                    item.avgCpm = DbUtils.getFloat(cursor, "avg_cpm");
                    item.earned = DbUtils.getDouble(cursor, "earned");
                    item.syncDate = DbUtils.getLong(cursor, "sync_date");
                    // data starts as an empty list, so a missing column, an empty string or
                    // unparseable JSON all leave the item with no entries instead of null.
                    item.data = new ArrayList<>();
                    try {
                        // getColumnIndex returns -1 rather than throwing when a query's projection
                        // leaves json_data out. Such queries still yield stats, just without their
                        // data lists.
                        if (cursor.getColumnIndex("json_data") >= 0) {
                            String jsonData = cursor.getString(cursor.getColumnIndex("json_data"));
                            if (!TextUtils.isEmpty(jsonData)) {
                                // The anonymous TypeToken subclass keeps the generic type
                                // ArrayList<PublisherStatData> at run time, so Gson builds
                                // PublisherStatData elements instead of generic maps.
                                item.data = sGson.fromJson(jsonData, new TypeToken<ArrayList<PublisherStatData>>() {
                                }.getType());
                            }
                        }
                    } catch (Exception e) {
                        // A parse failure only prints its stack trace. The row is still added, and
                        // data keeps the empty list because the failed assignment never happened.
                        e.printStackTrace();
                    }
                    items.add(item);
                }
                return items;
            } finally {
                cursor.close();
            }
        }
    };

    /**
     * Uses the same JSON scheme as savePublisherStat, with the PopadStatData list in json_data and
     * sync_date set to the save time.
     */
    public static long savePopadStat(final SqlBrite db, final PopadStat item) {
        ContentValues values = new ContentValues();
        values.put("month", item.month);
        values.put("total_amount", item.totalAmount);
        values.put("grand_total_amount", item.grandTotalAmount);
        values.put("json_data", sGson.toJson(item.data));
        values.put("sync_date", System.currentTimeMillis());
        return db.insert("popad_stat", values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static final Func1<Query, List<PopadStat>> MAP_POPAD_STATS = new Func1<Query, List<PopadStat>>() {
        @Override
        public List<PopadStat> call(Query query) {
            Cursor cursor = query.run();
            try {
                List<PopadStat> items = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    PopadStat item = new PopadStat();
                    item.month = DbUtils.getString(cursor, "month");
                    item.totalAmount = DbUtils.getDouble(cursor, "total_amount");
                    item.grandTotalAmount = DbUtils.getDouble(cursor, "grand_total_amount");
                    item.syncDate = DbUtils.getLong(cursor, "sync_date");
                    // Uses the same empty-list default and tolerant JSON parsing as
                    // MAP_PUBLISHER_STATS, here typed as ArrayList<PopadStatData>.
                    item.data = new ArrayList<>();
                    try {
                        if (cursor.getColumnIndex("json_data") >= 0) {
                            String jsonData = cursor.getString(cursor.getColumnIndex("json_data"));
                            if (!TextUtils.isEmpty(jsonData)) {
                                item.data = sGson.fromJson(jsonData, new TypeToken<ArrayList<PopadStatData>>() {
                                }.getType());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    items.add(item);
                }
                return items;
            } finally {
                cursor.close();
            }
        }
    };

    // Builds a SELECT * query string for the given table.
    public static String getQuery(String tableName, String where) {
        // Passing null columns makes the builder emit *, and a null where drops the WHERE clause.
        // For example, getQuery("url", "domain_id = 3") gives SELECT * FROM url WHERE domain_id =
        // 3. The where text is pasted in as written, with no arguments bound.
        return SQLiteQueryBuilder.buildQueryString(false, tableName, null, where, null, null, null, null);
    }

    /**
     * Each null or empty clause is left out of the string. buildQueryString throws
     * IllegalArgumentException when having is given without groupBy.
     */
    public static String getQuery(String tableName, String where, String groupBy, String having, String orderBy, String limit) {
        return SQLiteQueryBuilder.buildQueryString(false, tableName, null, where, groupBy, having, orderBy, limit);
    }
}
