/*
 * Exposes the news feed table "z" of the shared Vanguard database through a content provider under
 * an authority derived from the package name. The get_item and get_items paths run the same query:
 * all table columns, filtered and ordered by the caller. Inserts notify both of those URIs, so
 * either kind of cursor refreshes. The update and delete paths are registered under one match
 * code, so each of the two methods accepts either URI, and the method called decides what happens.
 * Unregistered URIs throw in query, insert and update.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

public class ProviderNewsFeed extends ContentProvider {

    /**
     * Each URI is parsed on first request and cached for the process, using the authority from the
     * first Context passed in.
     */
    private static Uri uriGetItem = null;
    private static Uri uriGetItems = null;
    private static Uri uriInsertItem = null;
    private static Uri uriUpdateItem = null;
    private static Uri uriDeleteItems = null;

    public static Uri getUriGetItem(Context context) {
        if (uriGetItem == null) {
            uriGetItem = Uri.parse("content://" + getAuthority(context) + "/newsfeed/get_item");
        }
        return uriGetItem;
    }

    public static Uri getUriGetItems(Context context) {
        if (uriGetItems == null) {
            uriGetItems = Uri.parse("content://" + getAuthority(context) + "/newsfeed/get_items");
        }
        return uriGetItems;
    }

    public static Uri getUriInsertItem(Context context) {
        if (uriInsertItem == null) {
            uriInsertItem = Uri.parse("content://" + getAuthority(context) + "/newsfeed/insert");
        }
        return uriInsertItem;
    }

    public static Uri getUriUpdateItem(Context context) {
        if (uriUpdateItem == null) {
            uriUpdateItem = Uri.parse("content://" + getAuthority(context) + "/newsfeed/update");
        }
        return uriUpdateItem;
    }

    public static Uri getUriDeleteItems(Context context) {
        if (uriDeleteItems == null) {
            uriDeleteItems = Uri.parse("content://" + getAuthority(context) + "/newsfeed/delete");
        }
        return uriDeleteItems;
    }

    private static String getAuthority(Context context) {
        return context.getApplicationContext().getPackageName() + ".newsfeedprovider";
    }

    private UriMatcher uriMatcher;
    private DatabaseHelperVanguard databaseHelper;

    static final private int URI_INDEX_GET_ITEM = 1;
    static final private int URI_INDEX_GET_ITEMS = 2;
    static final private int URI_INDEX_INSERT_ITEM = 3;
    static final private int URI_INDEX_UPDATE_ITEM = 4;

    @Override
    public boolean onCreate() {
        uriMatcher = buildUriMatcher(getContext());
        databaseHelper = DatabaseHelperVanguard.getInstance(getContext());
        return false;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * The row goes into "z" as given. Callers get the new row's URI, or null if the insert failed,
     * and a change notification is sent on success.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        long rowId;

        switch (uriMatcher.match(uri)) {

            case URI_INDEX_INSERT_ITEM:
                // Only the insert path writes. When the insert fails it returns -1, and the method
                // then returns null without notifying.
                rowId = database.insert("z", null, values);
                break;

            default:
                throw new IllegalArgumentException("GeneralError URI: " + uri);
        }
        if (rowId == -1) {
            return null;
        }
        // The new URI is the insert URI with the row id appended: row 4 gives
        // ".../newsfeed/insert/4". No registered path matches that URI.
        Uri insertedUri = ContentUris.withAppendedId(uri, rowId);
        getContext().getContentResolver().notifyChange(getUriGetItem(getContext()), null);
        getContext().getContentResolver().notifyChange(getUriGetItems(getContext()), null);
        return insertedUri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor returnCursor;
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {

            // get_item and get_items run identical queries, so a single item is picked only by the
            // caller's selection. The caller's projection is ignored.
            case URI_INDEX_GET_ITEM:
                builder.setTables("z");
                returnCursor = builder.query(database, TableHelperNewsFeed.AVAILABLE_COLUMNS, selection, selectionArgs, null, null, sortOrder);
                break;

            case URI_INDEX_GET_ITEMS:
                builder.setTables("z");
                returnCursor = builder.query(database, TableHelperNewsFeed.AVAILABLE_COLUMNS, selection, selectionArgs, null, null, sortOrder);
                break;

            default:
                throw new IllegalArgumentException("GeneralError URI: " + uri);
        }
        if (returnCursor != null) {
            returnCursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return returnCursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        int affectedCount;
        switch (uriMatcher.match(uri)) {

            case URI_INDEX_UPDATE_ITEM:
                // The notification goes only to the URI passed in, not to the get_item or
                // get_items URIs, and only when a row changed.
                affectedCount = database.update("z", values, selection, selectionArgs);
                if (affectedCount > 0)
                    getContext().getContentResolver().notifyChange(uri, null);
                return affectedCount;

            default:
                throw new IllegalArgumentException("GeneralError URI: " + uri);
        }
    }

    /**
     * Returns the number of rows deleted and notifies when any were. URIs that match no case are
     * ignored rather than rejected.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        int affectedCount;
        switch (uriMatcher.match(uri)) {

            // Both newsfeed/update and newsfeed/delete reach this case, because buildUriMatcher
            // maps both paths to this code. A null selection deletes every row.
            case URI_INDEX_UPDATE_ITEM:
                affectedCount = database.delete("z", selection, selectionArgs);
                if (affectedCount > 0) {
                    getContext().getContentResolver().notifyChange(getUriGetItem(getContext()), null);
                    getContext().getContentResolver().notifyChange(getUriGetItems(getContext()), null);
                }
                return affectedCount;
        }
        return 0;
    }

    private UriMatcher buildUriMatcher(Context context) {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(getAuthority(context), "newsfeed/get_item", URI_INDEX_GET_ITEM);
        uriMatcher.addURI(getAuthority(context), "newsfeed/get_items", URI_INDEX_GET_ITEMS);
        uriMatcher.addURI(getAuthority(context), "newsfeed/insert", URI_INDEX_INSERT_ITEM);
        uriMatcher.addURI(getAuthority(context), "newsfeed/update", URI_INDEX_UPDATE_ITEM);
        // The delete path shares URI_INDEX_UPDATE_ITEM, so match results cannot tell update and
        // delete apart.
        uriMatcher.addURI(getAuthority(context), "newsfeed/delete", URI_INDEX_UPDATE_ITEM);

        return uriMatcher;
    }
}
