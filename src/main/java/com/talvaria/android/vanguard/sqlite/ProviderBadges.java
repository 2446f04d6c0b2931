/*
 * Serves badge rows from a SQLCipher database through content URIs under the app's
 * package-specific authority. For each query or update the URI matcher picks a path, and
 * getSelection and getSelectionArgs join that path's condition with the caller's selection and the
 * active user's id, in matching order. Insert accepts only the new path and every delete is
 * refused. Inserts, updates and returned cursors all use the all-badges URI for change
 * notification, so any write refreshes every open badge cursor.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.wunelliutilities.StringUtils;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Content provider for the badge rows in table "a", always limited to the active user's rows
 * (column k). The id URIs take the badge id (column a), the journey URI the journey that reached
 * the last level (column f). A badge counts as achieved once a level time (column g) is stored.
 */
public class ProviderBadges extends ContentProvider {

    /**
     * Each URI is built on first use and then cached for the process.
     */
    private static Uri badgeGetAllUri;
    private static Uri badgesNewUri;
    private static Uri badgesGetByIdUri;
    private static Uri badgeGetAchievedUri;
    private static Uri badgeGetByJourneyIdUri;

    /**
     * Codes the URI matcher returns for each path.
     */
    private static final int BADGES_ALL = 1;
    private static final int BADGES_NEW = 2;
    private static final int BADGES_ID = 3;
    private static final int BADGES_ACHIEVED = 4;
    private static final int BADGES_ACHIEVED_ID = 5;
    private static final int BADGES_JOURNEY = 6;

    /**
     * Selects badges whose level time is above 0.
     */
    private static final String ACHIEVED = "g > 0";

    private UriMatcher uriMatcher;
    private DatabaseHelperVanguard dbHelper;

    public static Uri getBadgeGetAll(Context context) {
        if(badgeGetAllUri == null)
            badgeGetAllUri = Uri.parse("content://" + getAuthority(context) + "/badges");

        return badgeGetAllUri;
    }

    public static Uri getBadgesNew(Context context) {
        if(badgesNewUri == null)
            badgesNewUri = Uri.parse("content://" + getAuthority(context) + "/badges/new");

        return badgesNewUri;
    }

    /**
     * The id, achieved-id and journey URIs need "/" and a number appended.
     */
    public static Uri getBadgesGetById(Context context) {
        if(badgesGetByIdUri == null)
            badgesGetByIdUri = Uri.parse("content://" + getAuthority(context) + "/badges/id");

        return badgesGetByIdUri;
    }

    /**
     * Without an id it updates every achieved badge; with "/" and a badge id it queries that badge
     * if achieved.
     */
    public static Uri getBadgeGetAchieved(Context context) {
        if(badgeGetAchievedUri == null)
            badgeGetAchievedUri = Uri.parse("content://" + getAuthority(context) + "/badges/achieved");

        return badgeGetAchievedUri;
    }

    public static Uri getBadgeGetByJourneyId(Context context) {
        if(badgeGetByJourneyIdUri == null)
            badgeGetByJourneyIdUri = Uri.parse("content://" + getAuthority(context) + "/badges/journey");

        return badgeGetByJourneyIdUri;
    }

    private static String getAuthority(Context context) {
        // Package name plus .badgesprovider, which has to match the authority under which the
        // provider is declared.
        return context.getApplicationContext().getPackageName() + ".badgesprovider";
    }

