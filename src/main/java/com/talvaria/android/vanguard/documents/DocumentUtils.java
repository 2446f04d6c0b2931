package com.talvaria.android.vanguard.documents;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ResultReceiver;

import com.talvaria.android.vanguard.permissions.Permissions;
import com.talvaria.android.vanguard.sqlite.ContentProviderVanguard;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.wunelliutilities.ExternalLogger;

import java.io.File;
import java.io.IOException;

/**
 * Provides utility methods to call for various document functions.
 * 
 */
public class DocumentUtils {

	/**
	 * A driving licence (photocard) document type.
	 */
	public static final int DOC_TYPE_DRIVING_LICENCE_PH = 1;

	/**
	 * A V5 document type.
	 */
	public static final int DOC_TYPE_V5 = 2;

	/**
	 * A VRM document type.
	 */
	public static final int DOC_TYPE_VRM = 3;

	/**
	 * A driver's no claims document type.
	 */
	public static final int DOC_TYPE_NO_CLAIMS = 4;

	/**
	 * An MOT document type.
	 */
	public static final int DOC_TYPE_MOT = 5;

	/**
	 * A driving licence on paper document type.
	 */
	public static final int DOC_TYPE_DRIVING_LICENCE_PH_CP = 6;

	/**
	 * An odometer document type.
	 */
	public static final int DOC_TYPE_ODOMETER = 7;

	/**
	 * The type number becomes part of the image and archive file names, so each value must stay
	 * unique across all document types. Type values 20 and 21 match status values 20 and 21, but
	 * types live in column "a" and statuses in column "b", so the two sets must never be compared.
	 */
	public static final int DOC_TYPE_ADDITIONAL_1 = 8;

	public static final int DOC_TYPE_ADDITIONAL_2 = 9;

	public static final int DOC_TYPE_ADDITIONAL_3 = 10;

	/**
	 * A driving licence (photocard) other driver 1 document type.
	 */
	public static final int DOC_TYPE_DRIVING_LICENCE_ND1 = 20;
	
	/**
	 * A driving licence (photocard) other driver 2 document type.
	 */
	public static final int DOC_TYPE_DRIVING_LICENCE_ND2 = 21;
	
	/**
	 * A driving licence (photocard) other driver 3 document type.
	 */
	public static final int DOC_TYPE_DRIVING_LICENCE_ND3 = 22;
	
	/**
	 * A driving on paper other driver 1 document type Type.
	 */
	public static final int DOC_TYPE_DRIVING_LICENCE_ND1_CP = 30;
	
	/**
	 * A driving on paper other driver 2 document type Type.
	 */
	public static final int DOC_TYPE_DRIVING_LICENCE_ND2_CP = 31;
	
	/**
	 * A driving on paper other driver 3 document type Type.
	 */
	public static final int DOC_TYPE_DRIVING_LICENCE_ND3_CP = 32;
		
	/**
	 * Flag indicating that a document has been stored locally on the device.
	 */
	public static final int DOC_STATUS_CREATED = 18;

	/**
	 * Flag indicating the document is ready for transmission.
	 */
	public static final int DOC_STATUS_READY_TO_UPLOAD = 19;
	
	/**
	 * Flag indicating that a document is in the process of being uploaded.
	 */
	public static final int DOC_STATUS_UPLOADING = 20;

	/**
	 * Flag indicating that a document has been uploaded successfully.
	 */
	public static final int DOC_STATUS_UPLOADED = 21;
	
	/**
	 * Flag indicating that a document which was taken is no longer on the phone.
	 */
	public static final int DOC_STATUS_NOT_PRESENT = 17;

	/**
	 * A method that kick-starts the process of storing a document image locally on the device
	 * 
	 * @param context		Application context
	 * @param broadcastReceiver	Receiver for feedback from the storing service
	 * @param docType		The type of document stored
	 * @param imageUri		The uri of the file where the document has been stored on the device. 
	 */
	public static void storeLocalDocument(Context context, ResultReceiver broadcastReceiver, int docType, Uri imageUri) {
		// A null imageUri starts nothing, and the receiver then gets no feedback at all.
		if (imageUri != null) {
			Intent intent = new Intent(context, ServiceStoreLocalDocument.class);
			intent.putExtra(ServiceStoreLocalDocument.TAG_SERVICE_RECEIVER, broadcastReceiver);
			intent.putExtra(ServiceStoreLocalDocument.TAG_DOCUMENT_TYPE, docType);
			// The URI travels as a string, and the service parses it back with Uri.parse.
			intent.putExtra(ServiceStoreLocalDocument.TAG_IMAGE_URI, imageUri.toString());

			// No status extra is set, so the service stores the document as DOC_STATUS_CREATED
			// (18).
			context.startService(intent);
		}
	}

	/**
	 * Kick-starts the document uploading process.
	 * 
	 * @param context		Application context
	 */
	public static void uploadDocuments(Context context) {
		// Repeated starts are harmless, because the processor logs and skips a start while a cycle
		// is marked as running.
		context.startService(new Intent(context, ServiceDocumentProcessor.class));
	}

