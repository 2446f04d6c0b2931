/*
 * Content provider over table "q" under the ".remindersprovider" authority. New rows come in
 * through reminders/new. Single rows are then read, updated and deleted through reminders/<id>,
 * and reminders/all runs a selection defined by the caller. A successful insert notifies both the
 * new row's URI and reminders/all, so cursors registered on either see it.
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

public class ProviderReminders extends ContentProvider {
    /**
     * Match codes, compared only in the switches.
     */
    private static final int REMINDER_NEW = 1;
    private static final int REMINDER = 2;
    private static final int ALL_REMINDERS = 3;

    /**
     * Cached URIs, built once per process from the first Context passed in.
     */
    private static Uri newReminderUri = null;
    private static Uri remindersUri = null;
    private static Uri allRemindersUri = null;

    private UriMatcher uriMatcher;
    private DatabaseHelperVanguard dbHelper;

    public static Uri getNewReminder(Context context) {
        if(newReminderUri == null)
            newReminderUri = Uri.parse("content://" + getAuthority(context) + "/reminders/new");

        return newReminderUri;
    }

    public static Uri getGetReminder(Context context) {
        if(remindersUri == null)
            remindersUri = Uri.parse("content://" + getAuthority(context) + "/reminders");

        return remindersUri;
    }

    public static Uri getGetAllReminders(Context context) {
        if(allRemindersUri == null)
            allRemindersUri = Uri.parse("content://" + getAuthority(context) + "/reminders/all");

        return allRemindersUri;
    }

    private static String getAuthority(Context context) {
        return context.getApplicationContext().getPackageName() + ".remindersprovider";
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
        long id = -1;
        Uri resultUri = null;

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        switch(uriMatcher.match(uri)) {
            case REMINDER_NEW:
                id = db.insert("q", null, values);
                // Returns the reminders URI with the new id appended. A failed insert gives id -1 and
                // sends no notification.
                resultUri = Uri.withAppendedPath(getGetReminder(this.getContext()), String.valueOf(id));
                break;

            case REMINDER:
            case ALL_REMINDERS:
                break;

            default:
                throw new IllegalArgumentException("GeneralError URI: " + uri);
        }


        if(id != -1) {
            this.getContext().getContentResolver().notifyChange(resultUri, null);
            this.getContext().getContentResolver().notifyChange(getGetAllReminders(this.getContext()), null);
        }

        return resultUri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String where, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("q");
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        switch(uriMatcher.match(uri))
        {
            case REMINDER:
                // A null projection falls back to TableHelperReminders.AVAILABLE_COLUMNS. For
                // example, reminders/5 selects the row with _id = 5, and where and selectionArgs
                // are ignored.
                cursor = queryBuilder.query(db, (projection == null) ? TableHelperReminders.AVAILABLE_COLUMNS : projection, "_id = " + uri.getLastPathSegment(), null, null, null, null);
                break;

            case ALL_REMINDERS:
                // selectionArgs are bound to the placeholders in where.
                cursor = queryBuilder.query(db, (projection == null) ? TableHelperReminders.AVAILABLE_COLUMNS : projection, where, selectionArgs, null, null, sortOrder);
                break;

            case REMINDER_NEW:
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
            case REMINDER:
                // Updates one row by the id in the path; where and whereArgs are ignored.
                rowsUpdated = db.update("q", values, "_id = " + uri.getLastPathSegment(), null);
                break;

            case REMINDER_NEW:
            case ALL_REMINDERS:
                break;

            default:
                throw new IllegalArgumentException("GeneralError URI: " + uri);
        }

        // Notifies only the single-row URI, and only when a row changed. reminders/all is not
        // notified here.
        if(rowsUpdated > 0)
            this.getContext().getContentResolver().notifyChange(uri, null);

        return rowsUpdated;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        int rowsDeleted = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        switch(uriMatcher.match(uri))
        {
            case REMINDER:
                // Deletes one row by the id in the path; where and whereArgs are ignored.
                rowsDeleted = db.delete("q", "_id = " + uri.getLastPathSegment(), null);
                break;

            case REMINDER_NEW:
            case ALL_REMINDERS:
                break;

            default:
                throw new IllegalArgumentException("GeneralError URI: " + uri);
        }

        // Notifies the called URI even when nothing was deleted.
        this.getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    private UriMatcher buildUriMatcher(Context context) {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        uriMatcher.addURI(getAuthority(context), "reminders/new", REMINDER_NEW);
        // reminders/all does not collide with reminders/# because "#" only accepts digits.
        uriMatcher.addURI(getAuthority(context), "reminders/#", REMINDER);
        uriMatcher.addURI(getAuthority(context), "reminders/all", ALL_REMINDERS);

        return uriMatcher;
    }
}