    @Override
    public boolean onCreate() {
        // The matcher is built once here, and every later routing step depends on it.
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
        // Only badges/new accepts inserts.
        if(uriMatcher.match(uri) != BADGES_NEW)
            throw new IllegalArgumentException("GeneralError URI: " + uri);

        long id = dbHelper.getWritableDatabase().insert("a", null, values);
        // A failed insert returns null and notifies no one.
        if(id == -1)
            return null;

        // The returned URI carries the value of column a from the supplied values, not the SQLite
        // row id, so values must hold a number in a; a missing one throws on unboxing.
        Uri resultUri = ContentUris.withAppendedId(getBadgesGetById(getContext()), values.getAsLong("a"));
        // Watchers of the all-badges URI, which every query cursor uses, are told of the change.
        this.getContext().getContentResolver().notifyChange(getBadgeGetAll(getContext()), null);
        return resultUri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String where, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("a");

        // No grouping; selection and arguments are completed with the path's condition and the
        // active user.
        Cursor cursor = queryBuilder.query(dbHelper.getReadableDatabase(), projection,
                getSelection(uri, where, true), getSelectionArgs(uri, selectionArgs), null, null, sortOrder);

        // Every cursor watches the all-badges URI rather than the queried one, so a change to any
        // badge refreshes it.
        if(cursor != null)
            cursor.setNotificationUri(this.getContext().getContentResolver(), getBadgeGetAll(getContext()));

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Only the badges/id and badges/achieved paths can be updated; any other path throws in
        // getSelection.
        int rowsUpdated = db.update("a", values, getSelection(uri, where, false), getSelectionArgs(uri, whereArgs));

        // Notifies only when at least one row changed.
        if(rowsUpdated > 0)
            this.getContext().getContentResolver().notifyChange(getBadgeGetAll(getContext()), null);

        return rowsUpdated;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        // Deletes are refused for every URI.
        throw new IllegalArgumentException("GeneralError URI: " + uri);
    }

    /**
     * The caller's selection (if any) AND the path's condition AND the active user.
     */
    private String getSelection(Uri uri, String where, boolean isQuery) {
        String condition;

        // query accepts all, id, achieved/# and journey; update accepts id and achieved without an
        // id; badges/new and unmatched URIs throw for both.
        switch(uriMatcher.match(uri))
        {
            case BADGES_ALL:
                if(!isQuery)
                    throw new IllegalArgumentException("GeneralError URI: " + uri);
                condition = null;
                break;

            case BADGES_ID:
                condition = "a = ?";
                break;

            case BADGES_ACHIEVED:
                if(isQuery)
                    throw new IllegalArgumentException("GeneralError URI: " + uri);
                condition = ACHIEVED;
                break;

            case BADGES_ACHIEVED_ID:
                if(!isQuery)
                    throw new IllegalArgumentException("GeneralError URI: " + uri);
                condition = ACHIEVED + " AND a = ?";
                break;

            case BADGES_JOURNEY:
                if(!isQuery)
                    throw new IllegalArgumentException("GeneralError URI: " + uri);
                condition = "f = ?";
                break;

            default:
                throw new IllegalArgumentException("GeneralError URI: " + uri);
        }

        // The user filter is added to every selection, so no call reaches another user's rows.
        String selection = "k = ?";
        if(condition != null)
            selection = condition + " AND " + selection;
        if(!StringUtils.isNullOrWhiteSpace(where))
            selection = "(" + where + ") AND " + selection;

        return selection;
    }

    /**
     * The caller's arguments, then the path's id (if any), then the active user, in the order of
     * getSelection's placeholders.
     */
    private String[] getSelectionArgs(Uri uri, String[] whereArgs) {
        List<String> args = new ArrayList<>();
        if(whereArgs != null)
            args.addAll(Arrays.asList(whereArgs));
        int match = uriMatcher.match(uri);
        if(match == BADGES_ID || match == BADGES_ACHIEVED_ID || match == BADGES_JOURNEY)
            args.add(uri.getLastPathSegment());
        args.add(String.valueOf(UserUtils.getActiveUserId(getContext())));
        return args.toArray(new String[0]);
    }

    private UriMatcher buildUriMatcher(Context context) {
        // "#" matches only a numeric segment, so badges/new and badges/achieved never collide with
        // the id patterns.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        uriMatcher.addURI(getAuthority(context), "badges", BADGES_ALL);
        uriMatcher.addURI(getAuthority(context), "badges/new", BADGES_NEW);
        uriMatcher.addURI(getAuthority(context), "badges/id/#", BADGES_ID);
        uriMatcher.addURI(getAuthority(context), "badges/achieved", BADGES_ACHIEVED);
        uriMatcher.addURI(getAuthority(context), "badges/achieved/#", BADGES_ACHIEVED_ID);
        uriMatcher.addURI(getAuthority(context), "badges/journey/#", BADGES_JOURNEY);

        return uriMatcher;
    }
}
