/*
 * Exposes the message queue table "m1" of the shared Vanguard database through a content provider
 * with one path per operation: get_items queries, insert adds, update changes and delete removes
 * rows. Each operation passes the caller's selection and arguments straight through. The static
 * helpers supply matching selection strings and argument arrays: by request path, by request id,
 * by expiry time and by user, plus an oldest-first sort order. Each method accepts only its own
 * path and throws on any other URI. Inserts notify the get_items URI, while update and delete
 * notify the URI they were called on.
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

import com.talvaria.android.vanguard.dataobjects.UserDataObject;
import com.talvaria.android.vanguard.messagequeue.MessageQueueService;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

public class ProviderMessageQueue extends ContentProvider {

    /**
     * Each URI is parsed on first request and cached for the process, using the authority from the
     * first Context passed in.
     */
    private static Uri uriGetItems = null;
    private static Uri uriInsertItem = null;
    private static Uri uriUpdateItem = null;
    private static Uri uriDeleteItems = null;


    public static Uri getUriGetItems(@NonNull Context context) {
        if (uriGetItems == null) {
            uriGetItems = Uri.parse("content://" + getAuthority(context) + "/" + PATH_GET_ITEM);
        }
        return uriGetItems;
    }

    public static Uri getUriInsertItem(@NonNull Context context) {
        if (uriInsertItem == null) {
            uriInsertItem = Uri.parse("content://" + getAuthority(context) + "/" + PATH_INSERT_ITEM);
        }
        return uriInsertItem;
    }

    public static Uri getUriUpdateItem(@NonNull Context context) {
        if (uriUpdateItem == null) {
            uriUpdateItem = Uri.parse("content://" + getAuthority(context) + "/" + PATH_UPDATE_ITEM);
        }
        return uriUpdateItem;
    }

    public static Uri getUriDeleteItems(@NonNull Context context) {
        if (uriDeleteItems == null) {
            uriDeleteItems = Uri.parse("content://" + getAuthority(context) + "/" + PATH_DELETE_ITEMS);
        }
        return uriDeleteItems;
    }

    private static String getAuthority(@NonNull Context context) {
        return context.getApplicationContext().getPackageName() + ".messagequeueprovider";
    }

    /**
     * This is the projection that query always uses, so callers can look up cursor columns by
     * these same names.
     */
    public static String[] getAllColumns() {
        return TableHelperMessageQueue.AVAILABLE_COLUMNS;
    }



    /**
     * The selection helpers come in pairs: each one has a single placeholder that the matching
     * *SelectionArgs array fills. For example, a request with path "x" gives "b = ?" with {"x"}.
     */
    public static String getPathSelection() {
        return "b = ?";
    }

    public static String[] getPathSelectionArgs(@NonNull MessageQueueService.MessageQueueRequest request) {
        return new String[]{request.getPath()};
    }

    public static String getIdSelection() {
        return "_id = ?";
    }

    /**
     * The id is converted to text to fill the placeholder, so a request with id 42 gives {"42"}
     * for "_id = ?".
     */
    public static String[] getIdSelectionArgs(@NonNull MessageQueueService.MessageQueueRequest request) {
        return new String[]{Integer.toString(request.getId())};
    }

    /**
     * Matches rows whose column g is below the current time in milliseconds. If the time is 1000,
     * a row with g 999 matches and a row with g 1000 does not.
     */
    public static String getExpiredSelection() {
        return "g < ?";
    }

    public static String[] getExpiredSelectionArgs() {
        return new String[]{Long.toString(System.currentTimeMillis())};
    }

    public static String getUserSelection() {
        return "a = ?";
    }

    public static String[] getUserSelectionArgs(@NonNull UserDataObject user) {
        return new String[]{Integer.toString(user.getUserId())};
    }

    /**
     * query passes the caller's sortOrder unchanged, so this ascending order on column h applies
     * only when the caller passes it in.
     */
    public static String getSortOrderOldestFirst() {
        return "h ASC";
    }



    private UriMatcher uriMatcher;
    private DatabaseHelperVanguard databaseHelper;

    private static final int URI_INDEX_GET_ITEM = 1;
    private static final int URI_INDEX_INSERT_ITEM = 2;
    private static final int URI_INDEX_UPDATE_ITEM = 3;
    private static final int URI_INDEX_DELETE_ITEMS = 4;

    /**
     * The URI getters and buildUriMatcher share these path strings, so the client URIs and the
     * matcher always agree.
     */
    static final String PATH_GET_ITEM = "messagequeue/get_items";
    static final String PATH_INSERT_ITEM = "messagequeue/insert";
    static final String PATH_UPDATE_ITEM = "messagequeue/update";
    static final String PATH_DELETE_ITEMS = "messagequeue/delete";

    @Override
    public boolean onCreate() {
        uriMatcher = buildUriMatcher(getContext());
        databaseHelper = DatabaseHelperVanguard.getInstance(getContext());
        return false;
    }

    @Nullable
    @Override
    public Cursor query(
            @NonNull Uri uri,
            @Nullable String[] projection,
            @Nullable String selection,
            @Nullable String[] selectionArgs,
            @Nullable String sortOrder) {


        Cursor returnCursor;
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {

            case URI_INDEX_GET_ITEM:
                builder.setTables("m1");
                // Reads every column of "m1" and ignores the caller's projection. Selection,
                // arguments and sort order are used as given.
                returnCursor = builder.query(databaseHelper.getWritableDatabase(), getAllColumns(), selection, selectionArgs, null, null, sortOrder);
                break;

            default:
                throw new IllegalArgumentException("GeneralError URI: " + uri);
        }

        if (returnCursor != null) {
            returnCursor.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return returnCursor;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        long rowId;
        Uri returnUri;
        switch (uriMatcher.match(uri)) {
            case URI_INDEX_INSERT_ITEM:
                rowId = databaseHelper.getWritableDatabase().insert("m1", null, values);
                // The returned URI is relative, with no scheme or authority: row 9 gives
                // "messagequeue/9", and a failed insert gives "messagequeue/-1".
                returnUri = Uri.parse("messagequeue/" + rowId);
                if (rowId != -1) {
                    notifyChange2(getUriGetItems(getContext()));
                }
                return returnUri;

            default:
                throw new IllegalArgumentException("GeneralError URI: " + uri);
        }
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        int affectedCount;
        switch (uriMatcher.match(uri)) {
            case URI_INDEX_DELETE_ITEMS:
                // A null selection deletes every row of "m1". Passing getExpiredSelection with
                // getExpiredSelectionArgs removes only the expired rows.
                affectedCount = databaseHelper.getWritableDatabase().delete("m1", selection, selectionArgs);
                if (affectedCount > 0) {
                    notifyChange2(uri);
                }
                return affectedCount;

            default:
                throw new IllegalArgumentException("GeneralError URI: " + uri);
        }
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        int affectedCount;
        switch (uriMatcher.match(uri)) {
            case URI_INDEX_UPDATE_ITEM:
                affectedCount = db.update("m1", values, selection, selectionArgs);
                if (affectedCount > 0) {
                    notifyChange2(uri);
                }
                return affectedCount;

            default:
                throw new IllegalArgumentException("GeneralError URI: " + uri);
        }
    }

    /**
     * Skips the notification when the provider has no Context or resolver, so the write still
     * returns its count.
     */
    private void notifyChange2(Uri uri) {
        if (getContext() != null && getContext().getContentResolver() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    /**
     * Builds a local matcher and returns it; onCreate stores it in the field.
     */
    private UriMatcher buildUriMatcher(Context context) {
        UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        uriMatcher.addURI(getAuthority(context), PATH_GET_ITEM, URI_INDEX_GET_ITEM);
        uriMatcher.addURI(getAuthority(context), PATH_INSERT_ITEM, URI_INDEX_INSERT_ITEM);
        uriMatcher.addURI(getAuthority(context), PATH_UPDATE_ITEM, URI_INDEX_UPDATE_ITEM);
        uriMatcher.addURI(getAuthority(context), PATH_DELETE_ITEMS, URI_INDEX_DELETE_ITEMS);

        return uriMatcher;
    }
}