	/**
	 * Renames the temporary document image file into one which stores the document type in its title.
	 * <p>Once renamed, the file name contains <code>docType</code>, so its path can be derived from <code>docType</code> alone.
	 * 
	 * @param context The current {@link Context}
	 * 
	 * @param tempDocImage The temporary document image file whose name to modify
	 * 
	 * @param docType The type of document associated with this <code>imageFile</code>
	 * 
	 * @param userId The id of the user associated with this <code>imageFile</code>
	 * 
	 * @return True if the file was a temporary file that exists and a rename was attempted, false otherwise
	 */
	public static boolean renameTempDocumentImage(Context context, File tempDocImage, int docType, int userId) {
		boolean renamed = false;
		// Only files ending in ".tmp" qualify. createTemporaryDocumentImageFile passes a null
		// suffix, which makes File.createTempFile use ".tmp".
		if (tempDocImage.exists() && tempDocImage.getAbsolutePath().endsWith(".tmp")) {
			// Rename the file to the standard image path for its document type
			String newName = getDocumentImagePath(context, docType);
			// The target path depends only on docType, so every image of a type goes to the same
			// path, whatever the userId. For type 2 the path is "<root>/doc_2.jpg".
			File newFile = new File(newName);
			// The boolean result of renameTo is ignored, so renamed means an attempt was made, not
			// that it succeeded.
			tempDocImage.renameTo(newFile);
			renamed = true;
		}
		return renamed;
	}

	/**
	 * Deletes the specified document from our local database. This includes both making a call to delete the document image, and then deleting the entry in our local database.
	 * 
	 * @param context The current {@link Context}
	 * @param docType The type of document to delete
	 * @param dataTableId The primary key ID of the document entry
	 * @return True if both the image and the database entry were deleted, false otherwise
	 */
	public static boolean deleteDocument(Context context, int docType, int dataTableId) {
		//Delete the image first
		boolean result = deleteDocumentImage(context, docType);
		// The row is deleted only after the image file was removed. A missing image file makes
		// deleteDocumentImage return false, and the row is then kept.
		if (result) {
			//Delete the data table entry
			String selection = "_id = " + dataTableId;
			if (context.getContentResolver().delete(ContentProviderVanguard.CONTENT_URI_DOCUMENT, selection, null) > 0) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Deletes the document image specified by <code>docType</code>.
	 * <p>Note that the external storage must be ready in order for this method to work. If it is not available, or there are errors accessing it this method will return false.
	 * 
	 * @param context The current {@link Context}
	 * @param docType The type of document image to delete
	 * @return True if the document was removed successfully, false otherwise
	 */
	public static boolean deleteDocumentImage(Context context, int docType) {

		// Stays false when permissions fail, when storage is not mounted, or when the file does
		// not exist.
		boolean result = false;

		// Check our required permission is held
		if (!Permissions.check(context)) {
			ExternalLogger.e(context, "DocumentUtils", "Permissions error.");
		}

		// Check storage is ready
		else if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

			// Check the file exists, then delete it
			File feedbackFile = new File(getDocumentImagePath(context, docType));
			if (feedbackFile.exists()) {
				result = feedbackFile.delete();
			}
		}

		return result;
	}

	/**
	 * Deletes the document archive specified by <code>docType</code>.
	 * <p>Note that the external storage must be ready in order for this method to work, if it is not available, or there are errors accessing it this method will fail to remove the file.
	 * 
	 * @param context The current {@link Context}
	 * @param docType The type of document to delete ie {@link DocumentUtils#DOC_TYPE_V5}
	 * @param userID The id of the user the archive belongs to
	 */
	public static void deleteDocumentArchive(Context context, int docType, int userID) {

		//Check our required permission is held
		if (!Permissions.check(context)) {
			ExternalLogger.e(context, "DocumentUtils", "Permissions error.");
		}
		//Check storage is ready
		else if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

			// Check the file exists, then delete it
			File feedbackFile = new File(getDocumentArchivePath(context, docType, userID));
			// The result of delete is ignored, so callers cannot tell whether the archive was
			// removed.
			if (feedbackFile.exists()) {
				feedbackFile.delete();
			}
		}
	}

