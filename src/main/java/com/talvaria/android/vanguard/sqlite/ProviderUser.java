/*
 * Exposes the user table "u" of the encrypted database through a content provider: three queries,
 * an insert, two id-based updates and a delete. Static getters cache content URIs built from the
 * package name, and buildUriMatcher maps the same paths to the codes 2, 3, 4, 7, 8, 9 and 16 that
 * each operation switches on. onCreate must run before any request, since it sets the matcher and
 * the database helper. A successful insert notifies the three query URIs, while update and delete
 * notify only the URI they were called with, and query registers each cursor on its own URI.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;

import com.talvaria.android.vanguard.users.UserUtils;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

public class ProviderUser extends ContentProvider {
    private DatabaseHelperVanguard databaseHelper;
    private UriMatcher uriMatcher;

    /**
     * Each URI is parsed once, on its first request, and kept in a static field, so the context
     * passed to later calls is not read.
     */
    private static Uri uriGetAll;
    private static Uri uriGetUser;
    private static Uri uriGetActiveUser;
    private static Uri uriGetUserScore;
    private static Uri uriInsertUser;
    private static Uri uriUpdateUser;
    private static Uri uriUpdateUserNot;
    private static Uri uriDeleteForUser;

    public static Uri getUriGetAll(@NonNull Context context) {
        if (uriGetAll == null) uriGetAll = Uri.parse("content://" + getAuthority(context) + "/users/get_all");
        return uriGetAll;
    }

    public static Uri getUriGetUser(@NonNull Context context) {
        if (uriGetUser == null) uriGetUser = Uri.parse("content://" + getAuthority(context) + "/users/get_user");
        return uriGetUser;
    }

    public static Uri getUriGetActiveUser(@NonNull Context context) {
        if (uriGetActiveUser == null) uriGetActiveUser = Uri.parse("content://" + getAuthority(context) + "/users/get_active_user");
        return uriGetActiveUser;
    }

    public static Uri getUriGetUserScore(@NonNull Context context) {
        if (uriGetUserScore == null) uriGetUserScore = Uri.parse("content://" + getAuthority(context) + "/users/get_score");
        return uriGetUserScore;
    }

    public static Uri getUriInsertUser(@NonNull Context context) {
        if (uriInsertUser == null) uriInsertUser = Uri.parse("content://" + getAuthority(context) + "/users/insert");
        return uriInsertUser;
    }

    public static Uri getUriUpdateUser(@NonNull Context context) {
        // This URI ends in a slash; a numeric user id has to be appended as the last segment, e.g.
        // .../users/update/5, before it matches users/update/# as code 8.
        if (uriUpdateUser == null) uriUpdateUser = Uri.parse("content://" + getAuthority(context) + "/users/update/");
        return uriUpdateUser;
    }

    public static Uri getUriUpdateUserNot(@NonNull Context context) {
        // Takes an appended id in the same way; with code 9 that id names the one user left
        // unchanged.
        if (uriUpdateUserNot == null) uriUpdateUserNot = Uri.parse("content://" + getAuthority(context) + "/users/update_users/");
        return uriUpdateUserNot;
    }

    public static Uri getUriDeleteForUser(@NonNull Context context) {
        // Matches code 16 with no id; the rows to delete come from the selection argument or the
        // active user.
        if (uriDeleteForUser == null) uriDeleteForUser = Uri.parse("content://" + getAuthority(context) + "/users/delete_users/");
        return uriDeleteForUser;
    }

    private static String getAuthority(@NonNull Context context) {
        // The authority is the application package name followed by ".userprovider", and it has to
        // equal the provider's declared authority.
        return String.format("%s.userprovider", context.getApplicationContext().getPackageName());
    }
public ProviderUser() {}
@Override
public boolean onCreate() {
        uriMatcher = buildUriMatcher(getContext());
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
        switch (uriMatcher.match(uri)) {
        case 7: // Insert into database
// db.insert returns the new row id, or -1 when no row was written.
final long id = db.insert("u", null, contentValues);
        // Only a written row notifies get_all, get_user and get_active_user.
        if (id != -1) {
        // Notify observers of the user queries
        getContext().getContentResolver().notifyChange(getUriGetAll(getContext()), null);
        getContext().getContentResolver().notifyChange(getUriGetUser(getContext()), null);
        getContext().getContentResolver().notifyChange(getUriGetActiveUser(getContext()), null);
        }
        // The returned path holds the raw id, e.g. users/12 for row 12 or users/-1 when the insert
        // failed; it is relative, with no scheme or authority.
        return Uri.parse(String.format("users/%1$s", id));

default:
        throw new IllegalArgumentException(String.format("GeneralError URI: %s", uri));
        }
        }

