/*
 * Shows the stored image of a document's front side and lets the user ask for a new one. A tap on
 * the button is passed to the IDocumentListener set through newInstance. A CursorLoader queries
 * the document content provider, and onLoadFinished decodes each row's image blob into the
 * background of the front view. While the fragment is resumed, two local broadcast receivers wait
 * for the result of storing a document. On success the loader is restarted so the new image
 * appears; on error an alert is shown; in both cases the progress circle is turned off and the
 * listener is asked to delete the temporary image.
 */
package com.talvaria.android.insurancebox.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvaria.android.insurancebox.R;
import com.talvaria.android.insurancebox.Utils;
import com.talvaria.android.vanguard.sqlite.ContentProviderVanguard;
import com.talvaria.android.vanguard.sqlite.TableHelperDocuments;
import com.talvaria.android.wunelliui.dialogs.WDialogAlert;

public class FragmentDocumentFront extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>
{
    private static String documentsName = "documents";
    private static final int loaderId = 0;

    /**
     * May stay null; every call through it checks for null first. It is set only by
     * setFragListener.
     */
    IDocumentListener listener;

    /**
     * The given fragment must implement IDocumentListener, or the cast in setFragListener throws
     * ClassCastException before the instance is returned.
     */
    public static FragmentDocumentFront newInstance(Fragment frag)
    {
        FragmentDocumentFront f = new FragmentDocumentFront();
        f.setFragListener(frag);
        return f;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_documents_front, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Wired here rather than in onCreateView because getView() is non-null only once
        // onCreateView has returned the inflated layout.
        getView().findViewById(R.id.fragment_documents_front_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                    listener.onDrivingLicenseFrontRequested();
            }
        });

        // restartLoader discards any existing loader with this id and starts a new query, so each
        // time the activity is created the data is read again.
        getLoaderManager().restartLoader(loaderId, null, this);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The registration here pairs with the unregistration in onPause, so these receivers get
        // broadcasts only while the fragment is resumed; a result sent while it is paused is not
        // delivered here.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(storeSuccessReceiver, new IntentFilter("document_local_store_success"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(storeErrorReceiver, new IntentFilter("document_local_store_error"));
    }

    @Override
    public void onPause()
    {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(storeSuccessReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(storeErrorReceiver);
    }

    public void setFragListener(Fragment frag)
    {
        // A null frag passes the cast and leaves listener null; a fragment that does not implement
        // the interface throws ClassCastException.
        listener = (IDocumentListener) frag;
    }

    /**
     * Implemented by the fragment that hosts the pages: two methods request a front or back image,
     * and the third asks it to delete the temporary image file once it is no longer needed.
     */
    public interface IDocumentListener
    {
        void onDrivingLicenseFrontRequested();
        void onDrivingLicenseBackRequested();
        void deleteTemporaryImageRequested();
    }

    private BroadcastReceiver storeSuccessReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Passes false to end the progress circle that FragmentDocuments starts with true
            // before handing the image to the store service.
            Utils.showProgressCircle(getActivity().getWindow().getDecorView().findViewById(android.R.id.content), false, null, -1);
            // Destroying before restarting forces a fresh query, so the newly stored row is read
            // instead of the loader's last cursor being reused.
            getLoaderManager().destroyLoader(loaderId);
            getLoaderManager().restartLoader(loaderId, null, FragmentDocumentFront.this);

            // Once the service has stored the image, the temporary file it was read from can be
            // removed.
            if (listener != null)
                listener.deleteTemporaryImageRequested();
        }
    };

    private BroadcastReceiver storeErrorReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Utils.showProgressCircle(getActivity().getWindow().getDecorView().findViewById(android.R.id.content), false, null, -1);
            if (listener != null)
                listener.deleteTemporaryImageRequested();

            // The alert is shown through the child fragment manager, with its title and message
            // taken from string resources.
            WDialogAlert.newInstance(null,
                    getString(R.string.dialog_document_image_title),
                    getString(R.string.dialog_document_image_message), false).show(getChildFragmentManager(),null);
        }
    };

    @Override
    public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        // Stays null for any id other than loaderId; this class only ever starts loaderId.
        CursorLoader cursorLoader = null;

        switch (id)
        {
            case loaderId:
                StringBuilder b = new StringBuilder();
                // The selection is built from fixed values into "b >= 19 AND a = 1", with no
                // selection arguments.
                b.append("b >= ").append(String.valueOf(19))
                        .append(" AND a = ").append(String.valueOf(1));

                cursorLoader = new CursorLoader(getActivity(), ContentProviderVanguard.CONTENT_URI_DOCUMENT, TableHelperDocuments.AVAILABLE_COLUMNS, b.toString(), null, null);
                break;
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor cursor)
    {
        // A load can finish after the view has been destroyed; without this check the findViewById
        // calls below would throw NullPointerException.
        if (getView() == null)
            return;

        switch (loader.getId())
        {
            case loaderId:
                if (cursor != null)
                {
                    if (cursor.moveToFirst())
                    {
                        // Each row overwrites the same background. With several matching rows, the
                        // image of the last row is the one left showing.
                        while (!cursor.isAfterLast())
                        {
                            // Column d holds the encoded image bytes, which are decoded at full
                            // size into a bitmap.
                            byte[] rawImage = cursor.getBlob(cursor.getColumnIndex("d"));
                            Bitmap image = BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length);
                            BitmapDrawable bg = new BitmapDrawable(getResources(), image);
                            Utils.setImageBackground(getView().findViewById(R.id.fragment_documents_front), bg);

                            // The placeholder image is hidden as soon as any stored image has been
                            // set as the background.
                            getView().findViewById(R.id.fragment_documents_front_image).setVisibility(View.GONE);
                            cursor.moveToNext();
                        }
                    }
                }
        }

    }

    /**
     * Nothing to release, because the cursor is not kept beyond onLoadFinished.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {

    }
}