	/**
	 * Given a database primary key ID that represents a row in the document table, this method returns the epoch time at which it was created.
	 * 
	 * @param context Current {@link Context}
	 * @param docPrimaryKeyId The document database primary key ID indicating which row in the database to return the epoch time for
	 * 
	 * @return The epoch time the document was created, or, 0 if no row with the specified ID could be found
	 */
	public static long getDocumentCreatedEpoch(Context context, int docPrimaryKeyId) {
		// Closed in the finally block, so the cursor is released even when the row value is
		// returned early.
		Cursor cursor = null;
		// Column "f" holds the created time
		String[] requiredFields = { "f" };

		// Select the row that matches $docPrimaryKeyId
		String whereClause = "_id = " + docPrimaryKeyId;

		try {
			cursor = context.getContentResolver().query(ContentProviderVanguard.CONTENT_URI_DOCUMENT, requiredFields, whereClause, null, null);
			// At most we should only ever get 1 row back since its
			// identifiable via a primary key.
			if (cursor.moveToFirst()) {
				// The column index resolves only because "f" is in the projection.
				return cursor.getLong(cursor.getColumnIndex("f"));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// 0 doubles as "no row found", so it cannot be told apart from a stored created time of 0.
		return 0;
	}

	/**
	 * Updates the document image status flag to indicate what state the document is in.
	 * 
	 * @param context Current {@link Context}
	 * @param docDBPrimaryKeyId The primary key ID of the document to change
	 * @param status The new status of the document. Should be a <code>DOC_STATUS_XXXX</code> value
	 * @return True if the update was successful, i.e. the primary key referred to a valid entry in the provider, false is the update failed
	 */
	public static boolean updateDocumentStatus(Context context, int docDBPrimaryKeyId, int status) {
		//Intialise our result
		boolean result = false;

		//Define a values object containing the new state (column "b")
		ContentValues values = new ContentValues();
		// Any int is written as given; nothing checks it against the DOC_STATUS_ values.
		values.put("b", status);

		//Define the row to update
		String whereClause = "_id = " + docDBPrimaryKeyId;

		//Perform the update
		if (context.getContentResolver().update(ContentProviderVanguard.CONTENT_URI_DOCUMENT, values, whereClause, null) > 0) {
			result = true;
		}
		return result;
	}

	/**
	 * Updates the last time an attempt was made to process the document. This should be used when a new attempt is being made to send the document.
	 * 
	 * @param context Current {@link Context}
	 * @param docDBPrimaryKeyId The primary key ID of the document to change
	 * @param time The time to store the new value for
	 * @return True if the update was successful, i.e. the primary key referred to a valid entry in the provider, false is the update failed
	 */
	public static boolean updateDocumentAttemptTime(Context context, int docDBPrimaryKeyId, long time) {
		//Intialise our result
		boolean result = false;

		//Define a values object containing the new timestamp (column "e")
		ContentValues values = new ContentValues();
		values.put("e", time);

		//Define the row to update
		String whereClause = "_id = " + docDBPrimaryKeyId;

		//Perform the update
		if (context.getContentResolver().update(ContentProviderVanguard.CONTENT_URI_DOCUMENT, values, whereClause, null) > 0) {
			result = true;
		}
		return result;
	}

	/**
	 * Creates a new temporary file to store a document in. The naming convention of the file is "tempdoc" followed by a set of randomly generated characters, finished off the "tmp" extension. The file is created
	 * in the "Documents" directory located in the apps external cache location.
	 * 
	 * @param context The current {@link Context}
	 * @return The newly created file
	 * @throws IOException Thrown if the call to {@link File#createTempFile} fails
	 */
	public static File createTemporaryDocumentImageFile(Context context) throws IOException {
		// Create the documents directory (if one wasn't already)
		File tempDocImage = new File(getDocumentsRoot(context));
		// The result of mkdirs is ignored. If the directory is still missing, createTempFile
		// throws IOException. The null suffix below yields a ".tmp" name, which
		// renameTempDocumentImage requires.
		tempDocImage.mkdirs();

		// Create the file
		return File.createTempFile("tempdoc", // String prefix
				null, // String suffix
				tempDocImage); // File directory
	}

	/**
	 * Returns the root path to the folder in which the documents are stored
	 * 
	 * @param context The current {@link Context}
	 * 
	 * @return The path to the documents folder
	 */
	public static String getDocumentsRoot(Context context) {
		// getExternalCacheDir() returns null when shared storage is unavailable, and getPath()
		// then throws NullPointerException.
		return context.getExternalCacheDir().getPath() + File.separator + "Documents";
	}

	/**
	 * Returns the name and location of the paths to an image of the specified <code>docType</code>. This is a uncompressed and unencrypted image ready for compression and/or encryption.
	 * 
	 * @param context The current {@link Context}
	 * @param docType The type of document ie {@link DocumentUtils#DOC_TYPE_V5}
	 * @return The path and name of the document image file for the specified <code>docType</code>
	 */
	public static String getDocumentImagePath(Context context, int docType) {
		//Create the file location, using the relevant docType to form its name, and return it
		return DocumentUtils.getDocumentsRoot(context) + File.separator + "doc" + "_" + docType + ".jpg";
	}

	/**
	 * Returns the path to the relevant document archive. This will be an encrypted and compressed image.
	 * 
	 * @param context The current {@link Context}
	 * @param docType The type of document ie {@link DocumentUtils#DOC_TYPE_V5}
	 * @param userId The id of the user the archive belongs to
	 * @return The path and name of the document archive for the specified <code>docType</code>
	 */
	public static String getDocumentArchivePath(Context context, int docType, int userId) {
		// The user row for userId must exist, because getUserToken() is called on the result
		// without a check.
		String accountToken = UserUtils.getUserById(context, userId).getUserToken();

		// For token T and type 2 this gives "<root>/doc_T_2.zip". Archives are keyed per user,
		// whereas plain images are keyed by type alone.
		return DocumentUtils.getDocumentsRoot(context) + File.separator + "doc" + "_" + accountToken + "_" + docType + ".zip";
	}

}
