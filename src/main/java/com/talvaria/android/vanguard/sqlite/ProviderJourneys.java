/*
 * Content provider for journey rows in table "l", reached at the application package name plus
 * ".journeyprovider". Static getters cache URIs for the base, new, synced, get-by-id and two
 * distance-statistics paths, and buildUriMatcher maps them to the codes that insert, query, update
 * and delete switch on. Inserts stamp column "s" with the active user id. Reads, updates and
 * deletes of a single journey select by column "a" taken from the path, while the statistics paths
 * run fixed aggregate queries. Change notifications are skipped for synced inserts and for certain
 * narrow updates.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.talvaria.android.vanguard.users.UserUtils;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

public class ProviderJourneys extends ContentProvider {
    private UriMatcher uriMatcher;
    private DatabaseHelperVanguard dbHelper;

    /**
     * Cached on first use; get-by-id is a base to which a journey's a value is appended.
     */
    private static Uri baseUri, insertNewUri, insertSyncdUri, getByIdUri, avgDistanceByDayUri, avgDailyDistanceUri;

    /**
     * The values skip 4 to 6; only these six codes are registered in the matcher.
     */
    private static final int QUERY_CODE = 1,
            INSERT_CODE = 2,
            QUERY_BY_ID_CODE = 3,
            AVG_DISTANCE_BY_DATE_CODE = 7,
            AVG_DAILY_DISTANCE_CODE = 8,
            INSERT_SYNCD_CODE = 9;

    public ProviderJourneys() {
    }

    public static Uri getJourneyBase(Context context) {
        if (baseUri == null) {
            baseUri = Uri.parse("content://" + getProviderAuthority(context) + "/journey");
        }
        return baseUri;
    }

    public static Uri getJourneyInsertNew(Context context) {
        if (insertNewUri == null) {
            insertNewUri = Uri.parse("content://" + getProviderAuthority(context) + "/journey/new");
        }
        return insertNewUri;
    }

    public static Uri getJourneyInsertSyncd(Context context) {
        if (insertSyncdUri == null) {
            insertSyncdUri = Uri.parse("content://" + getProviderAuthority(context) + "/journey/syncd");
        }
        return insertSyncdUri;
    }

    /**
     * Base only; queries, updates and deletes need journey/get/<digits>.
     */
    public static Uri getJourneyGetById(Context context) {
        if (getByIdUri == null) {
            getByIdUri = Uri.parse("content://" + getProviderAuthority(context) + "/journey/get");
        }
        return getByIdUri;
    }

    public static Uri getJourneyAvgDistanceByDay(Context context) {
        if (avgDistanceByDayUri == null) {
            avgDistanceByDayUri = Uri.parse("content://" + getProviderAuthority(context) + "/journey/distancebyday");
        }
        return avgDistanceByDayUri;
    }

    public static Uri getJourneyAvgDailyDistance(Context context) {
        if (avgDailyDistanceUri == null) {
            avgDailyDistanceUri = Uri.parse("content://" + getProviderAuthority(context) + "/journey/dailydistance");
        }
        return avgDailyDistanceUri;
    }

    private static String getProviderAuthority(Context context) {
        return context.getApplicationContext().getPackageName() + ".journeyprovider";
    }

    @Override
    public boolean onCreate() {
        uriMatcher = buildUriMatcher(getContext());
        dbHelper = DatabaseHelperVanguard.getInstance(getContext());
        return false;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Insert Journeys
     */
    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        long id;
        Uri uriReturn;

        boolean notify = true;

        switch (uriMatcher.match(uri)) {
            case INSERT_SYNCD_CODE:
                // synced journeys are stored without notifying observers and without a result uri
                notify = false;
                // Overwrites any caller-supplied s with the active user id, so contentValues must
                // not be null here.
                contentValues.put("s", UserUtils.getActiveUserId(getContext()));
                // The row id returned by insert is discarded, since no result URI is produced.
                db.insert("l", null, contentValues);
                uriReturn = null;
                break;
            case INSERT_CODE:
                contentValues.put("s", UserUtils.getActiveUserId(getContext()));
                id = db.insert("l", null, contentValues);
                // The result URI carries the caller's a value, not the row id returned by insert,
                // so it fits the get-by-id lookup on column a; a = 5 gives .../journey/get/5, and
                // only an all-digit value will match that path.
                uriReturn = Uri.withAppendedPath(getJourneyGetById(getContext()), contentValues.getAsString("a"));
                break;
            case QUERY_CODE:
            case QUERY_BY_ID_CODE:
            case AVG_DISTANCE_BY_DATE_CODE:
            case AVG_DAILY_DISTANCE_CODE:
            // The listed read paths fall through to default, so they throw just as unregistered
            // paths do.
            default:
                throw new IllegalArgumentException("GeneralError URI: " + uri);
        }

        if (notify) {
            // For INSERT_CODE this notifies the new journey's get-by-id URI.
            getContext().getContentResolver().notifyChange(uriReturn, null);
        }

        return uriReturn;
    }

    /**
     * Get Journeys
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = null;
        builder.setTables("l");

        switch (uriMatcher.match(uri)) {
            case QUERY_CODE:
                cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            // INSERT_CODE yields a null cursor; INSERT_SYNCD_CODE is not listed, so it reaches
            // default and throws.
            case INSERT_CODE:
                break;
            case QUERY_BY_ID_CODE:
                // With no projection, the table's AVAILABLE_COLUMNS are returned.
                if (projection == null) {
                    projection = TableHelperJourneys.AVAILABLE_COLUMNS;
                }

                // The caller's selection, args and sort order are all replaced; "#" guarantees a
                // numeric segment.
                selection = "a = " + uri.getLastPathSegment();
                cursor = builder.query(db, projection, selection, null, null, null, null);
                break;
            case AVG_DISTANCE_BY_DATE_CODE:
                // grouped per day (86400000 ms)
                cursor = builder.query(db, new String[]{"AVG(i)", "MIN(a)"}, null, null, "a / 86400000", null, null);
                break;
            case AVG_DAILY_DISTANCE_CODE:
                // Total i is divided by the number of distinct day buckets: i values 10, 20 and 30
                // spread over 2 days give 60/2 = 30, and SQLite truncates the result if both
                // operands are integers.
                cursor = builder.query(db, new String[]{"SUM(i)/COUNT(DISTINCT(a / 86400000))"}, null, null, null, null, null);
                break;
            default:
                throw new IllegalArgumentException("GeneralError URI: " + uri);
        }
        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return cursor;
    }

    /**
     * Update Journeys
     */
    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int rowsUpdated = 0;

        switch (uriMatcher.match(uri)) {
            case QUERY_CODE:
                // The base path updates with the caller's selection; a null selection updates
                // every row.
                rowsUpdated = db.update("l", contentValues, selection, selectionArgs);
                break;
            case INSERT_CODE:
                break;
            case QUERY_BY_ID_CODE:
                // Updates one journey by its a value, ignoring the caller's selection.
                rowsUpdated = db.update("l", contentValues, "a = " + uri.getLastPathSegment(), null);
                break;
            case AVG_DISTANCE_BY_DATE_CODE:
                break;
            case AVG_DAILY_DISTANCE_CODE:
                break;
            default:
                throw new IllegalArgumentException("GeneralError URI: " + uri);
        }

        // no change notification when only "aa", or only "z" and "aa", were updated
        boolean notify = false;
        // For example, values {z, aa} or {aa} set notify and suppress the notification, while {aa,
        // b} or any other set leaves it false and notifies; contentValues must not be null.
        if (contentValues.size() == 2 && contentValues.containsKey("z") && contentValues.containsKey("aa")) {
            notify = true;
        } else if (contentValues.size() == 1 && contentValues.containsKey("aa")) {
            notify = true;
        }

        if (!notify) {
            // This runs for every matched path, including ones that updated nothing.
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return rowsUpdated;
    }

    /**
     * Delete Journeys
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int rowsDeleted = 0;

        switch (uriMatcher.match(uri)) {
            case QUERY_CODE:
                // The base path deletes nothing but still notifies below.
                break;
            case INSERT_CODE:
                break;
            case QUERY_BY_ID_CODE:
                // Deletes the journey whose a equals the numeric path segment.
                rowsDeleted = db.delete("l", "a = " + uri.getLastPathSegment(), null);
                break;
            case AVG_DISTANCE_BY_DATE_CODE:
                break;
            case AVG_DAILY_DISTANCE_CODE:
                break;
            default:
                throw new IllegalArgumentException("GeneralError URI: " + uri);
        }

        // The notification follows every matched path, regardless of rowsDeleted.
        getContext().getContentResolver().notifyChange(uri, null);

        return rowsDeleted;
    }

    private UriMatcher buildUriMatcher(Context context) {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        uriMatcher.addURI(getProviderAuthority(context), "journey", QUERY_CODE);
        uriMatcher.addURI(getProviderAuthority(context), "journey/new", INSERT_CODE);
        // Registered here but handled only by insert; query, update and delete all throw for it.
        uriMatcher.addURI(getProviderAuthority(context), "journey/syncd", INSERT_SYNCD_CODE);
        // "#" matches digits only, so the a value in the id path is numeric.
        uriMatcher.addURI(getProviderAuthority(context), "journey/get/#", QUERY_BY_ID_CODE);
        uriMatcher.addURI(getProviderAuthority(context), "journey/distancebyday", AVG_DISTANCE_BY_DATE_CODE);
        uriMatcher.addURI(getProviderAuthority(context), "journey/dailydistance", AVG_DAILY_DISTANCE_CODE);

        return uriMatcher;
    }
}
