/*
 * Exposes the feedback table "g" of the SQLCipher database through a content provider whose
 * authority is the application package name plus ".feedbackprovider". Static getters build and
 * cache the content URIs for each operation, and buildUriMatcher maps the same paths to integer
 * codes. Insert, query, update and delete each switch on that code: they act only for their own
 * paths, return null or zero for the other known paths, and throw IllegalArgumentException for
 * unknown ones. Each of these four methods opens the database through the shared
 * DatabaseHelperVanguard, which onCreate must obtain first.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

public class ProviderFeedback extends ContentProvider {
    /**
     * Built lazily by the static getters and kept for the life of the process; the authority
     * depends only on the application package name, so the first Context passed fixes it.
     */
    private static Uri insertUri, allUri, byJourneyIdUri, updateUri, deleteUri, deleteByJourneyIdUri;
    private UriMatcher uriMatcher;
    private DatabaseHelperVanguard dbHelper;

    /**
     * Match codes returned by uriMatcher; each data method switches on them, and any path outside
     * this set makes it throw.
     */
    private static final int INSERT_CODE = 1,
        ALL_CODE = 2,
        BY_JOURNEYID_CODE = 3,
        UPDATE_CODE = 4,
        DELETE_CODE = 5,
        DELETEBYJOURNEYID_CODE = 6;

    public ProviderFeedback() {
    }

    public static Uri getFeedbackInsert(Context context) {
        if (insertUri == null) {
            insertUri = Uri.parse("content://" + getProviderAuthority(context) + "/feedback/new");
        }
        return insertUri;
    }

    public static Uri getFeedbackAll(Context context) {
        if (allUri == null) {
            allUri = Uri.parse("content://" + getProviderAuthority(context) + "/feedback");
        }
        return allUri;
    }

    /**
     * Returns the base path without an id; the matcher only accepts "feedback/get/<digits>", so
     * callers must append a journey id before querying.
     */
    public static Uri getFeedbackByJourneyId(Context context) {
        if (byJourneyIdUri == null) {
            byJourneyIdUri = Uri.parse("content://" + getProviderAuthority(context) + "/feedback/get");
        }
        return byJourneyIdUri;
    }

    public static Uri getFeedbackUpdate(Context context) {
        if (updateUri == null) {
            updateUri = Uri.parse("content://" + getProviderAuthority(context) + "/feedback/update");
        }
        return updateUri;
    }

    public static Uri getFeedbackDelete(Context context) {
        if (deleteUri == null) {
            deleteUri = Uri.parse("content://" + getProviderAuthority(context) + "/feedback/delete");
        }
        return deleteUri;
    }

    /**
     * Also a base only: delete matches "feedback/deletebyjourney/<digits>", so an id must be
     * appended.
     */
    public static Uri getFeedbackDeleteByJourneyId(Context context) {
        if (deleteByJourneyIdUri == null) {
            deleteByJourneyIdUri = Uri.parse("content://" + getProviderAuthority(context) + "/feedback/deletebyjourney");
        }
        return deleteByJourneyIdUri;
    }

    /**
     * Every URI and matcher entry is built on this authority; for example, a package x.y gives
     * x.y.feedbackprovider.
     */
    private static String getProviderAuthority(Context context) {
        return context.getApplicationContext().getPackageName() + ".feedbackprovider";
    }

    @Override
    public boolean onCreate() {
        uriMatcher = buildUriMatcher(getContext());
        // SQLCipher's native libraries are loaded before the helper is fetched, because the
        // database classes used below depend on them.
        SQLiteDatabase.loadLibs(getContext());
        dbHelper = DatabaseHelperVanguard.getInstance(getContext());
        return false;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Insert Feedback
     */
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues contentValues) {
        // The database is opened on each call rather than once in onCreate.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        long id;
        Uri uriReturn;

        switch (uriMatcher.match(uri)) {
            case INSERT_CODE:
                // db.insert returns the new row id, or -1 when the insert fails, which then gives
                // "feedback/-1".
                id = db.insert("g", null, contentValues);
                uriReturn = Uri.parse("feedback/" + id);
                break;
            case UPDATE_CODE:
            case ALL_CODE:
            case BY_JOURNEYID_CODE:
            case DELETE_CODE:
            case DELETEBYJOURNEYID_CODE:
                uriReturn = null;
                break;
            default:
                throw new IllegalArgumentException("GeneralError URI: " + uri);
        }

        if (uriReturn != null) {
            getContext().getContentResolver().notifyChange(
                    Uri.withAppendedPath(getFeedbackAll(getContext()), uriReturn.getLastPathSegment()), null);
        }

        return uriReturn;
    }

    /**
     * Get Feedbacks
     */
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = null;
        builder.setTables("g");

        switch (uriMatcher.match(uri)) {
            case ALL_CODE:
                cursor = builder.query(db, projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case BY_JOURNEYID_CODE:
                // The caller's selection and selectionArgs are replaced; the "#" pattern
                // guarantees the last segment is all digits, so feedback/get/7 becomes the filter
                // a = 7.
                selection = "a = " + uri.getLastPathSegment();
                cursor = builder.query(db, projection, selection, null, null, null, sortOrder);
                break;
            case INSERT_CODE:
            case UPDATE_CODE:
            case DELETE_CODE:
            case DELETEBYJOURNEYID_CODE:
                // Non-query paths leave cursor null, so no notification URI is set and null is
                // returned.
                break;
            default:
                throw new IllegalArgumentException("GeneralError URI: " + uri);
        }

        if (cursor != null) {
            // Registering the request URI means observers of it are told when data at it changes.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return cursor;
    }

    /**
     * Update Feedback
     */
    @Override
    public int update(@NonNull Uri uri, ContentValues values, String where,
                      String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int rowsUpdated = 0;

        switch (uriMatcher.match(uri)) {
            case UPDATE_CODE:
                // Only the update path writes, using the caller's where and whereArgs; a null
                // where updates every row.
                rowsUpdated = db.update("g", values, where, whereArgs);
                break;
            case ALL_CODE:
            case BY_JOURNEYID_CODE:
            case DELETE_CODE:
            case DELETEBYJOURNEYID_CODE:
            case INSERT_CODE:
                break;
            default:
                throw new IllegalArgumentException("GeneralError URI: " + uri);
        }

        // Observers are notified even when no row changed or the path was not the update path.
        getContext().getContentResolver().notifyChange(uri, null);

        return rowsUpdated;
    }

    /**
     * Delete Feedback
     */
    @Override
    public int delete(@NonNull Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int rowsDeleted = 0;

        switch (uriMatcher.match(uri)) {
            case DELETE_CODE:
                // With a null where, this removes every feedback row.
                rowsDeleted = db.delete("g", where, whereArgs);
                break;
            case DELETEBYJOURNEYID_CODE:
                // Deletes all feedback rows whose column a equals the numeric journey id taken
                // from the path.
                rowsDeleted = db.delete("g",
                        "a = " + uri.getLastPathSegment(), null);
                break;
            case ALL_CODE:
            case BY_JOURNEYID_CODE:
            case INSERT_CODE:
            case UPDATE_CODE:
                break;
            default:
                throw new IllegalArgumentException("GeneralError URI: " + uri);
        }

        // As in update, the notification is sent regardless of rowsDeleted.
        getContext().getContentResolver().notifyChange(uri, null);

        return rowsDeleted;
    }

    /**
     * Stores the matcher in the field and also returns it, so the assignment in onCreate leaves
     * the same instance.
     */
    private UriMatcher buildUriMatcher(Context context) {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        uriMatcher.addURI(getProviderAuthority(context), "feedback", ALL_CODE);
        // "#" matches a run of digits only, which keeps the id segments used in SQL numeric.
        uriMatcher.addURI(getProviderAuthority(context), "feedback/get/#", BY_JOURNEYID_CODE);
        uriMatcher.addURI(getProviderAuthority(context), "feedback/new", INSERT_CODE);
        uriMatcher.addURI(getProviderAuthority(context), "feedback/update", UPDATE_CODE);
        uriMatcher.addURI(getProviderAuthority(context), "feedback/delete/", DELETE_CODE);
        uriMatcher.addURI(getProviderAuthority(context), "feedback/deletebyjourney/#", DELETEBYJOURNEYID_CODE);

        return uriMatcher;
    }
}
