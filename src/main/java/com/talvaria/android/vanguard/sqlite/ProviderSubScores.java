/*
 * Exposes the subscores table "aa" of the encrypted database through a content provider with two
 * queries, an insert and an update. Static getters build and cache the content URIs from the
 * package name, and buildUriMatcher maps the same paths to the codes 1 to 4 that insert, query and
 * update switch on. onCreate must run before any request, as it sets the matcher and the database
 * helper. Successful inserts and updates notify the get_subscore and get_subscores URIs, which
 * query registers on its cursors, so open cursors reload after writes.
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

public class ProviderSubScores extends ContentProvider {
    private DatabaseHelperVanguard databaseHelper;
    private UriMatcher uriMatcher;

    /**
     * Each URI is parsed once, on its first request, and kept in a static field, so later calls
     * ignore the context they are given.
     */
    private static Uri uriGetSubScore;
    private static Uri uriGetSubScores;
    private static Uri uriInsertSubScore;
    private static Uri uriUpdateSubScore;

    public static Uri getUriGetSubScore(@NonNull Context context) {
        if (uriGetSubScore == null) uriGetSubScore = Uri.parse("content://" + getAuthority(context) + "/subscores/get_subscore");
        return uriGetSubScore;
    }

    public static Uri getUriGetSubScores(@NonNull Context context) {
        if (uriGetSubScores == null) uriGetSubScores = Uri.parse("content://" + getAuthority(context) + "/subscores/get_subscores");
        return uriGetSubScores;
    }

    public static Uri getUriInsertSubScore(@NonNull Context context) {
        if (uriInsertSubScore == null) uriInsertSubScore = Uri.parse("content://" + getAuthority(context) + "/subscores/insert");
        return uriInsertSubScore;
    }

    public static Uri getUriUpdateSubScore(@NonNull Context context) {
        if (uriUpdateSubScore == null) uriUpdateSubScore = Uri.parse("content://" + getAuthority(context) + "/subscores/update");
        return uriUpdateSubScore;
    }

    /**
     * The authority is the application package name followed by ".subscoreprovider"; it has to
     * equal the provider's declared authority for these URIs to reach this class.
     */
    private static String getAuthority(@NonNull Context context) {
        return String.format("%s.subscoreprovider", context.getApplicationContext().getPackageName());
    }
public ProviderSubScores() {}
@Override
public boolean onCreate() {
        // The matcher must be set before any request, since every operation begins by matching its
        // URI.
        uriMatcher = buildUriMatcher(getContext());
        // The helper obtained here is reused by every later insert, query and update.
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
        // Only code 3 inserts; every other URI, including the query and update URIs, throws
        // IllegalArgumentException.
        switch (uriMatcher.match(uri)) {
        case 3: // Insert into database
        // db.insert returns -1 when no row is written, and in that case no observer is notified.
        if (db.insert("aa", null, contentValues) != -1) {
        getContext().getContentResolver().notifyChange(getUriGetSubScore(getContext()), null);
        getContext().getContentResolver().notifyChange(getUriGetSubScores(getContext()), null);
        }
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
case 1: // Querying a single subscore, unsorted
        queryBuilder.setTables("aa");
        // Columns always come from TableHelperSubScores.AVAILABLE_COLUMNS rather than the
        // projection argument, and no order is applied, so sortOrder has no effect on this path.
        cursor = queryBuilder.query(db,
        TableHelperSubScores.AVAILABLE_COLUMNS,
        selection,
        selectionArgs,
        null,
        null,
        null);
        break;
        case 2: // Querying subscores in the given sort order
        queryBuilder.setTables("aa");
        // The same query with the caller's sortOrder passed through; a null sortOrder leaves the
        // row order to SQLite.
        cursor = queryBuilder.query(db,
        TableHelperSubScores.AVAILABLE_COLUMNS,
        selection,
        selectionArgs,
        null,
        null,
        sortOrder);
        break;
default:
        throw new IllegalArgumentException(String.format("GeneralError URI: %s", uri));
        }
        // The cursor is tied to the exact URI it was queried with, which is why writes notify
        // get_subscore and get_subscores by their full URIs.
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
        // Only code 4 updates; selection and arguments go to SQLite unchanged, and a null
        // selection updates every row of aa.
        switch (uriMatcher.match(uri)) {
        case 4:
        // Updating subscore table
        affectedRows = db.update("aa",
        contentValues,
        selection,
        selectionArgs
        );
        break;
default:
        throw new IllegalArgumentException(String.format("GeneralError URI: %s", uri));
        }

        // When at least one row changed, only the two query URIs are notified, not the update URI
        // itself.
        if (affectedRows > 0) {
        // Notify of database change
        getContext().getContentResolver().notifyChange(getUriGetSubScore(getContext()), null);
        getContext().getContentResolver().notifyChange(getUriGetSubScores(getContext()), null);
        }
        return affectedRows;
        }

@Override
public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0; // In case this ever gets used remember you will
        // have to implement the deletion for your database tables
        }

private UriMatcher buildUriMatcher(Context context) {
        // The field is assigned and returned, and codes 1 to 4 must match the case labels in
        // insert, query and update; a URI with no entry yields NO_MATCH and throws in the default
        // branches.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Define subscore URIs
        uriMatcher.addURI(getAuthority(context), "subscores/get_subscore", 1);
        uriMatcher.addURI(getAuthority(context), "subscores/get_subscores", 2);
        uriMatcher.addURI(getAuthority(context), "subscores/insert", 3);
        uriMatcher.addURI(getAuthority(context), "subscores/update", 4);
        return uriMatcher;
        }

        }
