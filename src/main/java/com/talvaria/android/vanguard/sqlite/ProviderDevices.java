/*
 * Exposes table "d" for reading through five query URIs and for writing through one update URI,
 * routed by a UriMatcher that onCreate builds. Each query URI picks a default column set, which is
 * used only when the caller's projection is null; a caller projection replaces it entirely. The
 * static getters build each URI once from the package name plus ".devicesprovider" and cache it in
 * a static field. An update sends a change notice on the update URI only when rows changed, while
 * insert and delete always throw.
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
 * Content provider for the device row in table "d" (one row, seeded when the table is created).
 * Each get URI returns its own columns when no projection is given; update changes the rows of
 * the caller's selection, so a null selection updates the device row.
 */
public class ProviderDevices extends ContentProvider {

    /**
     * Set on the first call to the matching getter and shared by all callers in the process.
     */
    private static Uri devicesGetIdUri;
    private static Uri devicesGetSyncStateUri;
    private static Uri devicesGetNameUri;
    private static Uri devicesGetGcmTokenUri;
    private static Uri devicesGetDetailsUri;
    private static Uri devicesUpdateLocalUri;

    /**
     * Match codes for the six registered paths; any other URI gives UriMatcher.NO_MATCH.
     */
    private static final int DEVICES_GET_ID = 1;
    private static final int DEVICES_GET_SYNC_STATE = 2;
    private static final int DEVICES_GET_NAME = 3;
    private static final int DEVICES_GET_GCM_TOKEN = 4;
    private static final int DEVICES_GET_DETAILS = 5;
    private static final int DEVICES_UPDATE_LOCAL = 6;

    /**
     * Both are assigned in onCreate, and query and update rely on them being set.
     */
    private UriMatcher uriMatcher;
    private DatabaseHelperVanguard dbHelper;

    public static Uri getDevicesGetId(Context context) {
        if(devicesGetIdUri == null)
            devicesGetIdUri = Uri.parse("content://" + getAuthority(context) + "/devices/id");

        return devicesGetIdUri;
    }

    public static Uri getDevicesGetSyncState(Context context) {
        if(devicesGetSyncStateUri == null)
            devicesGetSyncStateUri = Uri.parse("content://" + getAuthority(context) + "/devices/syncstate");

        return devicesGetSyncStateUri;
    }

    public static Uri getDevicesGetName(Context context) {
        if(devicesGetNameUri == null)
            devicesGetNameUri = Uri.parse("content://" + getAuthority(context) + "/devices/name");

        return devicesGetNameUri;
    }

    public static Uri getDevicesGetGcmToken(Context context) {
        if(devicesGetGcmTokenUri == null)
            devicesGetGcmTokenUri = Uri.parse("content://" + getAuthority(context) + "/devices/gcmtoken");

        return devicesGetGcmTokenUri;
    }

    public static Uri getDevicesGetDetails(Context context) {
        if(devicesGetDetailsUri == null)
            devicesGetDetailsUri = Uri.parse("content://" + getAuthority(context) + "/devices/details");

        return devicesGetDetailsUri;
    }

    public static Uri getDevicesUpdateLocal(Context context) {
        if(devicesUpdateLocalUri == null)
            devicesUpdateLocalUri = Uri.parse("content://" + getAuthority(context) + "/devices/update");

        return devicesUpdateLocalUri;
    }

    /**
     * The authority is the package name with ".devicesprovider" appended, so package com.example
     * gives com.example.devicesprovider.
     */
    private static String getAuthority(Context context) {
        return context.getApplicationContext().getPackageName() + ".devicesprovider";
    }

    @Override
    public boolean onCreate() {
        // The matcher must exist before query or update can route a URI.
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
        // Rows are never added through this provider; every call throws.
        throw new IllegalArgumentException("GeneralError URI: " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String where, String[] selectionArgs, String sortOrder) {
        // The default projection, chosen by the matched URI and used only when the caller passes a
        // null projection.
        String[] columns;

        switch(uriMatcher.match(uri))
        {
            // The four single-field cases differ only in the one default column they read.
            case DEVICES_GET_ID:
                columns = new String[]{"a"};
                break;

            case DEVICES_GET_SYNC_STATE:
                columns = new String[]{"h"};
                break;

            case DEVICES_GET_NAME:
                columns = new String[]{"f"};
                break;

            case DEVICES_GET_GCM_TOKEN:
                columns = new String[]{"g"};
                break;

            case DEVICES_GET_DETAILS:
                // The details URI reads all ten columns, a through j, in this order, so callers
                // that read by column index depend on this order.
                columns = new String[]{"a", "b", "c", "d", "e", "f", "g", "h", "i", "j"};
                break;

            // The update URI also lands here, so querying it throws.
            default:
                throw new IllegalArgumentException("GeneralError URI: " + uri);
        }

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("d");
        // The caller's where, args and sort pass through unchanged. A null where returns every row
        // of "d".
        Cursor cursor = queryBuilder.query(dbHelper.getReadableDatabase(), projection == null ? columns : projection,
                where, selectionArgs, null, null, sortOrder);

        // Change notices are tied to the queried URI, such as .../devices/name, not to the update
        // URI.
        if(cursor != null)
            cursor.setNotificationUri(this.getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        // Only /devices/update is accepted; the get URIs throw here.
        if(uriMatcher.match(uri) != DEVICES_UPDATE_LOCAL)
            throw new IllegalArgumentException("GeneralError URI: " + uri);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // update returns the number of rows changed. A null where updates every row, and a where
        // matching nothing returns 0.
        int rowsUpdated = db.update("d", values, where, whereArgs);

        // When 0 rows change, no change notice is sent.
        if(rowsUpdated > 0)
            this.getContext().getContentResolver().notifyChange(uri, null);

        return rowsUpdated;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        // No delete is offered, so every call throws.
        throw new IllegalArgumentException("GeneralError URI: " + uri);
    }

    private UriMatcher buildUriMatcher(Context context) {
        // Registers all six paths under this provider's authority, storing the matcher in the
        // field as well as returning it.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        uriMatcher.addURI(getAuthority(context), "devices/id", DEVICES_GET_ID);
        uriMatcher.addURI(getAuthority(context), "devices/syncstate", DEVICES_GET_SYNC_STATE);
        uriMatcher.addURI(getAuthority(context), "devices/name", DEVICES_GET_NAME);
        uriMatcher.addURI(getAuthority(context), "devices/gcmtoken", DEVICES_GET_GCM_TOKEN);
        uriMatcher.addURI(getAuthority(context), "devices/details", DEVICES_GET_DETAILS);
        uriMatcher.addURI(getAuthority(context), "devices/update", DEVICES_UPDATE_LOCAL);

        return uriMatcher;
    }
}
