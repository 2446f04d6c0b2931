/*
 * Loads every badge row from the badge provider URI through the activity's support LoaderManager
 * and passes the result to a listener as BadgeDataObject instances. getBadgesList starts the
 * loader, and onCreateLoader builds a CursorLoader with no filter or sort order. onLoadFinished
 * turns each row into an object, parsing the comma-separated event values and ids, then calls
 * onBadgesReceived once for each delivered cursor.
 */
package com.talvaria.android.vanguard.dal;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.talvaria.android.vanguard.dataobjects.BadgeDataObject;
import com.talvaria.android.vanguard.sqlite.ProviderBadges;
import com.talvaria.android.wunelliutilities.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to get badges stored in the db.
 */
public class DalBadges implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * A new list is built on each onLoadFinished call, so a later load does not change a list
     * already handed to the listener.
     */
    ArrayList<BadgeDataObject> badges;
    FragmentActivity activity;
    IDalBadgesListener listener;

    public DalBadges(FragmentActivity activity, IDalBadgesListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * This method is used to initiate the database transaction.
     */
    public void getBadgesList() {
        // initLoader with id 0 reuses any existing loader with that id in this activity, and if
        // that loader already has data it delivers that cursor again rather than running a new
        // query.
        this.activity.getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(activity, ProviderBadges.getBadgeGetAll(activity), null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        this.badges = new ArrayList<BadgeDataObject>();

        int cColumnId = 0, cColumnDateYetToBeNotified = 0, cColumnBadgeType = 0;
        int cColumnTimeValue = 0, cColumnEventValues = 0, cColumnEventsIdsList = 0, cColumnDeviceDatePosted = 0, cColumnAchieved = 0, cColumnNotified = 0;
        int id, typeId;
        double timeValue;
        boolean achieved, notified;
        long devcieDatePosted;
        Boolean yetToBeNotified;
        List<Double> eventValues;
        List<Integer> eventIds;
        BadgeDataObject badge;
        String eventIdsString;
        String[] eventValuesStringSplit, eventIdsStringSplit;

        // With no rows the loop is skipped and the listener gets an empty list, not null.
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                // The indices are looked up again for every row, but they do not change between
                // rows of one cursor.
                cColumnId = cursor.getColumnIndex("a");
                cColumnDateYetToBeNotified = cursor.getColumnIndex("b");
                cColumnBadgeType = cursor.getColumnIndex("l");
                cColumnTimeValue = cursor.getColumnIndex("c");
                cColumnEventValues = cursor.getColumnIndex("d");
                cColumnEventsIdsList = cursor.getColumnIndex("e");
                cColumnDeviceDatePosted = cursor.getColumnIndex("f");
                cColumnAchieved = cursor.getColumnIndex("h");
                cColumnNotified = cursor.getColumnIndex("i");

                id = cursor.getInt(cColumnId);
                typeId = cursor.getInt(cColumnBadgeType);
                timeValue = cursor.getDouble(cColumnTimeValue);
                eventValuesStringSplit = cursor.getString(cColumnEventValues).split(",");
                eventIdsString = cursor.getString(cColumnEventsIdsList);
                devcieDatePosted = cursor.getLong(cColumnDeviceDatePosted);
                // Only the integer 1 counts as true; 0 or any other value gives false.
                achieved = cursor.getInt(cColumnAchieved) == 1 ? true : false;
                notified = cursor.getInt(cColumnNotified) == 1 ? true : false;
                // This is kept as a Boolean so that a null column stays null, giving three states:
                // null, true or false.
                yetToBeNotified = cursor.isNull(cColumnDateYetToBeNotified) ? null : (cursor.getInt(cColumnDateYetToBeNotified) == 1 ? true : false);

                eventValues = new ArrayList<Double>();
                // Each comma-separated piece must parse as a double; for example, "1.5,2" gives
                // [1.5, 2.0].
                for(String eventValue: eventValuesStringSplit) {
                    eventValues.add(Double.parseDouble(eventValue));
                }

                // An empty or whitespace-only id string leaves eventIds null rather than an empty
                // list, while "3,7" gives [3, 7].
                eventIds = null;
                if (!StringUtils.isNullOrWhiteSpace(eventIdsString)) {
                    eventIdsStringSplit = eventIdsString.split(",");
                    for(String eventId: eventIdsStringSplit) {
                        if (eventIds == null) {
                            eventIds = new ArrayList<Integer>();
                        }
                        eventIds.add(Integer.parseInt(eventId));
                    }
                }

                badge = new BadgeDataObject(id, typeId, timeValue, eventValues, eventIds, devcieDatePosted, achieved, notified, yetToBeNotified);
                this.badges.add(badge);

                cursor.moveToNext();
            }
        }

        // notify the listener that we've finished...
        if (this.listener != null && activity != null) {
            // The listener is called only when both a listener and the activity are set.
            this.listener.onBadgesReceived(this.badges);
        }
    }

    /**
     * There is nothing to release here, because the badge list holds only parsed values and no
     * reference to the cursor.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * The listener responsible for handling a badge data object.
     */
    public static interface IDalBadgesListener {
        public void onBadgesReceived(ArrayList<BadgeDataObject> badgeDataObjects);
    }
}
