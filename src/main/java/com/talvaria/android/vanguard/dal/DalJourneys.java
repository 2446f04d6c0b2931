/*
 * Loads the active user's journeys into four lists of a JourneysDataObject through four
 * LoaderManager loaders over the journeys provider. getJourneys creates the object with empty
 * lists, clears the loaded flags and restarts all four loaders; onCreateLoader gives each its own
 * projection, filter and order. onLoadFinished clears the matching list, refills it through
 * populateJourneys and sets that loader's flag, and the listener gets the object once all four
 * flags are set.
 */
package com.talvaria.android.vanguard.dal;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.talvaria.android.vanguard.dataobjects.JourneyDataObject;
import com.talvaria.android.vanguard.dataobjects.JourneysDataObject;
import com.talvaria.android.vanguard.journeys.JourneyUtils;
import com.talvaria.android.vanguard.sqlite.ProviderJourneys;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.wunelliutilities.ExternalLogger;

import java.util.ArrayList;

public class DalJourneys implements LoaderManager.LoaderCallbacks<Cursor> {
    FragmentActivity context;
    IDalJourneysListener listener;

    /**
     * Replaced by each getJourneys call; its four lists are cleared and refilled in place on every
     * delivery.
     */
    JourneysDataObject journeys;

    /**
     * One flag per loader id; onLoadFinished calls the listener only when all four are true.
     */
    private boolean awaitingRoleLoaded = false;
    private boolean pendingLoaded = false;
    private boolean completedLoaded = false;
    private boolean completedAndAdnaLoaded = false;

    public DalJourneys(FragmentActivity postedContext, IDalJourneysListener postedListener) {

        context = postedContext;
        listener = postedListener;

    }

