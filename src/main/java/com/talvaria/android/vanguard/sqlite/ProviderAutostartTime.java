/*
 * Exposes table v of the shared database helper as a content provider whose authority is the
 * package name plus ".autostarttime", with one fixed URI per operation. A UriMatcher maps each URI
 * to a code, and each operation acts only on its own code: insert on /new, query on the bare path,
 * update on /update and delete on /delete. Changes are announced to observers through the content
 * resolver.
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

public class ProviderAutostartTime extends ContentProvider {

    private DatabaseHelperVanguard databaseHelper;
    
    private UriMatcher uriMatcher;
    
    /**
     * Each URI is built from the first context passed to its getter and then cached in a static
     * field, so later contexts are not consulted.
     */
    private static Uri autostartTimeInsertUri;
    private static Uri autostartTimeGetUri;
    private static Uri autostartTimeDeleteUri;
    private static Uri autostartTimeUpdateUri;

    public static Uri getAutostartTimeInsert(Context context){
        if (autostartTimeInsertUri == null) {
            autostartTimeInsertUri = Uri.parse("content://" + getTimeAuthority(context) + "/autostart_time/new");
        }
        return autostartTimeInsertUri;
    }

    public static Uri getAutostartTimeGet(Context context){
        if (autostartTimeGetUri == null) {
            autostartTimeGetUri = Uri.parse("content://" + getTimeAuthority(context) + "/autostart_time/");
        }
        return autostartTimeGetUri;
    }

    public static Uri getAutostartTimeDelete(Context context){
        if (autostartTimeDeleteUri == null) {
            autostartTimeDeleteUri = Uri.parse("content://" + getTimeAuthority(context) + "/autostart_time/delete");
        }
        return autostartTimeDeleteUri;
    }

    public static Uri getAutostartTimeUpdate(Context context){
        if (autostartTimeUpdateUri == null) {
            autostartTimeUpdateUri = Uri.parse("content://" + getTimeAuthority(context) + "/autostart_time/update");
        }
        return autostartTimeUpdateUri;
    }

	/**
	 * Used by both the URI getters and the matcher, so URIs match only when the provider is
	 * registered under this same authority.
	 */
	public static String getTimeAuthority(Context context) {
		return context.getApplicationContext().getPackageName() + ".autostarttime";
	}

	/**
     * Builds the matcher for the insert (1), get (2), delete (3) and update (4) URIs.
     */
    private UriMatcher buildUriMatcher(Context context) {
        // Also assigns the field directly; onCreate stores the returned object in it again.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        uriMatcher.addURI(getTimeAuthority(context), "autostart_time/new", 1);
        uriMatcher.addURI(getTimeAuthority(context), "autostart_time/", 2);
        uriMatcher.addURI(getTimeAuthority(context), "autostart_time/delete", 3);
        uriMatcher.addURI(getTimeAuthority(context), "autostart_time/update", 4);
        
        return uriMatcher;
    }
    
    /**
     * Initialization Method
     */
    @Override
    public boolean onCreate() {
        uriMatcher = buildUriMatcher(getContext());
        // Getting the helper builds the singleton on first use, which runs its migration checks
        // during provider startup.
        databaseHelper = DatabaseHelperVanguard.getInstance(getContext());

        return false;
    }

    /**
     * Abstract method implementations
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Content Provider Methods
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The database is opened before the URI is matched, so even a rejected URI opens it, and a
        // failed open resets it.
        SQLiteDatabase sqlDB = databaseHelper.getWritableDatabase();
        
        long id = -1;
        Uri item = null;
        switch (uriMatcher.match(uri)) {
            case 1:
                id = sqlDB.insert("v", null, values);
                // The returned URI is only the relative path with the new row id, while observers
                // below are notified on the full content URI.
                item = Uri.parse("autostart_time/" + id);
                break;
            // Get and delete URIs are accepted without writing and return null; update and unknown
            // URIs throw.
            case 2:
            case 3:
                id = -1;
                item = null;
                break;
            default:
                throw new IllegalArgumentException("GeneralError URI: " + uri);
        }
        
        // insert returns -1 when the row could not be added, which skips the notification.
        if (id != -1) {
            getContext().getContentResolver().notifyChange(Uri.parse("content://" + getTimeAuthority(getContext()) + "/autostart_time/" + id), null);
        }
        
        return item;
    }
    
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        SQLiteDatabase sqlDB = databaseHelper.getWritableDatabase();
        
        switch (uriMatcher.match(uri)) {
            // Only the get URI runs a query; the cursor is registered on the request URI so its
            // observers hear changes notified there.
            case 2:
                queryBuilder.setTables("v");
                cursor = queryBuilder.query(sqlDB, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            // Insert and delete URIs return a null cursor instead of throwing.
            case 3:
            case 1:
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
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int rowsAffected = 0;
        SQLiteDatabase sqlDB = databaseHelper.getWritableDatabase();
        
        switch (uriMatcher.match(uri)) {
            case 4:
                rowsAffected = sqlDB.update("v", values, selection, selectionArgs);
                // Observers are notified only when at least one row changed.
                if (rowsAffected > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                break;
            default:
                throw new IllegalArgumentException("GeneralError URI: " + uri);
        }
        
        return rowsAffected;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rowsAffected = 0;
        SQLiteDatabase sqlDB = databaseHelper.getWritableDatabase();
        
        switch (uriMatcher.match(uri)) {
            case 3:
                rowsAffected = sqlDB.delete("v", selection, selectionArgs);
                // Notifies even when no row matched the selection.
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case 2:
            default:
                throw new IllegalArgumentException("GeneralError URI: " + uri);
        }
        
        return rowsAffected;
    }

}
