/*
 * Loads the active user's document rows from the document provider URI through the activity's
 * support LoaderManager and passes them to a listener as DocumentDataObject instances.
 * onCreateLoader sets the filter and the sort order. onLoadFinished copies each row's fields,
 * including its blob, into a new object and then calls onDocumentsReceived with the whole list.
 */
package com.talvaria.android.vanguard.dal;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.talvaria.android.vanguard.dataobjects.DocumentDataObject;
import com.talvaria.android.vanguard.sqlite.ContentProviderVanguard;
import com.talvaria.android.vanguard.users.UserUtils;

import java.util.ArrayList;

/**
 * This is data helper class which pulls document data of some sort from the provider.
 */
public class DalDocuments implements LoaderManager.LoaderCallbacks<Cursor> {
    ArrayList<DocumentDataObject> documents;
    FragmentActivity activity;
    IDalDocumentsListener listener;

    public DalDocuments(FragmentActivity activity, IDalDocumentsListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * This method is used to initiate the database transaction.
     */
    public void getDocumentsData() {
        // This uses loader id 0, so an existing loader with that id in this activity is reused and
        // its last result is delivered again rather than queried afresh.
        this.activity.getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String where;

        // documents of the active user only
        where = "c = ?";

        // The user id is bound as a string argument to the ? placeholder, and rows come back in
        // ascending order of column a.
        String[] whereArgs = { String.valueOf(UserUtils.getActiveUserId(activity)) };
        return new CursorLoader(this.activity, ContentProviderVanguard.CONTENT_URI_DOCUMENT, null, where, whereArgs, "a");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        this.documents = new ArrayList<DocumentDataObject>();

        int cColumnId = 0, cColumnType = 0, cColumnJourneyId = 0, cColumnCreatedDate = 0, cColumnModifiedDate = 0, cColumnStatus = 0;
        int cColumnFile = 0;

        int id, typeId, journeyId;
        long createdDate, modifiedDate;
        int status;
        byte[] blob;
        DocumentDataObject document;

        // When there are no rows, the listener receives an empty list.
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                cColumnId = cursor.getColumnIndex("_id");
                cColumnType = cursor.getColumnIndex("a");
                cColumnJourneyId = cursor.getColumnIndex("b");
                cColumnCreatedDate = cursor.getColumnIndex("e");
                cColumnModifiedDate = cursor.getColumnIndex("f");
                cColumnStatus = cursor.getColumnIndex("c");
                cColumnFile = cursor.getColumnIndex("d");

                // Each row's values go to the constructor in the order id, type, journey id,
                // created, modified, status, blob.
                id = cursor.getInt(cColumnId);
                typeId = cursor.getInt(cColumnType);
                journeyId = cursor.getInt(cColumnJourneyId);
                createdDate = cursor.getLong(cColumnCreatedDate);
                modifiedDate = cursor.getLong(cColumnModifiedDate);
                status = cursor.getInt(cColumnStatus);
                // The whole file blob is read for every row and stays in the resulting list.
                blob = cursor.getBlob(cColumnFile);

                document = new DocumentDataObject(id, typeId, journeyId, createdDate, modifiedDate, status, blob);
                this.documents.add(document);

                cursor.moveToNext();
            }
        }

        // notify the listener that we've finished...
        if (this.listener != null && activity != null) {
            // This is reached only when both a listener and the activity are non-null.
            this.listener.onDocumentsReceived(this.documents);
        }
    }

    /**
     * This is left empty because the list keeps no reference to the cursor.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * This interface is used to handle the result of retrieving document data objects.
     */
    public static interface IDalDocumentsListener {
        public void onDocumentsReceived(ArrayList<DocumentDataObject> documentDataObjects);
    }

}
