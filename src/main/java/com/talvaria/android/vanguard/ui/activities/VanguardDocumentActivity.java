/*
 * Captures a document image from the camera or another image source, copies or renames it into the
 * documents area, and passes it to a background store step, reporting each stage through abstract
 * callbacks. generateLocalDocument prepares a temporary file and opens a chooser with request code
 * 1. onActivityResult decides whether the image came from the camera or was picked, then calls
 * storeLocalDocument with the shared result receiver. onReceiveResult maps the service result
 * codes to callbacks. pendingImageUri and documentType go into the saved instance state, so a
 * result that arrives after the activity is recreated still finds them.
 */
package com.talvaria.android.vanguard.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.talvaria.android.vanguard.base.AsyncServiceBase;
import com.talvaria.android.vanguard.documents.DocumentUtils;
import com.talvaria.android.vanguard.documents.ServiceRemoveLocalDocument;
import com.talvaria.android.vanguard.documents.ServiceStoreLocalDocument;
import com.talvaria.android.vanguard.permissions.Permissions;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.FileUtils;
import com.talvaria.android.wunelliutilities.ImageUtils;
import com.talvaria.android.wunelliutilities.ThreadSafeToast;
import com.talvaria.android.wunelliutilities.TalvariaResultReceiver;

import java.io.File;
import java.io.IOException;

@Deprecated
public abstract class VanguardDocumentActivity extends FragmentActivity implements TalvariaResultReceiver.ITalvariaResultReceiver
{
	/**
	 * Built in onCreate with a Handler created on that thread, so service results reach
	 * onReceiveResult on the UI thread.
	 */
	private TalvariaResultReceiver resultReceiver;

	/**
	 * File URI of the temporary file the camera is asked to write into; set before the chooser
	 * starts and read back in onActivityResult.
	 */
	private Uri pendingImageUri;
	private int documentType;
	private boolean paused = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		resultReceiver = new TalvariaResultReceiver(new Handler());
		resultReceiver.setReceiver(this);

		if (savedInstanceState != null) {
			pendingImageUri = savedInstanceState.getParcelable("pendingImageUri");
			documentType = savedInstanceState.getInt("documentType");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putParcelable("pendingImageUri", pendingImageUri);
		outState.putInt("documentType", documentType);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		paused = false;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		paused = true;
	}

	public boolean isOnPause()
	{
		return paused;
	}

	public void generateLocalDocument(int documentType)
	{
		// On a failed permission check the error is only logged; no callback runs and no chooser
		// is shown.
		if (!Permissions.check(this)) {
			ExternalLogger.e(this, "VanguardDocumentActivity", "Permissions error.");
		}
		else {
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				String imagePath = DocumentUtils.getDocumentsRoot(this);
				File nomedia = new File(imagePath);
				// The .nomedia marker in the documents root keeps the Android media scanner from
				// indexing these images.
				nomedia.mkdirs();
				nomedia = new File(nomedia, ".nomedia");
				if (!nomedia.exists()) {
					try {
						nomedia.createNewFile();
					}
					catch (IOException e) {
						ExternalLogger.ex(this, "Error creating nomedia file", e);
					}
				}


				File file;
				try {
					file = DocumentUtils.createTemporaryDocumentImageFile(this);
				}
				catch (IOException e) {
					ExternalLogger.ex(this, "Error while preparing new image", e);
					return;
				}
				// Kept in a field because a camera result may carry no data, leaving this URI as
				// the only pointer to the captured image.
				pendingImageUri = Uri.fromFile(file);
				this.documentType = documentType;

				Intent intent = ImageUtils.getImageSourceChooserIntent(this, pendingImageUri);
				// Request code 1 is the only code onActivityResult acts on.
				startActivityForResult(intent, 1);
			}
			else {
				// External storage that is not mounted is reported through the same callback as a
				// failed image.
				onImageGenerationError();
			}
		}
	}

	public void onDocumentSubmissionRequested()
	{
		DocumentUtils.uploadDocuments(this);
	}

	public void onDocumentDeleted(int documentID)
	{

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Uri selectedImage = null;
		if (resultCode == RESULT_OK && requestCode == 1) {
			boolean isImageFromCamera = false;
			// A null result intent is taken as a camera capture, while an intent with no action is
			// taken as a picked image.
			if (data == null) {
				isImageFromCamera = true;
			}
			else {
				String action = data.getAction();
				if (action == null) {
					isImageFromCamera = false;
				}
				else {
					isImageFromCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
				}
			}

			File vanguardImageFile = new File(DocumentUtils.getDocumentImagePath(this, documentType));

			if (isImageFromCamera) {
				selectedImage = pendingImageUri;

				File imageFileObject = new File(selectedImage.getPath());
				// The camera already wrote into the temporary file, so it is only renamed for the
				// document type and active user; selectedImage stays the pending URI.
				DocumentUtils.renameTempDocumentImage(this, imageFileObject, documentType, UserUtils.getActiveUserId(this));
			}
			else {
				if (data != null) {
					selectedImage = data.getData();
				}

				try {
					// A picked image is copied to the document type's path; on failure the user
					// sees a toast and storing stops.
					FileUtils.copyFile(this, selectedImage, vanguardImageFile);
				}
				catch (IOException e) {
					ExternalLogger.ex(this, "Error copying file", e);
					ThreadSafeToast.toast(this, "Error, please try again...", Toast.LENGTH_LONG);
					return;
				}
			}

			// A null URI ends in onImageGenerationError; otherwise subclasses are told encoding
			// has begun before the asynchronous store starts.
			if (selectedImage == null) {
				onImageGenerationError();
			}
			else {
				onEncodingLocalDocumentBegun();
				DocumentUtils.storeLocalDocument(this, resultReceiver, documentType, selectedImage);
			}
		}
	}

	@Override
	public void onReceiveResult(int resultCode, Bundle resultData)
	{
		// Any other result code is ignored.
		if (resultCode == AsyncServiceBase.SERVICE_ERROR) {
			onDocumentError();
		}
		else if (resultCode == ServiceStoreLocalDocument.SERVICE_CODE) {
			onDocumentStored();
		}
		else if (resultCode == ServiceRemoveLocalDocument.SERVICE_CODE) {
			onDocumentRemoved();
		}
	}

	public abstract void onEncodingLocalDocumentBegun();
	public abstract void onImageGenerationError();
	public abstract void onDocumentStored();
	public abstract void onDocumentRemoved();
	public abstract void onDocumentError();
}
