/*
 * Exposes four league tables of the shared encrypted Vanguard database ("m", "mb", "ma" and "mc")
 * through a content provider with one fixed path per operation, all under an authority derived
 * from the package name. The static getters build the client URIs from the same path strings that
 * buildUriMatcher registers. onCreate sets up the matcher and the database helper, and insert,
 * query, update and delete all depend on both. Each operation switches on the match code. Codes an
 * operation does not handle fall through and do nothing, and unregistered URIs throw
 * IllegalArgumentException. Writes send change notifications so that cursors from query can
 * refresh.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.talvaria.android.vanguard.users.UserUtils;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

/**
 * 1: new_league
 * 2: new_user
 * 3: new_friend
 * 4: new_request
 */
public class ProviderLeagues extends ContentProvider {

    /**
     * Each URI is parsed on first request and then cached in a static field for the life of the
     * process. The authority comes from the first Context passed in, and later calls return the
     * cached value whatever Context they pass.
     */
    private static Uri uriLeaguesNew = null;
    private static Uri uriLeaguesUserNew = null;
    private static Uri uriLeaguesFriendsNew = null;
    private static Uri uriLeaguesRequestsNew = null;
    private static Uri uriLeaguesGetById = null;
    private static Uri uriLeaguesGetAll = null;
    private static Uri uriLeaguesGetFriends = null;
    private static Uri uriLeaguesGetCurrentUser = null;
    private static Uri uriLeaguesGetRequests = null;
    private static Uri uriLeaguesDelete = null;
    private static Uri uriRequestDelete = null;
    private static Uri uriFriendDelete = null;

    public static Uri getLeaguesNew(Context context) {
        if (uriLeaguesNew == null) {
            uriLeaguesNew = Uri.parse("content://" + getAuthority(context) + "/leagues/new");
        }
        return uriLeaguesNew;
    }

    public static Uri getLeaguesUserNew(Context context) {
        if (uriLeaguesUserNew == null) {
            uriLeaguesUserNew = Uri.parse("content://" + getAuthority(context) + "/leagues/new_user");
        }
        return uriLeaguesUserNew;
    }

    public static Uri getLeaguesFriendsNew(Context context) {
        if (uriLeaguesFriendsNew == null) {
            uriLeaguesFriendsNew = Uri.parse("content://" + getAuthority(context) + "/leagues/new_friend");
        }
        return uriLeaguesFriendsNew;
    }

    public static Uri getLeaguesRequestsNew(Context context) {
        if (uriLeaguesRequestsNew == null) {
            uriLeaguesRequestsNew = Uri.parse("content://" + getAuthority(context) + "/leagues/new_request");
        }
        return uriLeaguesRequestsNew;
    }

    /**
     * The matcher accepts this path bare and with a numeric suffix. update uses the last segment
     * as the row _id, so callers append one: ".../leagues/id/12" updates _id 12. On the bare URI
     * the value bound is the text "id".
     */
    public static Uri getLeaguesGetById(Context context) {
        if (uriLeaguesGetById == null) {
            uriLeaguesGetById = Uri.parse("content://" + getAuthority(context) + "/leagues/id");
        }
        return uriLeaguesGetById;
    }

    public static Uri getLeaguesGetAll(Context context) {
        if (uriLeaguesGetAll == null) {
            uriLeaguesGetAll = Uri.parse("content://" + getAuthority(context) + "/leagues/all");
        }
        return uriLeaguesGetAll;
    }

    public static Uri getLeaguesGetFriends(Context context) {
        if (uriLeaguesGetFriends == null) {
            uriLeaguesGetFriends = Uri.parse("content://" + getAuthority(context) + "/leagues/friends");
        }
        return uriLeaguesGetFriends;
    }

    public static Uri getLeaguesGetCurrentUser(Context context) {
        if (uriLeaguesGetCurrentUser == null) {
            uriLeaguesGetCurrentUser = Uri.parse("content://" + getAuthority(context) + "/leagues/current");
        }
        return uriLeaguesGetCurrentUser;
    }

