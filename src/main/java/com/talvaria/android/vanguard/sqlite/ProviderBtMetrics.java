/*
 * Exposes table "ba" through four content URIs: two for inserting and two for querying, routed by
 * a UriMatcher that onCreate builds. Callers get the URIs from the static getters, which build
 * each one once from the app package name plus ".btmetricsprovider" and keep it in a static field
 * shared by every instance. A single insert returns a row URI and sends a change notice on the
 * base "btmetrics" path, while a bulk insert runs in one transaction and sends none. Each query
 * cursor is tied to the URI it was queried with, and update and delete throw on every call.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

/**
 * Content provider for the metric rows in table "ba". Queries pass the caller's projection,
 * selection and sort through; the single query returns only the first row of that order.
 */
public class ProviderBtMetrics extends ContentProvider {

    /**
     * Set on the first call to the matching getter and reused after that; being static, they are
     * shared by all callers and provider instances in the process.
     */
    private static Uri btMetricsInsertUri;
    private static Uri btMetricsInsertBulkUri;
    private static Uri btMetricsQuerySingleUri;
    private static Uri btMetricsQueryAllUri;

    /**
     * Match codes returned by uriMatcher. Each registered path maps to one code, and any other URI
     * yields UriMatcher.NO_MATCH, which falls through to the error branches.
     */
    private static final int BT_METRICS_INSERT = 1;
    private static final int BT_METRICS_INSERT_BULK = 2;
    private static final int BT_METRICS_QUERY_SINGLE = 3;
    private static final int BT_METRICS_QUERY_ALL = 4;

    /**
     * Both are assigned in onCreate, and insert, bulkInsert and query dereference them without
     * checks.
     */
    private UriMatcher uriMatcher;
    private DatabaseHelperVanguard dbHelper;

    /**
     * The URIs are cached from the first context, so later calls may pass a null context.
     */
    public static Uri getBtMetricsInsert(Context context) {
        if(btMetricsInsertUri == null)
            btMetricsInsertUri = Uri.parse("content://" + getAuthority(context) + "/btmetrics/new");

        return btMetricsInsertUri;
    }

    public static Uri getBtMetricsInsertBulk(Context context) {
        if(btMetricsInsertBulkUri == null)
            btMetricsInsertBulkUri = Uri.parse("content://" + getAuthority(context) + "/btmetrics/bulk");

        return btMetricsInsertBulkUri;
    }

    public static Uri getBtMetricsQuerySingle(Context context) {
        if(btMetricsQuerySingleUri == null)
            btMetricsQuerySingleUri = Uri.parse("content://" + getAuthority(context) + "/btmetrics/single");

        return btMetricsQuerySingleUri;
    }

    public static Uri getBtMetricsQueryAll(Context context) {
        if(btMetricsQueryAllUri == null)
            btMetricsQueryAllUri = Uri.parse("content://" + getAuthority(context) + "/btmetrics/all");

        return btMetricsQueryAllUri;
    }

    /**
     * The authority is the package name with ".btmetricsprovider" appended, so package com.example
     * gives com.example.btmetricsprovider. The getters and buildUriMatcher both call this, so they
     * always agree on the authority.
     */
    private static String getAuthority(Context context) {
        return context.getApplicationContext().getPackageName() + ".btmetricsprovider";
    }

    @Override
    public boolean onCreate() {
        // The matcher must exist before any insert or query can route a URI.
        uriMatcher = buildUriMatcher(this.getContext());
        dbHelper = DatabaseHelperVanguard.getInstance(this.getContext());
        return false;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only the /btmetrics/new URI is accepted here; the bulk URI throws even though it writes
        // the same table.
        if(uriMatcher.match(uri) != BT_METRICS_INSERT)
            throw new IllegalArgumentException("GeneralError URI: " + uri);

        // insert returns the new rowid, or -1 on failure. On -1 the method returns null and sends
        // no change notice.
        long id = dbHelper.getWritableDatabase().insert("ba", null, values);
        if(id == -1)
            return null;

        // The row URI appends the rowid, so id 42 gives .../btmetrics/42. That path is not
        // registered in the matcher, so passing it back to query throws.
        Uri resultUri = Uri.parse("content://" + getAuthority(this.getContext()) + "/btmetrics/" + id);
        this.getContext().getContentResolver().notifyChange(Uri.parse("content://" + getAuthority(this.getContext()) + "/btmetrics"), null);
        return resultUri;
    }

    /**
     * All rows go into one transaction; rows that fail to insert are not counted.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // Rejects every URI except /btmetrics/bulk.
        if(uriMatcher.match(uri) != BT_METRICS_INSERT_BULK)
            throw new IllegalArgumentException("GeneralError URI: " + uri);

        int rows = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The transaction commits only if setTransactionSuccessful is reached. An exception in the
        // loop skips that call, so endTransaction rolls back every row inserted so far. An empty
        // array commits nothing and returns 0.
        db.beginTransaction();
        try {
            for(int i = 0; i < values.length; i++) {
                if (db.insert("ba", null, values[i]) != -1)
                    rows++;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // Unlike insert, this sends no notifyChange after the rows are committed.
        return rows;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String where, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("ba");
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor;

        // An unknown URI throws before any query runs.
        switch(uriMatcher.match(uri))
        {
            // With a null sortOrder the ORDER BY text becomes "_id LIMIT 1", which returns the row
            // with the lowest _id. A caller sort such as "x DESC" becomes "x DESC LIMIT 1".
            case BT_METRICS_QUERY_SINGLE:
                // This query overload has no limit argument, so "LIMIT 1" rides on the ORDER BY text.
                cursor = queryBuilder.query(db, projection, where, selectionArgs, null, null,
                        (sortOrder == null ? "_id" : sortOrder) + " LIMIT 1");
                break;

            case BT_METRICS_QUERY_ALL:
                // Returns every row matching the caller's selection; a null sortOrder leaves the
                // order to SQLite.
                cursor = queryBuilder.query(db, projection, where, selectionArgs, null, null, sortOrder);
                break;

            default:
                throw new IllegalArgumentException("GeneralError URI: " + uri);
        }

        // Registers the cursor for change notices on the exact URI it was queried with.
        if(cursor != null)
            cursor.setNotificationUri(this.getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        // No update is offered, so every call throws whatever the URI.
        throw new IllegalArgumentException("GeneralError URI: " + uri);
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        // No delete is offered, so every call throws whatever the URI.
        throw new IllegalArgumentException("GeneralError URI: " + uri);
    }

    /**
     * Registers the four paths under this provider's authority, storing the matcher in the field
     * as well as returning it.
     */
    private UriMatcher buildUriMatcher(Context context) {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        uriMatcher.addURI(getAuthority(context), "btmetrics/new", BT_METRICS_INSERT);
        uriMatcher.addURI(getAuthority(context), "btmetrics/bulk", BT_METRICS_INSERT_BULK);
        uriMatcher.addURI(getAuthority(context), "btmetrics/single", BT_METRICS_QUERY_SINGLE);
        uriMatcher.addURI(getAuthority(context), "btmetrics/all", BT_METRICS_QUERY_ALL);

        return uriMatcher;
    }
}