@Override
public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        Cursor cursor;

        switch (uriMatcher.match(uri)) {
case 2: // Querying all users
        queryBuilder.setTables("u");
        // Code 2 reads every row of u; selection, arguments and sortOrder are all ignored, and the
        // columns always come from TableHelperUser.AVAILABLE_COLUMNS.
        cursor = queryBuilder.query(db,
        TableHelperUser.AVAILABLE_COLUMNS,
        null,
        null,
        null,
        null,
        null);
        break;
case 3: // Querying a single user
        queryBuilder.setTables("u");
        // Code 3 filters by the caller's selection and arguments; a null selection returns every
        // row, like get_all, and no order is applied.
        cursor = queryBuilder.query(db,
        TableHelperUser.AVAILABLE_COLUMNS,
        selection,
        selectionArgs,
        null,
        null,
        null);
        break;

case 4: // Querying active user
// Code 4 uses the fixed clause "i = 1" with no arguments, so the caller's selection and arguments
// are replaced.
@NonNull
final String whereClause = String.format("%1$s = 1", "i");
        queryBuilder.setTables("u");
        cursor = queryBuilder.query(db,
        TableHelperUser.AVAILABLE_COLUMNS,
        whereClause,
        null,
        null,
        null,
        null);
        break;
default:
        throw new IllegalArgumentException(String.format("GeneralError URI: %s", uri));
        }
        // The cursor watches the exact URI it was queried with, which is why insert notifies each
        // query URI by its full form.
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
        switch (uriMatcher.match(uri)) {
        // The # in the matcher pattern accepts only digits, so the last segment concatenated into
        // the clause is a number, e.g. _id = 5 for .../users/update/5; the caller's selection and
        // arguments are not used.
        case 8:
        // Updating the user with the id given in the URI
        affectedRows = db.update("u",
        contentValues,
        BaseColumns._ID + " = " + uri.getLastPathSegment(),
        null
        );
        break;
// Same numeric id with the test inverted: for id 5 the clause is _id <> 5, which updates every
// other row and leaves user 5 as it is.
case 9:
        // Updating all users but the one with the id given in the URI
        affectedRows = db.update("u",
        contentValues,
        BaseColumns._ID + " <> " + uri.getLastPathSegment(),
        null
        );
        break;
default:
        throw new IllegalArgumentException(String.format("GeneralError URI: %s", uri));
        }

        // Only the URI passed in is notified, so cursors from the query URIs are not told of
        // updates.
        if (affectedRows > 0) {
        // Notify of database change
        getContext().getContentResolver().notifyChange(uri, null);
        }
        return affectedRows;
        }

@Override
public int delete(Uri uri, String selection, String[] selectionArgs) {
        int affectedRows = 0;
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
// With no selection the delete targets the active user, e.g. _id = 7 when UserUtils reports 7; a
// given selection is used as is, together with its arguments.
case 16:
        // Delete from table, defaulting to the active user
        selection = selection == null ?  BaseColumns._ID + " = " + UserUtils.getActiveUserId(getContext()) : selection;
        affectedRows = db.delete("u", selection, selectionArgs);
        // The delete URI is notified only when at least one row was removed.
        if (affectedRows > 0) {
        // Notify of database change
        getContext().getContentResolver().notifyChange(uri, null);
        }
        break;
default:
        throw new IllegalArgumentException(String.format("GeneralError URI: %s", uri));
        }

        return affectedRows;
        }

private UriMatcher buildUriMatcher(Context context) {
        // The field is assigned and returned, and these codes must match the case labels in query,
        // insert, update and delete; a URI with no entry yields NO_MATCH and throws in the default
        // branches.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Define user URIs
        uriMatcher.addURI(getAuthority(context), "users/get_all", 2);
        uriMatcher.addURI(getAuthority(context), "users/get_user", 3);
        uriMatcher.addURI(getAuthority(context), "users/get_active_user", 4);
        uriMatcher.addURI(getAuthority(context), "users/insert", 7);
        uriMatcher.addURI(getAuthority(context), "users/update/#", 8);
        uriMatcher.addURI(getAuthority(context), "users/update_users/#", 9);
        uriMatcher.addURI(getAuthority(context), "users/delete_users/", 16);
        return uriMatcher;
        }

        }
