/*
 * Content provider over table "r" under the ".settingsprovider" authority, with one read path and
 * one upsert path. settings/details runs the caller's projection and selection. settings/update
 * first updates the matching rows and, when none match, inserts a row whose column "a" is the
 * first where argument. insert and delete do nothing and return null and 0.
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

public class ProviderSettings extends ContentProvider {

    private static Uri settingsDetailsUri;
    private static Uri settingsUpdateUri;

    /**
     * Match codes, compared only in the switches.
     */
    private static final int DETAILS = 1;
    private static final int SETTINGS_UPDATE = 18;

    private UriMatcher uriMatcher;
    private DatabaseHelperVanguard dbHelper;

    /**
     * Cached URIs, built once per process from the first Context passed in.
     */
    public static Uri getSettingsDetails(Context context) {
        if(settingsDetailsUri == null)
            settingsDetailsUri = Uri.parse("content://" + getAuthority(context) + "/settings/details");

        return settingsDetailsUri;
    }

    public static Uri getSettingsUpdate(Context context) {
        if(settingsUpdateUri == null)
            settingsUpdateUri = Uri.parse("content://" + getAuthority(context) + "/settings/update");

        return settingsUpdateUri;
    }

    private static String getAuthority(Context context) {
        return context.getApplicationContext().getPackageName() + ".settingsprovider";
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
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String where, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        // The query opens the writable database even though it only reads.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int uriCode = uriMatcher.match(uri);

        queryBuilder.setTables("r");
        switch(uriCode)
        {
            case DETAILS:
                // Projection, selection and arguments pass through unchanged; sortOrder is
                // ignored.
                cursor = queryBuilder.query(db, projection, where, selectionArgs, null, null, null);
                break;

            case SETTINGS_UPDATE:
                break;

            default:
                throw new IllegalArgumentException("GeneralError URI: " + uri);
        }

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
            case SETTINGS_UPDATE:
                // With CONFLICT_REPLACE, an update that would break a uniqueness constraint
                // replaces the conflicting row instead of failing.
                rowsUpdated = db.updateWithOnConflict("r", values, where, whereArgs, SQLiteDatabase.CONFLICT_REPLACE);
                // Nothing updated: insert the row keyed by the first selection argument
                if(rowsUpdated == 0)
                {
                    // Copying leaves the caller's values untouched. The fallback needs whereArgs
                    // with at least one element: where "a = ?" with {"units"} updates that row, or
                    // inserts one with a = units.
                    ContentValues newVals = new ContentValues(values);
                    newVals.put("a", whereArgs[0]);
                    // After an insert, rowsUpdated holds the new row id cast to int, not a row
                    // count. A failed insert gives -1, which skips the notification.
                    rowsUpdated = (int)db.insertWithOnConflict("r", null, newVals, SQLiteDatabase.CONFLICT_REPLACE);
                }
                break;

            case DETAILS:
                break;

            default:
                throw new IllegalArgumentException("GeneralError URI: " + uri);
        }

        // Notifies the update URI only when the update or insert succeeded.
        if(rowsUpdated > 0)
            this.getContext().getContentResolver().notifyChange(uri, null);

        return rowsUpdated;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        // Deletion is not supported; every call returns 0 without touching the database.
        return 0;
    }

    private UriMatcher buildUriMatcher(Context context) {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        uriMatcher.addURI(getAuthority(context), "settings/details", DETAILS);
        uriMatcher.addURI(getAuthority(context), "settings/update", SETTINGS_UPDATE);

        return uriMatcher;
    }
}
