/*
 * Hosts a two-page pager for the front and back of a document and turns an image request from a
 * page into a stored document. When a page asks for an image, a temporary file is created and a
 * chooser is started whose camera output goes to that file. onActivityResult then takes either
 * that file or the returned content URI and sends it, with documentType, to
 * ServiceStoreLocalDocument. selectPage keeps the tabs and the pager in step. Each stop of the
 * fragment triggers DocumentUtils.uploadDocuments. documentType is kept in the saved-instance
 * bundle, while the temporary file and URI live in static fields.
 */
package com.talvaria.android.insurancebox.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.talvaria.android.insurancebox.R;
import com.talvaria.android.insurancebox.Utils;
import com.talvaria.android.insurancebox.adapters.AdapterDocuments;
import com.talvaria.android.vanguard.documents.DocumentUtils;
import com.talvaria.android.vanguard.documents.ServiceStoreLocalDocument;
import com.talvaria.android.wunelliui.widgets.WTextView;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.ImageUtils;

import java.io.File;
import java.io.IOException;

public class FragmentDocuments extends Fragment implements FragmentDocumentFront.IDocumentListener
{
    /**
     * Tag used for every ExternalLogger call in this class.
     */
    private static final String documentsTag = "documents";

    /**
     * Request code checked in onActivityResult; with an OK result, any other code is ignored.
     */
    private static final int requestImage = 1;

    /**
     * Static, so the values are shared by all instances and last for the life of the process
     * rather than going into the bundle. They always point at the file from the latest successful
     * request and are not cleared when that file is deleted.
     */
    static Uri temporaryImageUri;
    static File temporaryImageFile;

    /**
     * Used both as pager positions and as the keys selectPage maps to a highlighted tab.
     */
    private static final int pageFront = 0;
    private static final int pageBack = 1;

    WTextView frontTab;
    WTextView backTab;
    ViewPager pager;

    /**
     * Type code sent to the store service: 1 after a front request, 7 after a back request, 0
     * before any request. It is restored in onCreate.
     */
    int documentType;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            documentType = savedInstanceState.getInt("document_type", documentType);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt("document_type", documentType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_documents, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        pager = (ViewPager) getView().findViewById(R.id.fragment_documents_viewpager);
        // The adapter receives this fragment, which implements IDocumentListener, the type that
        // FragmentDocumentFront.newInstance casts its argument to.
        AdapterDocuments adapter = new AdapterDocuments(getChildFragmentManager());
        adapter.setParentFragment(FragmentDocuments.this);
        pager.setAdapter(adapter);

        frontTab = (WTextView) getView().findViewById(R.id.fragment_documents_front);
        backTab = (WTextView) getView().findViewById(R.id.fragment_documents_back);

        setupListeners();
        // Highlights the front tab to match the pager, which starts at position 0.
        selectPage(pageFront);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Runs on every stop of the fragment, not only when it is removed.
        DocumentUtils.uploadDocuments(getActivity());
    }

