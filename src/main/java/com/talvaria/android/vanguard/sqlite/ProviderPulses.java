/*
 * Serves table "p" through a content provider under the ".pulseprovider" authority. Most read,
 * update and delete patterns end in a "#" segment, which the methods read back with
 * getLastPathSegment and write inline into the SQL. That segment is an _id for pulse/id and a
 * value of column "a" for the start, end, pulses and avg paths. Rows come in one at a time through
 * pulse/new, or as an array in a single transaction through pulse/bulk. The static getters return
 * base URIs without the numeric segment, so callers must append a number before those URIs match.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.talvaria.android.wunelliutilities.StringUtils;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

public class ProviderPulses extends ContentProvider {

    /**
     * Cached base URIs, built once per process. Those for start, end, id, pulses and avg still
     * need a trailing number to match their patterns.
     */
    private static Uri pulseNewUri;
    private static Uri pulseStartUri;
    private static Uri pulseEndUri;
    private static Uri pulseIdUri;
    private static Uri pulsesUri;
    private static Uri avgSpeedUri;
    private static Uri bulkInsertUri;
    private static Uri pulseDeleteUri;

    /**
     * Match codes, compared only in the switches; their values only need to be distinct.
     */
    private static final int PULSE_NEW = 1;
    private static final int PULSE_START = 2;
    private static final int PULSE_END = 3;
    private static final int PULSE_ID = 4;
    private static final int PULSES_JOURNEY = 9;
    private static final int PULSE_AVG_SPEED = 17;
    private static final int PULSE_BULK_INSERT = 18;
    private static final int PULSE_DELETE = 19;

    private UriMatcher uriMatcher;
    private DatabaseHelperVanguard dbHelper;

    public static Uri getInsertNew(Context context) {
        if(pulseNewUri == null)
            pulseNewUri = Uri.parse("content://" + getAuthority(context) + "/pulse/new");

        return pulseNewUri;
    }

    public static Uri getGetStartPulseForJourney(Context context) {
        if(pulseStartUri == null)
            pulseStartUri = Uri.parse("content://" + getAuthority(context) + "/pulse/start");

        return pulseStartUri;
    }

    public static Uri getGetEndPulseForJourney(Context context) {
        if(pulseEndUri == null)
            pulseEndUri = Uri.parse("content://" + getAuthority(context) + "/pulse/end");

        return pulseEndUri;
    }

    public static Uri getGetPulseById(Context context) {
        if(pulseIdUri == null)
            pulseIdUri = Uri.parse("content://" + getAuthority(context) + "/pulse/id");

        return pulseIdUri;
    }

    public static Uri getGetPulsesForJourney(Context context) {
        if(pulsesUri == null)
            pulsesUri = Uri.parse("content://" + getAuthority(context) + "/pulse/pulses");

        return pulsesUri;
    }

    public static Uri getGetAvgSpeed(Context context) {
        if(avgSpeedUri == null)
            avgSpeedUri = Uri.parse("content://" + getAuthority(context) + "/pulse/avg");

        return avgSpeedUri;
    }

    public static Uri getInsertBulk(Context context) {
        if(bulkInsertUri == null)
            bulkInsertUri = Uri.parse("content://" + getAuthority(context) + "/pulse/bulk");

        return bulkInsertUri;
    }

    public static Uri getDelete(Context context) {
        if(pulseDeleteUri == null)
            pulseDeleteUri = Uri.parse("content://" + getAuthority(context) + "/pulse/delete");

        return pulseDeleteUri;
    }

    /**
     * Builds the authority from the application package name plus ".pulseprovider".
     */
    private static String getAuthority(Context context) {
        return context.getApplicationContext().getPackageName() + ".pulseprovider";
    }

    @Override
    public boolean onCreate() {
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
        long id = -1;
        Uri resultUri = null;

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        switch(uriMatcher.match(uri)) {
            case PULSE_NEW:
                id = db.insert("p", null, values);
                // The result is a relative URI with no scheme or authority, for example
                // pulse/pulse_new/57 for row 57. It is not cleared when the insert fails, so a
                // failure returns pulse/pulse_new/-1.
                resultUri = Uri.parse("pulse/pulse_new/" + id);
                break;

            case PULSE_START:
            case PULSE_END:
            case PULSE_ID:
            case PULSES_JOURNEY:
            case PULSE_AVG_SPEED:
            case PULSE_BULK_INSERT:
            case PULSE_DELETE:
                break;

            default:
                throw new IllegalArgumentException("GeneralError URI: " + uri);
        }

        if(id != -1)
            this.getContext().getContentResolver().notifyChange(Uri.parse("content://" + getAuthority(this.getContext()) + "/pulse"), null);

        return resultUri;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int rows = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        switch(uriMatcher.match(uri)) {
            case PULSE_BULK_INSERT:
                // All rows share one transaction. rows counts only inserts that returned an id,
                // and failed rows are skipped while the rest still commit, so 10 values with 2
                // failing return 8. Bulk inserts send no change notification.
                db.beginTransaction();
                for(int i = 0; i < values.length; i++) {
                    long id = db.insert("p", null, values[i]);
                    if (id != -1)
                        rows++;
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                break;

            case PULSE_NEW:
            case PULSE_START:
            case PULSE_END:
            case PULSE_ID:
            case PULSES_JOURNEY:
            case PULSE_AVG_SPEED:
            case PULSE_DELETE:
                break;

            default:
                throw new IllegalArgumentException("GeneralError URI: " + uri);
        }

        return rows;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String where, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        // Every code reads the same table, so the table is set once before the switch.
        queryBuilder.setTables("p");
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        switch(uriMatcher.match(uri))
        {
            case PULSE_START:
                if(projection == null)
                    projection = new String[]{"_id"};

                // Finds the smallest _id among rows whose "a" equals the last segment. LIMIT
                // travels inside the order string, so pulse/start/12 runs WHERE a = 12 ORDER BY
                // _id ASC LIMIT 1. A null projection falls back to just _id.
                cursor = queryBuilder.query(db, projection, "a = " + uri.getLastPathSegment(), null, null, null, "_id ASC LIMIT 1");
                break;

            case PULSE_END:
                if(projection == null)
                    projection = new String[]{"_id"};
                // Same as the start case but descending, which gives the row with the largest _id.
                cursor =  queryBuilder.query(db, projection, "a = " + uri.getLastPathSegment(), null, null, null, "_id DESC LIMIT 1");
                break;

            case PULSE_ID:
                // projection is passed through, so a null projection selects every column.
                cursor = queryBuilder.query(db, projection, "_id = " + uri.getLastPathSegment(), null, null, null, null);
                break;

            case PULSES_JOURNEY:
                where = (StringUtils.isNullOrWhiteSpace(where)) ? "" : where + " AND ";
                cursor = queryBuilder.query(db, projection, (where + "a = " + uri.getLastPathSegment()), selectionArgs, null, null, sortOrder);
                break;

            case PULSE_AVG_SPEED:
                // Average over the journey's pulses, leaving out its first and last one
                String avgWhere = "a = " + uri.getLastPathSegment() + " and _id > " +
                        "(select min(_id) from p where a = " + uri.getLastPathSegment() + ") and _id < " +
                        "(select max(_id) from p where a = " + uri.getLastPathSegment() + ")";
                // The cursor has one row with one column, avg(g). With two or fewer pulses the
                // range is empty and the value is NULL.
                cursor = queryBuilder.query(db, new String[] {"avg(g)"}, avgWhere, null, null, null, null);
                break;

            case PULSE_BULK_INSERT:
            case PULSE_NEW:
            case PULSE_DELETE:
                break;

            default:
                throw new IllegalArgumentException("GeneralError URI: " + uri);
        }

        // The request URI, including its numeric segment, is registered for change notifications.
        if(cursor != null)
            cursor.setNotificationUri(this.getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        int rowsUpdated = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        switch(uriMatcher.match(uri))
        {
            case PULSE_ID:
                // Only pulse/id/# updates, by _id; where and whereArgs are ignored. For example,
                // pulse/id/57 updates row 57.
                rowsUpdated = db.update("p", values, "_id = " + uri.getLastPathSegment(), null);
                break;

            case PULSE_START:
            case PULSE_END:
            case PULSE_NEW:
            case PULSES_JOURNEY:
            case PULSE_AVG_SPEED:
            case PULSE_BULK_INSERT:
            case PULSE_DELETE:
                break;

            default:
                throw new IllegalArgumentException("GeneralError URI: " + uri);
        }

        if(rowsUpdated > 0)
            this.getContext().getContentResolver().notifyChange(uri, null);

        return rowsUpdated;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        int rowsDeleted = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        switch(uriMatcher.match(uri))
        {
            case PULSE_ID:
                rowsDeleted = db.delete("p", "_id = " + uri.getLastPathSegment(), null);
                break;

            case PULSES_JOURNEY:
                // Removes every row whose "a" equals the last segment, ignoring where and
                // whereArgs.
                rowsDeleted = db.delete("p", "a = " + uri.getLastPathSegment(), null);
                break;

            case PULSE_DELETE:
                // pulse/delete uses the caller's where and whereArgs as given; a null where
                // removes every row.
                rowsDeleted = db.delete("p", where, whereArgs);
                break;

            case PULSE_NEW:
            case PULSE_START:
            case PULSE_END:
            case PULSE_AVG_SPEED:
            case PULSE_BULK_INSERT:
                break;

            default:
                throw new IllegalArgumentException("GeneralError URI: " + uri);
        }

        // Notifies the called URI even when zero rows were deleted.
        this.getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    /**
     * "#" accepts only digits, so pulse/id/abc matches nothing and throws, and any segment written
     * into the SQL is made of digits.
     */
    private UriMatcher buildUriMatcher(Context context) {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        uriMatcher.addURI(getAuthority(context), "pulse/new", PULSE_NEW);
        uriMatcher.addURI(getAuthority(context), "pulse/start/#", PULSE_START);
        uriMatcher.addURI(getAuthority(context), "pulse/end/#", PULSE_END);
        uriMatcher.addURI(getAuthority(context), "pulse/id/#", PULSE_ID);
        uriMatcher.addURI(getAuthority(context), "pulse/pulses/#", PULSES_JOURNEY);
        uriMatcher.addURI(getAuthority(context), "pulse/avg/#", PULSE_AVG_SPEED);
        uriMatcher.addURI(getAuthority(context), "pulse/bulk", PULSE_BULK_INSERT);
        uriMatcher.addURI(getAuthority(context), "pulse/delete", PULSE_DELETE);

        return uriMatcher;
    }
}