    public void getJourneys() {
        // All four lists start empty, so a list whose loader has not delivered yet is empty rather
        // than null.
        journeys = new JourneysDataObject(new ArrayList<>(), new ArrayList<>(),
                new ArrayList<>(), new ArrayList<>());

        awaitingRoleLoaded = false;
        pendingLoaded = false;
        completedLoaded = false;
        completedAndAdnaLoaded = false;

        // loaders: 5729 awaiting role, 9825 pending, 13921 completed, 18017 completed and adna
        context.getSupportLoaderManager().restartLoader(5729, null,
                this);
        context.getSupportLoaderManager().restartLoader(9825, null, this);
        context.getSupportLoaderManager().restartLoader(
                13921, null, this);
        context.getSupportLoaderManager().restartLoader(
                18017, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Every case builds a CursorLoader on the same provider base URI, filtered to the active
        // user through column s; any id other than the four returns null.
        Loader cl = null;

        switch (id) {
            case 5729: {
                // Covers every column populateJourneys reads for a non-pending list: a, j, i plus
                // b to h, z and aa.
                String[] columns = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "z", "aa"};

                // The role value and the active user id are concatenated into the selection text,
                // so the filter is rebuilt each time the loader is created.
                String where = "j IN (3,7) AND z = " + JourneyUtils.eUserRole.UNKNOWN.getValue()
                        + " AND q = 0 AND s = " + UserUtils.getActiveUserId(context);

                String order = "b DESC";

                cl = new CursorLoader(context, ProviderJourneys.getJourneyBase(context), columns,
                        where, null, order);

                break;
            }
            case 9825: {
                // Only a, j and i are projected, which is why populateJourneys reads just these
                // three for this loader.
                String[] columns = {"a", "j", "i"};

                String where = "j <> 6 and s = " + UserUtils.getActiveUserId(context);

                // Sorted by column a ascending, while the other three loaders sort by column b
                // descending.
                String order = "a ASC";

                cl = new CursorLoader(context, ProviderJourneys.getJourneyBase(context), columns,
                        where, null, order);
                break;
            }
            case 13921: {
                // Adds column w, which populateJourneys reads only for this loader's list.
                String[] columns = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "z", "aa", "w"};

                String where =
                        "j >= 6 AND q = 0 AND s = " + UserUtils.getActiveUserId(context);

                String order = "b DESC";

                cl = new CursorLoader(context, ProviderJourneys.getJourneyBase(context), columns,
                        where, null, order);

                break;
            }
            case 18017: {
                String[] columns = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "z", "aa", "w"};

                String where =
                        "j >= 3 AND q = 0 AND s = " + UserUtils.getActiveUserId(context);

                String order = "b DESC";

                cl = new CursorLoader(context, ProviderJourneys.getJourneyBase(context), columns,
                        where, null, order);

                break;
            }
        }

        return cl;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        ExternalLogger.i(context, "", "onLoadFinished");

        // After a full round every flag is still true, so the next delivery clears them all.
        // Example: if loader 9825 alone delivers again, only its flag is set afterwards and the
        // listener waits until the other three have delivered too.
        if (awaitingRoleLoaded && pendingLoaded && completedLoaded && completedAndAdnaLoaded) {
            awaitingRoleLoaded = false;
            pendingLoaded = false;
            completedLoaded = false;
            completedAndAdnaLoaded = false;
        }

        if (context != null) {
            switch (loader.getId()) {
                case 5729: {
                    // Cleared before refilling so a repeated delivery replaces the list instead of
                    // appending to it.
                    journeys.getAwaitingRoleJourneys().clear();

                    populateJourneys(data, 5729);

                    awaitingRoleLoaded = true;

                    break;
                }
                case 9825: {
                    journeys.getPendingJourneys().clear();

                    populateJourneys(data, 9825);

                    pendingLoaded = true;

                    break;
                }
                case 13921: {
                    journeys.getCompletedJourneys().clear();

                    populateJourneys(data, 13921);

                    completedLoaded = true;

                    break;
                }
                case 18017: {
                    journeys.getCompletedAndAdnaJourneys().clear();

                    populateJourneys(data, 18017);

                    completedAndAdnaLoaded = true;

                    break;
                }
            }
        }

        if (awaitingRoleLoaded && pendingLoaded && completedLoaded &&
                completedAndAdnaLoaded && listener != null && context != null) {
            listener.onJourneysReceived(journeys);
        }
    }

    /**
     * Each row gets a, j and i; the first switch reads the remaining fields for every list but
     * pending, and the second adds the row to its list. Pending rows are added in the first switch
     * only, so each row lands in exactly one list. A null or empty cursor leaves the cleared list
     * empty.
     */
    private void populateJourneys(Cursor data, int listType) {
        synchronized (this) {
            if (data != null) {
                if (data.moveToFirst()) {
                    while (!data.isAfterLast()) {
                        JourneyDataObject current = new JourneyDataObject();

                        current.setJourneyId(data.getLong(data.getColumnIndex("a")));
                        current.setJourneyStatus(
                                data.getInt(data.getColumnIndex("j")));
                        current.setJourneyDistance(
                                data.getDouble(data.getColumnIndex("i")));

                        switch (listType) {
                            case 9825: {
                                // other properties are not read for pending journeys
                                journeys.getPendingJourneys().add(current);
                                break;
                            }
                            default: {
                                current.setStartTime(
                                        data.getLong(data.getColumnIndex("b")));
                                current.setStartTimeZone(data.getString(
                                        data.getColumnIndex("c")));
                                current.setStartLocality(data.getString(
                                        data.getColumnIndex("d")));
                                current.setEndTime(data.getLong(data.getColumnIndex("e")));
                                current.setEndTimeZone(data.getString(
                                        data.getColumnIndex("f")));
                                current.setEndLocality(data.getString(
                                        data.getColumnIndex("g")));
                                current.setJourneyTime(data.getInt(
                                        data.getColumnIndex("h")));
                                current.setJourneyRole(
                                        data.getInt(data.getColumnIndex("z")));
                                current.setJourneyRoleSynced(
                                        data.getInt(data.getColumnIndex("aa")) == 1);
                                break;
                            }

                        }
                        switch (listType) {
                            case 5729: {
                                journeys.getAwaitingRoleJourneys().add(current);
                                break;
                            }
                            case 13921: {
                                // Column w is read only for the completed list; the other lists
                                // leave this value at its default.
                                current.setServerInvalidJourneyReasonCode(
                                        data.getInt(data.getColumnIndex("w")));

                                journeys.getCompletedJourneys().add(current);
                                break;
                            }
                            case 18017: {
                                journeys.getCompletedAndAdnaJourneys().add(current);
                                break;
                            }
                        }

                        data.moveToNext();
                    }
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    public interface IDalJourneysListener {
        void onJourneysReceived(JourneysDataObject journeys);
    }
}
