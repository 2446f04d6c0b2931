/*
 * Content provider over table "k", which holds invalid journeys, reached at the application
 * package name plus ".invalidjourneysprovider". Static getters cache the content URIs, and
 * buildUriMatcher maps the new, id/<digits>, all and delete paths to the codes that insert, query,
 * update and delete switch on. An insert returns and announces the new row's id URI as well as the
 * all URI. Reads and writes of a single row go through the id path, while the delete path also
 * accepts a general selection. onCreate builds the matcher and takes the shared
 * DatabaseHelperVanguard before any data call.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

public class ProviderInvalidJourneys extends ContentProvider {

    /**
     * Cached on first use; the id URI carries no id itself and is the base to which callers append
     * a row id.
     */
    private static Uri invalidJourneysNewUri,
            invalidJourneysGetByIdUri,
            invalidJourneysGetAllUri,
            invalidJourneysDeleteUri;

    /**
     * Codes registered in buildUriMatcher; an unregistered path reaches each switch's default and
     * throws.
     */
    private static final int INSERT_INVALIDJOURNEY_CODE = 1;
    private static final int GET_INVALIDJOURNEYS_BY_ID_CODE = 2;
    private static final int GET_INVALIDJOURNEYS_CODE = 3;
    private static final int DELETE_INVALIDJOURNEYS_CODE = 4;

    private UriMatcher uriMatcher;
    private DatabaseHelperVanguard dbHelper;

    public ProviderInvalidJourneys() {
    }

    public static Uri getInvalidJourneysNew(Context context) {
        if (invalidJourneysNewUri == null) {
            invalidJourneysNewUri = Uri.parse("content://" + getProviderAuthority(context) + "/invalidjourneys/new");
        }
        return invalidJourneysNewUri;
    }

    /**
     * Serves as the base for the URI that insert returns and, with an appended id, for querying,
     * updating and deleting one row.
     */
    public static Uri getInvalidJourneysGetById(Context context) {
        if (invalidJourneysGetByIdUri == null) {
            invalidJourneysGetByIdUri = Uri.parse("content://" + getProviderAuthority(context) + "/invalidjourneys/id");
        }
        return invalidJourneysGetByIdUri;
    }

    public static Uri getInvalidJourneysGetAll(Context context) {
        if (invalidJourneysGetAllUri == null) {
            invalidJourneysGetAllUri = Uri.parse("content://" + getProviderAuthority(context) + "/invalidjourneys/all");
        }
        return invalidJourneysGetAllUri;
    }

    public static Uri getInvalidJourneysDelete(Context context) {
        if (invalidJourneysDeleteUri == null) {
            invalidJourneysDeleteUri = Uri.parse("content://" + getProviderAuthority(context) + "/invalidjourneys/delete");
        }
        return invalidJourneysDeleteUri;
    }

    private static String getProviderAuthority(Context context) {
        return context.getApplicationContext().getPackageName() + ".invalidjourneysprovider";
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

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        long id;
        Uri uriReturn;

        switch (uriMatcher.match(uri)) {
            case INSERT_INVALIDJOURNEY_CODE:
                // A failed insert returns -1, which skips the notifications below.
                id = db.insert("k", null, contentValues);
                uriReturn = Uri.withAppendedPath(getInvalidJourneysGetById(getContext()), String.valueOf(id));
                break;
            case GET_INVALIDJOURNEYS_CODE:
            case GET_INVALIDJOURNEYS_BY_ID_CODE:
            case DELETE_INVALIDJOURNEYS_CODE:
                // -1 marks that nothing was inserted, so no notification is sent.
                id = -1;
                uriReturn = null;
                break;
            default:
                throw new IllegalArgumentException("GeneralError URI: " + uri);
        }

        if (id != -1) {
            // Both the new row's URI and the all URI are notified, so cursors registered on either
            // one refresh.
            getContext().getContentResolver().notifyChange(uriReturn, null);
            getContext().getContentResolver().notifyChange(getInvalidJourneysGetAll(getContext()), null);
        }

        return uriReturn;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = null;
        builder.setTables("k");

        switch (uriMatcher.match(uri)) {
            case GET_INVALIDJOURNEYS_BY_ID_CODE:
                // Rows are limited to the id in the path and the caller's selection, grouped by
                // "_id", and the caller's projection and order are ignored.
                cursor = builder.query(db, TableHelperInvalidJourneys.AVAILABLE_COLUMNS, DatabaseUtils.concatenateWhere("_id = ?", selection), DatabaseUtils.appendSelectionArgs(new String[]{uri.getLastPathSegment()}, selectionArgs), "_id", null, null);
                break;
            case GET_INVALIDJOURNEYS_CODE:
                // Returns all rows matching the caller's selection in _id order; the caller's
                // projection and sortOrder are ignored.
                cursor = builder.query(db, TableHelperInvalidJourneys.AVAILABLE_COLUMNS, selection, selectionArgs, null, null, "_id");
                break;
            case INSERT_INVALIDJOURNEY_CODE:
            case DELETE_INVALIDJOURNEYS_CODE:
                // These paths leave cursor null, so null is returned with no notification URI set.
                break;
            default:
                throw new IllegalArgumentException("GeneralError URI: " + uri);
        }

        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int rowsUpdated = 0;

        switch (uriMatcher.match(uri)) {
            case GET_INVALIDJOURNEYS_BY_ID_CODE:
                // Only single-row updates by id are supported; the caller's selection and args are
                // ignored, and the digits-only segment forms the filter.
                rowsUpdated = db.update("k", contentValues, "_id = " + uri.getLastPathSegment(), null);
                break;
            case INSERT_INVALIDJOURNEY_CODE:
            case GET_INVALIDJOURNEYS_CODE:
            case DELETE_INVALIDJOURNEYS_CODE:
                break;
            default:
                throw new IllegalArgumentException("GeneralError URI: " + uri);
        }

        // Unlike delete, observers are told only when at least one row changed.
        if (rowsUpdated > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return rowsUpdated;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int rowsDeleted = 0;

        switch (uriMatcher.match(uri)) {
            case GET_INVALIDJOURNEYS_BY_ID_CODE:
                // Removes the one row whose _id is the id in the path, ignoring the caller's
                // selection.
                rowsDeleted = db.delete("k", "_id = " + uri.getLastPathSegment(), null);
                break;
            case DELETE_INVALIDJOURNEYS_CODE:
                // A null selection deletes every row.
                rowsDeleted = db.delete("k", selection, selectionArgs);
                break;
            case INSERT_INVALIDJOURNEY_CODE:
            case GET_INVALIDJOURNEYS_CODE:
                break;
            default:
                throw new IllegalArgumentException("GeneralError URI: " + uri);
        }

        // Sent for every matched path, even when zero rows were deleted.
        getContext().getContentResolver().notifyChange(uri, null);

        return rowsDeleted;
    }

    private UriMatcher buildUriMatcher(Context context) {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        uriMatcher.addURI(getProviderAuthority(context), "invalidjourneys/new", INSERT_INVALIDJOURNEY_CODE);
        // "#" accepts digits only, so the id segment used in SQL is numeric.
        uriMatcher.addURI(getProviderAuthority(context), "invalidjourneys/id/#", GET_INVALIDJOURNEYS_BY_ID_CODE);
        uriMatcher.addURI(getProviderAuthority(context), "invalidjourneys/all", GET_INVALIDJOURNEYS_CODE);
        uriMatcher.addURI(getProviderAuthority(context), "invalidjourneys/delete", DELETE_INVALIDJOURNEYS_CODE);

        return uriMatcher;
    }
}
