/*
 * Loads league-table rows, friend rows, the current user's row and friend requests for the active
 * user from content-provider URIs, and turns them into data objects for one listener. Each public
 * get method restarts a support loader with a fixed id from 1 to 4. onCreateLoader maps that id to
 * a URI and a selection on the active user id. onLoadFinished uses the same id to choose how the
 * cursor rows are read and which listener method receives them. The ids tie these three methods
 * together, so they must stay in step across all of them.
 */
package com.talvaria.android.vanguard.dal;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.talvaria.android.vanguard.dataobjects.FriendRequestKeyValuePair;
import com.talvaria.android.vanguard.dataobjects.LeagueUserObject;
import com.talvaria.android.vanguard.sqlite.ProviderLeagues;
import com.talvaria.android.vanguard.users.UserUtils;

import java.util.ArrayList;

public class DalLeagues implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Supplies the loader manager and is passed to the provider and user helpers; results are
     * dropped when it or the listener is null.
     */
    FragmentActivity     context;
    IDalLeaguesListener  listener;

    /**
     * Each method receives the result of one loader id. The list arguments from this class are
     * never null but may be empty, while onCurrentUserReceived gets null when no row was loaded.
     */
    public interface IDalLeaguesListener {

        void onLeaguesReceived(ArrayList<LeagueUserObject> list);

        void onFriendsReceived(ArrayList<LeagueUserObject> list);

        void onCurrentUserReceived(LeagueUserObject current);

        void onRequestsReceived(ArrayList<FriendRequestKeyValuePair> list);
    }

    public DalLeagues(FragmentActivity context, IDalLeaguesListener callback) {

        this.context = context;
        this.listener = callback;
    }

    public void getLeagues() {

        // restartLoader discards any earlier loader with id 1 and creates a fresh one through
        // onCreateLoader, so each call queries again instead of reusing a cached cursor.
        context.getSupportLoaderManager().restartLoader(1,
                null,
                this);
    }

    public void getFriends() {

        context.getSupportLoaderManager().restartLoader(2,
                null,
                this);
    }

    public void getCurrentUser() {

        context.getSupportLoaderManager().restartLoader(3,
                null,
                this);
    }

    public void getRequests() {

        context.getSupportLoaderManager().restartLoader(4,
                null,
                this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // An id outside 1 to 4 returns null, so the get methods must use only these ids.
        Loader<Cursor> loader = null;
        String selectionArgs;

        switch (id) {
            case 1:
                // Ids 1 to 3 filter column g on the active user id, while id 4 filters column a;
                // for an active id of 7 the selection text here is "g = 7".
                selectionArgs = ("g = " + UserUtils.getActiveUserId(context));
                loader = new CursorLoader(context, ProviderLeagues.getLeaguesGetAll(context), null,
                        selectionArgs, null, null);
                break;
            case 2:
                selectionArgs = ("g = " + UserUtils.getActiveUserId(context));
                loader = new CursorLoader(context, ProviderLeagues.getLeaguesGetFriends(context), null,
                        selectionArgs, null, null);
                break;
            case 3:
                selectionArgs = "g = " + UserUtils.getActiveUserId(context);
                loader = new CursorLoader(context, ProviderLeagues.getLeaguesGetCurrentUser(context), null,
                        selectionArgs, null, null);
                break;
            case 4:
                selectionArgs = "a = " + UserUtils.getActiveUserId(context);
                loader = new CursorLoader(context, ProviderLeagues.getLeaguesGetRequests(context), null,
                        selectionArgs, null, null);
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        int id = loader.getId();
        // The result holders start out empty, so the listener gets a non-null list even when the
        // cursor is null or has no rows.
        ArrayList<LeagueUserObject> list = new ArrayList<LeagueUserObject>();
        // Serves as the per-row object for id 1 and as the single result for id 3; for id 3 it
        // stays null when no row is found.
        LeagueUserObject current = null;
        LeagueUserObject friend = null;
        ArrayList<FriendRequestKeyValuePair> requests = new ArrayList<FriendRequestKeyValuePair>();

        // moveToFirst returns false on an empty cursor, so nothing is parsed and the listener
        // still gets the empty defaults below.
        if (context != null && data != null && data.moveToFirst()) {

            switch (id) {
                case 1:

                    // Each row becomes one LeagueUserObject in cursor order, and the loop ends
                    // once moveToNext steps past the last row.
                    while (!data.isAfterLast()) {
                        current = new LeagueUserObject();
                        // Only the value 1 reads as true; any other number, including 2, reads as
                        // false.
                        final boolean isUser = data.getInt(data.getColumnIndex("a")) == 1 ? true
                                : false;
                        final String name = data.getString(data.getColumnIndex("b"));
                        final int rank = data.getInt(data.getColumnIndex("c"));
                        final String region = data.getString(data.getColumnIndex("d"));
                        final int topPercent = data.getInt(data.getColumnIndex("e"));
                        final double value = data.getDouble(data.getColumnIndex("f"));
                        final boolean isSubSection = data.getInt(data.getColumnIndex("h")) == 1 ? true
                                : false;

                        current.setIsUser(isUser);
                        current.setName(name);
                        current.setRank(rank);
                        current.setRegion(region);
                        current.setTopPecentage(topPercent);
                        current.setValue(value);
                        current.setIsSubSection(isSubSection);

                        list.add(current);
                        data.moveToNext();
                    }
                    break;
                case 2:

                    // Friend rows share columns a to e with league rows, but h is read here as a
                    // friendship id rather than as a flag.
                    while (!data.isAfterLast()) {
                        friend = new LeagueUserObject();
                        final boolean isUser = data.getInt(data.getColumnIndex("a")) == 1 ? true
                                : false;
                        final String name = data.getString(data.getColumnIndex("b"));
                        final int rank = data.getInt(data.getColumnIndex("c"));
                        final String region = data.getString(data.getColumnIndex("d"));
                        final int topPercent = data.getInt(data.getColumnIndex("e"));

                        friend.setIsUser(isUser);
                        friend.setName(name);
                        friend.setRank(rank);
                        friend.setRegion(region);
                        friend.setTopPecentage(topPercent);
                        // The value is only set when the column holds one
                        if (!data.isNull(data.getColumnIndex("f"))) {
                            friend.setValue(data.getDouble(data.getColumnIndex("f")));
                        }
                        final int friendshipId = data.getInt(data.getColumnIndex("h"));
                        friend.setFriendshipId(friendshipId);

                        list.add(friend);
                        data.moveToNext();
                    }
                    break;
                case 3:

                    // Only the first row is read, and any further rows are ignored.
                    current = new LeagueUserObject();
                    final boolean isUser = data.getInt(data.getColumnIndex("a")) == 1 ? true
                            : false;
                    final String name = data.getString(data.getColumnIndex("b"));
                    final int rank = data.getInt(data.getColumnIndex("c"));
                    final String region = data.getString(data.getColumnIndex("d"));
                    final int topPercent = data.getInt(data.getColumnIndex("e"));
                    final double value = data.getDouble(data.getColumnIndex("f"));
                    // For this id, h is read as a total count and i as a long, unlike the two list
                    // queries.
                    final int totalCount = data.getInt(data.getColumnIndex("h"));
                    final long serverLastUpdated = data.getLong(data.getColumnIndex("i"));

                    current.setIsUser(isUser);
                    current.setName(name);
                    current.setRank(rank);
                    current.setRegion(region);
                    current.setTopPecentage(topPercent);
                    current.setValue(value);
                    current.setTotalCount(totalCount);
                    current.setServerLastUpdated(serverLastUpdated);
                    break;
                case 4:

                    // Request rows use their own layout: column b becomes the integer key and
                    // column c the string value of each pair.
                    while (!data.isAfterLast()) {
                        FriendRequestKeyValuePair request = new FriendRequestKeyValuePair();
                        final String value2 = data.getString(data.getColumnIndex("c"));
                        final int key = data.getInt(data.getColumnIndex("b"));

                        request.setValue(value2);
                        request.setKey(key);

                        requests.add(request);
                        data.moveToNext();
                    }

                    break;
            }
        }

        // Dispatch keys on the loader id, so any id other than 2, 3 or 4, including 1, goes to
        // onLeaguesReceived. Nothing is delivered when the context or the listener is null.
        if (listener != null && context != null) {
            if (id == 2) {
                listener.onFriendsReceived(list);
            } else if (id == 3) {
                listener.onCurrentUserReceived(current);
            } else if (id == 4) {
                listener.onRequestsReceived(requests);
            } else {
                listener.onLeaguesReceived(list);
            }

        }
    }

    /**
     * No cursor is kept after onLoadFinished, so there is nothing to release when the loader
     * resets.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