    public static Uri getLeaguesGetRequests(Context context) {
        if (uriLeaguesGetRequests == null) {
            uriLeaguesGetRequests = Uri.parse("content://" + getAuthority(context) + "/leagues/requests");
        }
        return uriLeaguesGetRequests;
    }

    public static Uri getLeaguesDelete(Context context) {
        if (uriLeaguesDelete == null) {
            uriLeaguesDelete = Uri.parse("content://" + getAuthority(context) + "/leagues/delete");
        }
        return uriLeaguesDelete;
    }

    /**
     * This path sits under leagues/requests but is registered on its own. It therefore matches
     * DELETE_REQUEST, not GET_LEAGUES_REQUESTS.
     */
    public static Uri getRequestDelete(Context context) {
        if (uriRequestDelete == null) {
            uriRequestDelete = Uri.parse("content://" + getAuthority(context) + "/leagues/requests/delete_request");
        }
        return uriRequestDelete;
    }

    public static Uri getFriendDelete(Context context) {
        if (uriFriendDelete == null) {
            uriFriendDelete = Uri.parse("content://" + getAuthority(context) + "/leagues/delete_friend");
        }
        return uriFriendDelete;
    }

    /**
     * The authority is the application package name plus ".leaguesprovider", so for package p it
     * is "p.leaguesprovider". It must equal the authority this provider is registered under, or
     * resolver calls will not reach it.
     */
    private static String getAuthority(Context context) {
        return context.getApplicationContext().getPackageName() + ".leaguesprovider";
    }

    private UriMatcher uriMatcher;
    private DatabaseHelperVanguard databaseHelper;

    /**
     * These are the match codes that uriMatcher returns. Each public operation lists every
     * registered code, so only unregistered URIs reach its exception branch.
     */
    private static final int NEW_LEAGUE = 1;
    private static final int NEW_LEAGUE_USER = 2;
    private static final int NEW_FRIEND = 3;
    private static final int NEW_REQUEST = 4;
    private static final int GET_LEAGUE_ID = 5;
    private static final int GET_LEAGUES_ALL = 6;
    private static final int GET_LEAGUES_FRIENDS = 7;
    private static final int GET_LEAGUES_USERS_CURRENT = 8;
    private static final int GET_LEAGUES_REQUESTS = 9;
    private static final int DELETE_LEAGUES = 16;
    private static final int DELETE_REQUEST = 17;
    private static final int DELETE_FRIEND = 18;

    @Override
    public boolean onCreate() {

        // The matcher needs getContext() to build the authority. The Context is available once the
        // provider is attached, which is when onCreate runs.
        uriMatcher = buildUriMatcher(getContext());
        // The helper comes from getInstance, so this provider works on the same database instance
        // as the other providers in this package.
        databaseHelper = DatabaseHelperVanguard.getInstance(getContext());

        return false;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Each of the four insert codes writes the values unchanged into its own table.
     * SQLiteDatabase.insert returns -1 on failure; in that case the returned URI ends in "/-1" and
     * no notification is sent.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        long rowId;
        Uri returnUri = null;
        switch (uriMatcher.match(uri)) {
            case NEW_LEAGUE:
                rowId = database.insert("m", null, values);
                // Every table's result URI has the form ".../leagues/<rowId>", so row 5 in "mb"
                // gives ".../leagues/5". No registered path has that shape, so passing the URI
                // back to this provider throws.
                returnUri = Uri.parse("content://" + getAuthority(getContext()) + "/leagues/" + rowId);
                break;
            case NEW_LEAGUE_USER:
                rowId = database.insert("mb", null, values);
                returnUri = Uri.parse("content://" + getAuthority(getContext()) + "/leagues/" + rowId);
                break;
            case NEW_FRIEND:
                rowId = database.insert("ma", null, values);
                returnUri = Uri.parse("content://" + getAuthority(getContext()) + "/leagues/" + rowId);
                break;
            case NEW_REQUEST:
                rowId = database.insert("mc", null, values);
                returnUri = Uri.parse("content://" + getAuthority(getContext()) + "/leagues/" + rowId);
                break;
            case GET_LEAGUE_ID:
            case GET_LEAGUES_ALL:
            case GET_LEAGUES_FRIENDS:
            case GET_LEAGUES_USERS_CURRENT:
            case GET_LEAGUES_REQUESTS:
            case DELETE_LEAGUES:
            case DELETE_REQUEST:
            case DELETE_FRIEND:
                // Read and delete codes are accepted but insert nothing. Setting rowId to -1 skips
                // the notification, and returnUri stays null.
                rowId = -1;
                break;
            default:
                throw new IllegalArgumentException("GeneralError URI: " + uri);
        }

        // After a successful insert on any table, the notification goes to the ".../leagues" base
        // URI, not to the insert URI.
        if (rowId != -1)
            getContext().getContentResolver().notifyChange(Uri.parse("content://" + getAuthority(getContext()) + "/leagues"), null);

        return returnUri;
    }

