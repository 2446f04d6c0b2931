/*
 * Fetches at most one incident for the active user and passes it to a listener as an
 * IncidentDataObject, or null. The loader queries the incident provider URI for rows where g
 * equals 1 and j equals the active user id, newest _id first, and onLoadFinished reads only that
 * first row. Any exception while reading turns the result into null, so the listener gets either a
 * fully filled object or nothing.
 */
package com.talvaria.android.vanguard.dal;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.talvaria.android.vanguard.dataobjects.IncidentDataObject;
import com.talvaria.android.vanguard.sqlite.ContentProviderVanguard;
import com.talvaria.android.vanguard.sqlite.TableHelperIncident;
import com.talvaria.android.vanguard.users.UserUtils;

/**
 * This data helper class is responsible for returning the latest active incident data object of the active user
 */
public class DalIncident implements LoaderManager.LoaderCallbacks<Cursor> {
    FragmentActivity activity;
    IDalIncidentListener listener;

    public DalIncident(FragmentActivity activity, IDalIncidentListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * This method is used to initiate the database transaction.
     */
    public void getIncidentData() {
        // Loader id 0 on the activity's manager means that if a loader with that id already
        // exists, its previous cursor may be delivered again instead of running a new query.
        this.activity.getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String where = "g = 1 and j = " + UserUtils.getActiveUserId(this.activity);
        // Sorting by _id in descending order puts the highest _id first, and that is the only row
        // onLoadFinished reads.
        return new CursorLoader(this.activity, ContentProviderVanguard.CONTENT_URI_INCIDENT, TableHelperIncident.AVAILABLE_COLUMNS, where, null, "_id desc");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        IncidentDataObject incident = null;

        int cColumnId = 0;
        int cColumnCustomerName = 0;
        int cColumnCustomerContact = 0;
        int cColumnLatitude = 0;
        int cColumnLongitude = 0;
        int cColumnNotes = 0;
        int cColumnIncidentActive = 0;
        int cColumnIncidentType = 0;
        int cColumnLastProcessTime = 0;
        int cColumnIncidentLocalTime = 0, cColumnIncidentNotificationTime = 0;


        // An empty cursor skips this block, so the listener receives null.
        if (cursor.moveToFirst()) {

            try {
                // Created before any column is read; if a read throws, the catch below discards
                // the partly filled object.
                incident = new IncidentDataObject();

                // The column lookups happen inside the try, so a failure here is caught in the
                // same way as a failed read.
                cColumnId = cursor.getColumnIndex("a");
                cColumnCustomerName = cursor.getColumnIndex("b");
                cColumnCustomerContact = cursor.getColumnIndex("c");
                cColumnLatitude = cursor.getColumnIndex("d");
                cColumnLongitude = cursor.getColumnIndex("e");
                cColumnNotes = cursor.getColumnIndex("f");
                cColumnLastProcessTime = cursor.getColumnIndex("h");
                cColumnIncidentActive = cursor.getColumnIndex("g");
                cColumnIncidentType = cursor.getColumnIndex("i");
                cColumnIncidentLocalTime = cursor.getColumnIndex("k");
                cColumnIncidentNotificationTime = cursor.getColumnIndex("l");

                incident.setId(cursor.getLong(cColumnId));
                incident.setStatus(cursor.getInt(cColumnIncidentActive));
                incident.setCustomerName(cursor.getString(cColumnCustomerName));
                incident.setCustomerContact(cursor.getString(cColumnCustomerContact));
                incident.setNotes(cursor.getString(cColumnNotes));
                // A null coordinate is stored as 255.0; a value that is present is read unchanged.
                incident.setLatitude(cursor.isNull(cColumnLatitude) ? 255.0 : cursor.getDouble(cColumnLatitude));
                incident.setLongitude(cursor.isNull(cColumnLongitude) ? 255.0 : cursor.getDouble(cColumnLongitude));
                incident.setIncidentTimeLocal(cursor.getString(cColumnIncidentLocalTime));
                incident.setIncidentTimeNotified(cursor.getLong(cColumnIncidentNotificationTime));
                incident.setIncidentType(cursor.getInt(cColumnIncidentType));
                // A null last process time becomes 0.
                incident.setLastProcessTime(cursor.isNull(cColumnLastProcessTime) ? 0 : cursor.getLong(cColumnLastProcessTime));

            } catch (Exception e) {
                incident = null;
            }
        }

        //notify the listener that we've finished...
        if (this.listener != null && activity != null) {
            // The listener is called only when both the listener and the activity are non-null;
            // the argument may be null, as described above.
            this.listener.onIncidentReceived(incident);
        }
    }

    /**
     * No cursor reference is kept, so there is nothing to clear here.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * This interface is responsible for handling an incident data object
     */
    public static interface IDalIncidentListener {
        /**
         * The argument is null when no row matches or when reading the row failed.
         */
        public void onIncidentReceived(IncidentDataObject incidentDataObject);
    }

}
