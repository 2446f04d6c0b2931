/*
 * Exposes the peripheral device table "pd" of the shared Vanguard database through a content
 * provider with separate paths for insert, query, update and delete. Each path passes the caller's
 * projection, selection, arguments and sort order straight to the database. onCreate sets up the
 * matcher and helper only when a Context exists, and every notification checks for one as well.
 * Unmatched URIs make query and insert return null, while update and delete throw
 * IllegalArgumentException.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

public class ProviderPeripheralDevice extends ContentProvider {

    /**
     * Each URI is parsed on first request and cached for the process, using the authority from the
     * first Context passed in.
     */
    private static Uri uriInsert = null;
    private static Uri uriQuery = null;
    private static Uri uriUpdate = null;
    private static Uri uriDelete = null;

    public static Uri getPeripheralDeviceInsert(Context context) {
        if (uriInsert == null) {
            uriInsert = Uri.parse("content://" + getAuthority(context) + "/peripheraldevice/new");
        }
        return uriInsert;
    }

    public static Uri getPeripheralDeviceQuery(Context context) {
        if (uriQuery == null) {
            // The query path ends in a slash, and buildUriMatcher registers the same text.
            uriQuery = Uri.parse("content://" + getAuthority(context) + "/peripheraldevice/");
        }
        return uriQuery;
    }

    public static Uri getPeripheralDeviceUpdate(Context context) {
        if (uriUpdate == null) {
            uriUpdate = Uri.parse("content://" + getAuthority(context) + "/peripheraldevice/update");
        }
        return uriUpdate;
    }

    public static Uri getPeripheralDeviceDelete(Context context) {
        if (uriDelete == null) {
            uriDelete = Uri.parse("content://" + getAuthority(context) + "/peripheraldevice/delete");
        }
        return uriDelete;
    }

    private static String getAuthority(Context context) {
        return context.getApplicationContext().getPackageName() + ".peripheraldeviceprovider";
    }

    private static final int PERIPHERAL_DEVICE_INSERT = 1;
    private static final int PERIPHERAL_DEVICE_QUERY = 2;
    private static final int PERIPHERAL_DEVICE_UPDATE = 3;
    private static final int PERIPHERAL_DEVICE_DELETE = 4;

    private UriMatcher uriMatcher;
    private DatabaseHelperVanguard databaseHelper;

    @Override
    public boolean onCreate() {
        // The authority and the helper both need the Context. Without one, both fields stay null.
        if (getContext() != null) {
            uriMatcher = buildUriMatcher(getContext());
            databaseHelper = DatabaseHelperVanguard.getInstance(getContext());
        }
        return false;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor returnCursor = null;
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case PERIPHERAL_DEVICE_QUERY:
                builder.setTables("pd");
                // The caller's projection is used as given, so a null projection returns every
                // column of "pd".
                returnCursor = builder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
                break;
        }
        if (returnCursor != null && getContext() != null) {
            returnCursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return returnCursor;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        long rowId;
        Uri returnUri = null;
        switch (uriMatcher.match(uri)) {
            case PERIPHERAL_DEVICE_INSERT:
                rowId = database.insert("pd", null, values);
                // The result is the query URI followed by the row id, e.g.
                // "content://<package>.peripheraldeviceprovider/peripheraldevice/7".
                returnUri = Uri.parse("content://" + getAuthority(getContext()) + "/peripheraldevice/" + rowId);
                break;

            default:
                // Any other URI inserts nothing: returnUri stays null and no notification is sent.
                rowId = -1;
        }

        // The notification goes to the new row's URI, not to the query URI.
        if (rowId != -1 && getContext() != null) {
            getContext().getContentResolver().notifyChange(returnUri, null);
        }

        return returnUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case PERIPHERAL_DEVICE_DELETE:
                // Notifies after every delete on this path, even when no row matched. A null
                // selection removes every row of "pd".
                int affectedCount = database.delete("pd", selection, selectionArgs);
                if (getContext() != null) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return affectedCount;
        }
        throw new IllegalArgumentException("Unknown URI: " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case PERIPHERAL_DEVICE_UPDATE:
                // The notification goes to the update URI and is sent only when at least one row
                // changed.
                int affectedCount = database.update("pd", values, selection, selectionArgs);
                if (affectedCount > 0) {
                    if (getContext() != null) {
                        getContext().getContentResolver().notifyChange(uri, null);
                    }
                }
                return affectedCount;
        }
        throw new IllegalArgumentException("Unknown URI: " + uri);
    }

    /**
     * Assigns the field and also returns it, and onCreate then stores the same object again.
     */
    private UriMatcher buildUriMatcher(Context context) {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(getAuthority(context), "peripheraldevice/new", PERIPHERAL_DEVICE_INSERT);
        uriMatcher.addURI(getAuthority(context), "peripheraldevice/", PERIPHERAL_DEVICE_QUERY);
        uriMatcher.addURI(getAuthority(context), "peripheraldevice/update", PERIPHERAL_DEVICE_UPDATE);
        uriMatcher.addURI(getAuthority(context), "peripheraldevice/delete", PERIPHERAL_DEVICE_DELETE);
        return uriMatcher;
    }
}