    /**
     * Only the four list paths return a cursor. The caller's projection, selection arguments and
     * sort order are ignored, and each table helper's fixed column set is used. The selection is
     * passed without arguments, so it must carry its values inline.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        Cursor returnCursor = null;
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case NEW_LEAGUE:
            case NEW_LEAGUE_USER:
            case NEW_FRIEND:
            case NEW_REQUEST:
            case GET_LEAGUE_ID:
            case DELETE_LEAGUES:
            case DELETE_REQUEST:
            case DELETE_FRIEND:
                // These codes return null without touching the database. That includes
                // GET_LEAGUE_ID, so a single league can only be read through leagues/all with a
                // selection that names it.
                break;
            case GET_LEAGUES_ALL:
                builder.setTables("m");
                returnCursor = builder.query(database, TableHelperLeagues.AVAILABLE_COLUMNS, selection, null, null, null, null);
                break;
            case GET_LEAGUES_FRIENDS:
                builder.setTables("ma");
                returnCursor = builder.query(database, TableHelperLeagueFriends.AVAILABLE_COLUMNS, selection, null, null, null, null);
                break;
            case GET_LEAGUES_USERS_CURRENT:
                builder.setTables("mb");
                returnCursor = builder.query(database, TableHelperLeagueUser.AVAILABLE_COLUMNS, selection, null, null, null, null);
                break;
            case GET_LEAGUES_REQUESTS:
                builder.setTables("mc");
                returnCursor = builder.query(database, TableHelperLeagueRequests.AVAILABLE_COLUMNS, selection, null, null, null, null);
                break;
            default:
                throw new IllegalArgumentException("GeneralError URI: " + uri);
        }
        // Only the four list codes produce a cursor. The cursor watches the exact query URI and
        // refreshes on notifications sent to it.
        if (returnCursor != null)
            returnCursor.setNotificationUri(getContext().getContentResolver(), uri);

        return returnCursor;
    }

    /**
     * Only leagues/id/<id> changes anything. It updates the row of table "m" whose _id is the
     * URI's last path segment. Every other known path returns 0.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        int affectedCount = 0;
        switch (uriMatcher.match(uri)) {
            case GET_LEAGUE_ID:
                // The id is bound as a query argument: ".../leagues/id/12" gives "_id = ?" with
                // {"12"}. The caller's selection and selectionArgs are ignored.
                affectedCount = database.update("m", values, "_id = ?", new String[]{uri.getLastPathSegment()});
                break;
            case NEW_LEAGUE:
            case NEW_LEAGUE_USER:
            case NEW_FRIEND:
            case NEW_REQUEST:
            case GET_LEAGUES_ALL:
            case GET_LEAGUES_FRIENDS:
            case GET_LEAGUES_USERS_CURRENT:
            case GET_LEAGUES_REQUESTS:
            case DELETE_LEAGUES:
            case DELETE_REQUEST:
            case DELETE_FRIEND:
                break;
            default:
                throw new IllegalArgumentException("GeneralError URI: " + uri);
        }
        // The notification goes only to the update URI itself, and only when at least one row
        // changed.
        if (affectedCount > 0)
            getContext().getContentResolver().notifyChange(uri, null);

        return affectedCount;
    }

    /**
     * Returns the number of rows deleted. After any matched code it notifies the delete URI, even
     * when nothing was removed or the code deletes nothing.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        int affectedCount = 0;
        switch (uriMatcher.match(uri)) {
            case NEW_LEAGUE:
            case NEW_LEAGUE_USER:
            case NEW_FRIEND:
            case NEW_REQUEST:
            case GET_LEAGUE_ID:
            case GET_LEAGUES_ALL:
            case GET_LEAGUES_FRIENDS:
            case GET_LEAGUES_USERS_CURRENT:
            case GET_LEAGUES_REQUESTS:
                break;
            case DELETE_LEAGUES:
                // Removes the active user's rows from all four tables and ignores the caller's
                // selection. It matches column g in "m", "ma" and "mb" and column a in "mc",
                // writing the user id into each where clause. The four counts are summed, so
                // deleting 1, 3, 1 and 2 rows returns 7.
                affectedCount = database.delete("m", "g = " + UserUtils.getActiveUserId(getContext()), null) +
                        database.delete("ma", "g = " + UserUtils.getActiveUserId(getContext()), null) +
                        database.delete("mb", "g = " + UserUtils.getActiveUserId(getContext()), null) +
                        database.delete("mc", "a = " + UserUtils.getActiveUserId(getContext()), null);
                break;
            case DELETE_REQUEST:
                // Deletes from "mc" using the caller's selection. selectionArgs is dropped, so the
                // selection must carry its values inline, and a null selection deletes every row.
                affectedCount += database.delete("mc", selection, null);
                break;
            case DELETE_FRIEND:
                // Uses the same rules as the request delete, applied to table "ma".
                affectedCount += database.delete("ma", selection, null);
                break;
            default:
                throw new IllegalArgumentException("GeneralError URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return affectedCount;
    }

    /**
     * Assigns the field and also returns it, and onCreate then stores the same object in that
     * field again.
     */
    private UriMatcher buildUriMatcher(Context context) {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(getAuthority(context), "leagues/new", NEW_LEAGUE);
        uriMatcher.addURI(getAuthority(context), "leagues/new_user", NEW_LEAGUE_USER);
        uriMatcher.addURI(getAuthority(context), "leagues/new_friend", NEW_FRIEND);
        uriMatcher.addURI(getAuthority(context), "leagues/new_request", NEW_REQUEST);
        uriMatcher.addURI(getAuthority(context), "leagues/id", GET_LEAGUE_ID);
        // "#" accepts only a numeric final segment, so ".../leagues/id/abc" matches nothing and
        // the operations throw.
        uriMatcher.addURI(getAuthority(context), "leagues/id/#", GET_LEAGUE_ID);
        uriMatcher.addURI(getAuthority(context), "leagues/all", GET_LEAGUES_ALL);
        uriMatcher.addURI(getAuthority(context), "leagues/friends", GET_LEAGUES_FRIENDS);
        uriMatcher.addURI(getAuthority(context), "leagues/current", GET_LEAGUES_USERS_CURRENT);
        uriMatcher.addURI(getAuthority(context), "leagues/requests", GET_LEAGUES_REQUESTS);

        uriMatcher.addURI(getAuthority(context), "leagues/delete", DELETE_LEAGUES);
        uriMatcher.addURI(getAuthority(context), "leagues/requests/delete_request", DELETE_REQUEST);
        uriMatcher.addURI(getAuthority(context), "leagues/delete_friend", DELETE_FRIEND);
        return uriMatcher;
    }

}
