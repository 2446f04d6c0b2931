/*
 * Shows a document image read from the documents content provider through a CursorLoader and
 * reloads it when a local-store success broadcast arrives. Its listener is a fragment implementing
 * FragmentDocumentFront.IDocumentListener, set by newInstance; the button forwards to it. The two
 * store receivers are registered only between onResume and onPause. Either result hides the
 * progress circle and asks the listener to delete its temporary image, and an error also shows an
 * alert.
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
import com.talvaria.android.wunelliutilities.ExternalLogger;

public class FragmentDocumentBack extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Used both to start the loader and to route onCreateLoader and onLoadFinished. Any other id
     * gets a null loader and is ignored.
     */
    private static final int LOADER_ID = 1;
    FragmentDocumentFront.IDocumentListener listener;

    /**
     * frag must implement IDocumentListener, or setFragListener throws a ClassCastException.
     */
    public static FragmentDocumentBack newInstance(Fragment frag)
    {
        FragmentDocumentBack fragment = new FragmentDocumentBack();
        fragment.setFragListener(frag);
        return fragment;
    }

    public FragmentDocumentBack() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_documents_back, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // attach actions to buttons
        getView().findViewById(R.id.fragment_documents_back_button).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v) {
                // A listener is required here, while the receivers below check it for null first.
                listener.onDrivingLicenseBackRequested();
            }
        });

        // restartLoader runs a fresh query each time the activity is created, not reusing an
        // earlier cursor.
        getLoaderManager().restartLoader(LOADER_ID, null, this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(storeSuccessReceiver,
                new IntentFilter("document_local_store_success"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(storeErrorReceiver,
                new IntentFilter("document_local_store_error"));
    }

    @Override
    public void onPause()
    {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(storeSuccessReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(storeErrorReceiver);
    }

    private BroadcastReceiver	storeSuccessReceiver	= new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            Utils.showProgressCircle(getActivity().getWindow().getDecorView().findViewById(android.R.id.content), false, null, -1);
            // reload the loader
            getLoaderManager().destroyLoader(LOADER_ID);
            getLoaderManager().restartLoader(LOADER_ID, null, FragmentDocumentBack.this);

            // The temporary image is dropped only after the store succeeded or failed, never
            // before.
            if (listener != null)
                listener.deleteTemporaryImageRequested();
        }
    };

    private BroadcastReceiver	storeErrorReceiver		= new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            ExternalLogger.i(getActivity(), "mDocumentStoreErrorReceiver");
            // The progress circle is hidden before the alert so it does not stay over the dialog.
            Utils.showProgressCircle(getActivity().getWindow().getDecorView().findViewById(android.R.id.content), false, null, -1);

            if (listener != null)
                listener.deleteTemporaryImageRequested();
            // show alert that something went wrong
            WDialogAlert.newInstance(null, getString(R.string.dialog_document_image_title), getString(R.string.dialog_document_image_message), false)
                    .show(getChildFragmentManager(), null);
        }
    };

    public void setFragListener(Fragment frag) {
        // The cast fails at once for a fragment that does not implement the interface.
        this.listener = (FragmentDocumentFront.IDocumentListener) frag;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        CursorLoader cursorLoader = null;
        switch (id) {
            case LOADER_ID:
                // select the stored back side images
                String where = "b >= " + String.valueOf(19) + " AND a = " + String.valueOf(7);

                // Every column in AVAILABLE_COLUMNS is requested. setup only reads "d".
                cursorLoader = new CursorLoader(getActivity(), ContentProviderVanguard.CONTENT_URI_DOCUMENT, TableHelperDocuments.AVAILABLE_COLUMNS, where,
                        null, null);
                break;
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Results that arrive after the view is gone are dropped.
        if (getView() != null)
        {
            switch (loader.getId())
            {
                case LOADER_ID:
                    setup(data);
                    break;
            }

        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) { }

    private void setup(Cursor data)
    {
        // An empty cursor makes moveToFirst false, so the placeholder image stays visible.
        if (data != null && data.moveToFirst()) {
            // Each row replaces the background set by the row before, so with several matches the
            // last row's image is what shows.
            while (!data.isAfterLast())	{
                // get image data
                byte[] blob = data.getBlob(data.getColumnIndex("d"));
                // Convert the byte array to a bitmap
                Bitmap objectBitmap = BitmapFactory.decodeByteArray(blob, 0, blob.length);
                // Set the bitmap into the GUI
                BitmapDrawable bg = new BitmapDrawable(getResources(), objectBitmap);
                // Column "d" is decoded as an image. decodeByteArray returns null when the bytes
                // are not a decodable image.
                Utils.setImageBackground(getView().findViewById(R.id.fragment_documents_back), bg);
                // The placeholder is hidden once a stored image has been set as the background.
                getView().findViewById(R.id.fragment_documents_back_image).setVisibility(View.GONE);
                // get the next record
                data.moveToNext();
            }
        }
    }
}
