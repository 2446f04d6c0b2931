package com.talvaria.android.vanguard.documents;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ResultReceiver;
import android.provider.OpenableColumns;
import android.support.v4.content.LocalBroadcastManager;

import com.talvaria.android.vanguard.R;
import com.talvaria.android.vanguard.base.AsyncServiceBase;
import com.talvaria.android.vanguard.sqlite.ContentProviderVanguard;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.wunelliutilities.CompressEncryptUtils;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Service by which documents which need to be persisted locally can be stored to our application database and to external storage.
 * 
 * <p>
 * Its has the task of doing the following:
 * <ol>
 * <li>Obtain the uri to the stored jpeg image
 * <li>Archive the image on the device and save a compressed copy to our local database.
 * </ol>
 */
public class ServiceStoreLocalDocument extends AsyncServiceBase {

	/**
	 * Unique integer used to identify this Service to registered receivers.
	 */
	public static final int SERVICE_CODE = 217088;

	/**
	 * Tag used to obtain the type of document which has been added.
	 */
	public static final String TAG_DOCUMENT_TYPE = "document_type";

	/**
	 * Tag used to obtain the status to store for the document.
	 */
	public static final String TAG_DOCUMENT_STATUS = "document_status";

	/**
	 * Tag used to communicate the {@link Uri} of the document taken.
	 */
	public static final String TAG_IMAGE_URI = "image_uri";

	/**
	 * Tag used to identify this service when communicating with listeners.
	 */
	private static final String LOG_TAG = ServiceStoreLocalDocument.class.getSimpleName();

	/**
	 * Intent broadcast when our document has been saved.
	 */
	public static final String DOCUMENT_LOCAL_STORE_SUCCESS = "document_local_store_success";

	/**
	 * Intent broadcast if there was an error storing the document locally.
	 */
	public static final String DOCUMENT_LOCAL_STORE_ERROR = "document_local_store_error";

	/**
	 * Maximum size in bytes of an image that may be stored.
	 */
	private Long maxImageSize = (long) 10 * 1000000;

	/**
	 * Calls super to register this Service with {@link AsyncServiceBase}.
	 */
	public ServiceStoreLocalDocument() {
		super(LOG_TAG);
	}

	/**
	 * Stores the document image found at the {@link Uri} supplied in <code>intent</code> using the key {@link #TAG_IMAGE_URI}. The document type is supplied using the key {@link #TAG_DOCUMENT_TYPE}, and the
	 * status to store using the key {@link #TAG_DOCUMENT_STATUS}.
	 * 
	 * <p>
	 * Images larger than the maximum size are rejected. The image is written to the document image path, then compressed and encrypted into the active user's document archive, after which the plain image file is
	 * deleted. A compressed copy of the image is then stored in the database, replacing any previous entry of the same type for the active user.
	 * 
	 * <p>
	 * A broadcast is sent to report success or failure to interested receivers.
	 * 
	 * @param receiver
	 *        The receiver used for feedback messages.
	 * @param intent
	 *        The Intent holding the document details
	 * @return True if the image data was stored successfully, false otherwise
	 */
	@Override
	protected boolean doServiceWork(ResultReceiver receiver, Intent intent) {
		boolean result = false;

		// Obtain our function arguments
		Long timeStamp = System.currentTimeMillis();
		int documentType = intent.getExtras().getInt(TAG_DOCUMENT_TYPE);
		String imageUriText = intent.getExtras().getString(TAG_IMAGE_URI);
		Uri imageUri = Uri.parse(imageUriText);
		// Defaults to DOC_STATUS_CREATED (18) when absent, which is always the case for starts
		// from DocumentUtils.storeLocalDocument.
		int status = intent.getExtras().getInt(TAG_DOCUMENT_STATUS, DocumentUtils.DOC_STATUS_CREATED);

		// Store image
		ExternalLogger.v(this, LOG_TAG, "Storing Image");

		// Check external storage is ready
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			ExternalLogger.e(this, LOG_TAG, "External storage is not writeable!");
			this.broadcastStoreError();
			return false;
		}

		// Check image size for forced error
		Cursor returnCursor = null;
		try {
			returnCursor = getContentResolver().query(imageUri, null, null, null, null);

			// When the provider returns no row, the size check is skipped and the image is
			// accepted.
			if ((returnCursor != null) && (returnCursor.moveToFirst())) {
				int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
				// The limit is 10 * 1000000 = 10,000,000 bytes, in decimal megabytes.
				if (returnCursor.getLong(sizeIndex) > maxImageSize) {
					ExternalLogger.e(this, LOG_TAG, "Forcing error, Image too big. ImageSize:" + Long.toString(returnCursor.getLong(sizeIndex)));
					broadcastStoreError();
					return false;
				}
			}
		} finally {
			if (returnCursor != null) {
				returnCursor.close();
			}
		}