    private void setupListeners()
    {
        frontTab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The highlight is set first; if the page then changes, onPageSelected calls
                // selectPage again with the same page.
                selectPage(pageFront);
                pager.setCurrentItem(pageFront);
            }
        });

        backTab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                selectPage(pageBack);
                pager.setCurrentItem(pageBack);
            }
        });

        // Swipes reach selectPage only through onPageSelected; scroll and state changes are
        // ignored.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageScrollStateChanged(int state) {}
            @Override
            public void onPageSelected(int position) {selectPage(position);}
        });
    }


    /**
     * The local booleans shadow the int constants, so the case labels must qualify the constants
     * with the class name. A page other than 0 or 1 deselects both tabs.
     */
    private void selectPage(int page)
    {
        boolean pageFront = false;
        boolean pageBack = false;

        switch(page)
        {
            case FragmentDocuments.pageFront:
                pageFront = true;
                break;
            case FragmentDocuments.pageBack:
                pageBack = true;
                break;
        }

        frontTab.setSelected(pageFront);
        backTab.setSelected(pageBack);
    }

    @Override
    public void onDrivingLicenseFrontRequested()
    {
        // Set before the chooser starts, because putImageToDbViaService reads it only later, from
        // onActivityResult.
        documentType = 1;

        try
        {
            temporaryImageFile = DocumentUtils.createTemporaryDocumentImageFile(getActivity());
        }
        catch (IOException e)
        {
            ExternalLogger.ex(getActivity(), documentsTag, "Error while preparing new image", e);
            // No chooser is opened, and the static file and URI keep their previous values because
            // the assignment never happened.
            return;
        }

        // The camera writes its picture to this URI, which ImageUtils places in the chooser
        // intent.
        temporaryImageUri = Uri.fromFile(temporaryImageFile);
        startActivityForResult(ImageUtils.getImageSourceChooserIntent(getActivity(), temporaryImageUri), requestImage);
    }

    @Override
    public void onDrivingLicenseBackRequested()
    {
        // Same flow as the front request, with type 7.
        documentType = 7;

        try
        {
            temporaryImageFile = DocumentUtils.createTemporaryDocumentImageFile(getActivity());
        }
        catch (IOException e)
        {
            ExternalLogger.ex(getActivity(), documentsTag, "Error while preparing new image", e);
            return;
        }

        temporaryImageUri = Uri.fromFile(temporaryImageFile);
        startActivityForResult(ImageUtils.getImageSourceChooserIntent(getActivity(), temporaryImageUri), requestImage);
    }

    @Override
    public void deleteTemporaryImageRequested()
    {
        // The null and existence checks make repeated calls harmless. The result of delete is
        // ignored, and the static fields still refer to the deleted file afterwards.
        if (temporaryImageFile != null && temporaryImageFile.exists())
            temporaryImageFile.delete();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Without returned data the image was written by the camera into the temporary file
        boolean cameraSelected = true;

        // Any result other than OK, such as a cancel, deletes the temporary file without checking
        // the request code.
        if (resultCode == Activity.RESULT_OK )
        {
            switch (requestCode)
            {
                case requestImage:

                    // Turned off by FragmentDocumentFront's receivers once storing ends, or a few
                    // lines below when no URI is found.
                    Utils.showProgressCircle(getActivity().getWindow().getDecorView().findViewById(android.R.id.content), true, null, -1);

                    Uri selectedImageUri;

                    // With a data URI present, only an action equal to ACTION_IMAGE_CAPTURE counts
                    // as the camera. For example, a gallery pick that returns a content URI with a
                    // null action sets cameraSelected to false, so data.getData() is used; a
                    // camera result with no data leaves it true, so the temporary URI is used.
                    if (data != null && data.getData() != null)
                    {
                        String action = data.getAction();
                        cameraSelected = action == null ? false : action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                    }

                    if (cameraSelected)
                        selectedImageUri = FragmentDocuments.temporaryImageUri;
                    else
                        selectedImageUri = data == null ? null : data.getData();

                    // Reached when the camera path is taken while the static temporaryImageUri is
                    // null.
                    if (selectedImageUri == null)
                    {
                        ExternalLogger.w(getActivity(), documentsTag, "selectedImageUri is null");
                        Utils.showProgressCircle(getActivity().getWindow().getDecorView().findViewById(android.R.id.content), false, null, -1);
                        android.widget.Toast.makeText(getActivity(), "Unfortunately we've been unable to get that image.", Toast.LENGTH_SHORT).show();

                        return;
                    }

                    // The URI passed on is non-null at this point because of the check above.
                    putImageToDbViaService(selectedImageUri);

                    break;
            }
        }
        else
            deleteTemporaryImageRequested();
    }

    /**
     * Starts the store service with the document type, a ready-to-upload status and the image URI
     * as a string. FragmentDocumentFront learns the outcome by listening for the
     * document_local_store_success and document_local_store_error local broadcasts.
     */
    public void putImageToDbViaService(Uri selectedImageUri)
    {
        Intent intent = new Intent(getActivity(), ServiceStoreLocalDocument.class);

        intent.putExtra("document_type", documentType);
        intent.putExtra("document_status", DocumentUtils.DOC_STATUS_READY_TO_UPLOAD);
        intent.putExtra("image_uri", selectedImageUri.toString());

        getActivity().startService(intent);
    }
}
