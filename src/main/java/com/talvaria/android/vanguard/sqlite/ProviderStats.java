/*
 * Exposes the stats table "y" of the encrypted database through a content provider with four fixed
 * paths: two queries, an insert and an update. Static getters build and cache the matching content
 * URIs from the app's package name, and buildUriMatcher maps the same paths to the codes 1 to 4
 * that insert, query and update switch on. onCreate must run first, since it sets both the matcher
 * and the database helper that every other method uses. Inserts and updates notify the two query
 * URIs, and query registers each cursor on the URI it was asked for, so open cursors hear of
 * writes.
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

public class ProviderStats extends ContentProvider {
    private DatabaseHelperVanguard databaseHelper;
    private UriMatcher uriMatcher;

    /**
     * Each URI is parsed once, on its first request, and then kept in a static field for the life
     * of the process, so the context passed to later calls is not read.
     */
    private static Uri uriGetStat;
    private static Uri uriGetStats;
    private static Uri uriInsertStat;
    private static Uri uriUpdateStat;

    public static Uri getUriGetStat(@NonNull Context context) {
        if (uriGetStat == null) uriGetStat = Uri.parse("content://" + getAuthority(context) + "/stats/get_stat");
        return uriGetStat;
    }

    public static Uri getUriGetStats(@NonNull Context context) {
        if (uriGetStats == null) uriGetStats = Uri.parse("content://" + getAuthority(context) + "/stats/get_stats");
        return uriGetStats;
    }

    public static Uri getUriInsertStat(@NonNull Context context) {
        if (uriInsertStat == null) uriInsertStat = Uri.parse("content://" + getAuthority(context) + "/stats/insert");
        return uriInsertStat;
    }

    public static Uri getUriUpdateStat(@NonNull Context context) {
        if (uriUpdateStat == null) uriUpdateStat = Uri.parse("content://" + getAuthority(context) + "/stats/update");
        return uriUpdateStat;
    }

    /**
     * The authority is the application package name followed by ".statsprovider"; it has to equal
     * the provider's declared authority for these URIs to reach this class.
     */
    private static String getAuthority(@NonNull Context context) {
        return String.format("%s.statsprovider", context.getApplicationContext().getPackageName());
    }
public ProviderStats() {}
@Override
public boolean onCreate() {
        // The matcher has to exist before any request arrives, because every operation starts by
        // matching its URI against it.
        uriMatcher = buildUriMatcher(getContext());
        // The helper is fetched once here and reused by insert, query and update.
        databaseHelper = DatabaseHelperVanguard.getInstance(getContext());
        return false;
        }
@Override
public String getType(Uri uri) {
        // TODO: Implement this to handle requests for the MIME type of the data
        // at the given URI.
        return null;
        }

@Override
public Uri insert(Uri uri, ContentValues contentValues) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // Only the insert path, code 3, is accepted here; any other URI, including the query and
        // update URIs, throws IllegalArgumentException.
        switch (uriMatcher.match(uri)) {
        case 3: // Insert into database
        db.insert("y", null, contentValues);
        // Both query URIs are notified by their full form, which is what query registered its
        // cursors on, so cursors from either path reload.
        getContext().getContentResolver().notifyChange(getUriGetStat(getContext()), null);
        getContext().getContentResolver().notifyChange(getUriGetStats(getContext()), null);
        break;
default:
        throw new IllegalArgumentException(String.format("GeneralError URI: %s", uri));
        }
        return null;
        }

@Override
public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        Cursor cursor;

        switch (uriMatcher.match(uri)) {
case 1: // Querying a single stat, unsorted
        queryBuilder.setTables("y");
        // The columns always come from TableHelperStats.AVAILABLE_COLUMNS, whatever projection the
        // caller passes, and no grouping, having or order is applied, so sortOrder has no effect
        // on this path.
        cursor = queryBuilder.query(db,
        TableHelperStats.AVAILABLE_COLUMNS,
        selection,
        selectionArgs,
        null,
        null,
        null);
        break;
        case 2: // Querying stats in the given sort order
        queryBuilder.setTables("y");
        // The same query as get_stat except that the caller's sortOrder is passed through; a null
        // sortOrder leaves the row order to SQLite.
        cursor = queryBuilder.query(db,
        TableHelperStats.AVAILABLE_COLUMNS,
        selection,
        selectionArgs,
        null,
        null,
        sortOrder);
        break;
default:
        throw new IllegalArgumentException(String.format("GeneralError URI: %s", uri));
        }
        // The cursor watches the exact URI it was queried with, so it only reloads when that URI,
        // or a parent of it, is notified.
        if (cursor != null) {
        // Register notification observer
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
        }

@Override
public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
final int affectedRows;
        // Only code 4 updates; the caller's selection and arguments go straight to SQLite, and a
        // null selection updates every row of y.
        switch (uriMatcher.match(uri)) {
        case 4:
        // Updating stat table
        affectedRows = db.update("y",
        contentValues,
        selection,
        selectionArgs
        );
        break;
default:
        throw new IllegalArgumentException(String.format("GeneralError URI: %s", uri));
        }

        // Nothing is notified when no row changed; otherwise the update URI and both query URIs
        // are, e.g. 3 changed rows give three notifyChange calls.
        if (affectedRows > 0) {
        // Notify of database change
        getContext().getContentResolver().notifyChange(uri, null);
        getContext().getContentResolver().notifyChange(getUriGetStat(getContext()), null);
        getContext().getContentResolver().notifyChange(getUriGetStats(getContext()), null);
        }
        return affectedRows;
        }

@Override
public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0; // In case this ever gets used remember you will
        // have to implement the deletion for your database tables
        }

private UriMatcher buildUriMatcher(Context context) {
        // The field is assigned and also returned, and the codes 1 to 4 must stay in step with the
        // case labels in insert, query and update; a URI with no entry yields NO_MATCH and falls
        // to the default branches.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Define stat URIs
        uriMatcher.addURI(getAuthority(context), "stats/get_stat", 1);
        uriMatcher.addURI(getAuthority(context), "stats/get_stats", 2);
        uriMatcher.addURI(getAuthority(context), "stats/insert", 3);
        uriMatcher.addURI(getAuthority(context), "stats/update", 4);
        return uriMatcher;
        }

        }