		InputStream imageStream = null;
		boolean forceFailure = false;
		try {
			// Open a stream pointing to the URI file, and get our image file
			imageStream = this.getContentResolver().openInputStream(imageUri);
			// The path depends only on the type, so stores of the same type share this file.
			File toWriteImage = new File(DocumentUtils.getDocumentImagePath(this, documentType));

			// Write the image stream to the document image file
			ExternalLogger.v(this, LOG_TAG, "Writing image stream to file at " + toWriteImage.getPath());
			FileUtils.writeImageStreamToFile(this, imageStream, toWriteImage);

			// Define our toArchiveList files
			ArrayList<File> toArchiveList = new ArrayList<File>();
			toArchiveList.add(toWriteImage);

			// Obtain our key components for encryption and file location
			// information
			int[] offsets = getResources().getIntArray(R.array.offset_array);
			// The archive belongs to the active user, whose row must exist for the token lookup.
			File destinationFile = new File(DocumentUtils.getDocumentArchivePath(this, documentType, UserUtils.getActiveUserId(this)));

			// Set aside the previous archive if it exists
			ExternalLogger.v(this, LOG_TAG, "Archiving image file to " + destinationFile.getPath());
			// The old archive is kept aside during archiving, so a failed archive restores it for
			// this type and user.
			File backupFile = new File(destinationFile.getPath() + ".bak");
			boolean backedUp = destinationFile.exists() && destinationFile.renameTo(backupFile);

			// Call our archive method to perform compression and encryption
			if (CompressEncryptUtils.archiveFiles(this, toArchiveList, destinationFile, CompressEncryptUtils.getUploadKey(this, offsets))) {
				// The plain image is deleted only after a successful archive; on failure it stays
				// on disk.
				toWriteImage.delete();
				if (backedUp) {
					backupFile.delete();
				}
			} else {
				ExternalLogger.e(this, LOG_TAG, "Unable to archive document image");
				if (backedUp) {
					destinationFile.delete();
					backupFile.renameTo(destinationFile);
				}
				forceFailure = true;
			}

		} catch (FileNotFoundException e) {
			// Only FileNotFoundException is caught here; the finally block still closes the
			// stream.
			ExternalLogger.ex(this, LOG_TAG, "Cannot find URI at " + imageUri.getPath(), e);
			forceFailure = true;
		} finally {
			try {
				if (imageStream != null) {
					imageStream.close();
				}
			} catch (IOException ex) {
				// Ignore failures to close the stream
			}
		}

		if (forceFailure) {
			broadcastStoreError();
			return false;
		}

		// Compress the image for storage in the database
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

		//Attempt to compress the document.
		try {
			// The compressor reads from the original URI, because the written image file was
			// deleted after archiving.
			DocumentImageCompressor compressor = new DocumentImageCompressor(this, imageUri);
			compressor.compressTo(byteArrayOutputStream);
		} catch (Exception e) {
			ExternalLogger.ex(this, LOG_TAG, "Error processing document bitmap.", e);
			broadcastStoreError();
			return false;
		}

		//Insert into the local DB (columns: "a" type, "b" status, "d" image data, "f" created time, "c" user id)
		ContentValues values = new ContentValues();
		values.put("a", documentType);
		values.put("b", status);
		values.put("d", byteArrayOutputStream.toByteArray());
		values.put("f", timeStamp);
		// The active user is looked up again, and the delete and the insert both use this ID.
		int userId = UserUtils.getActiveUserId(this);
		values.put("c", userId);

		//Delete any previous entry of the same type of document
		getContentResolver().delete(ContentProviderVanguard.CONTENT_URI_DOCUMENT, "a = " + documentType + " AND c = " + userId, null);

		// The delete above keeps at most one row per type and user, and the inserted row gets a
		// new _id.
		Uri insertUri = getContentResolver().insert(ContentProviderVanguard.CONTENT_URI_DOCUMENT, values);

		result = insertUri != null;

		if (!result) {
			broadcastStoreError();
			return false;
		}

		//Send an intent to broadcast to all interested Broadcast Handlers
		Intent localIntent = new Intent(DOCUMENT_LOCAL_STORE_SUCCESS);
		// This is sent only when the insert returned a URI.
		LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);

		return result;
	}

	/**
	 * This method broadcasts upon an error occurring with locally storing or archiving the taken document.
	 */
	private void broadcastStoreError() {
		// This error broadcast carries no extras, so receivers cannot tell which step failed.
		Intent localIntent = new Intent(DOCUMENT_LOCAL_STORE_ERROR);
		LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
	}

}
