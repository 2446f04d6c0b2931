package com.talvaria.android.vanguard.documents;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.talvaria.android.vanguard.base.AsyncServiceBase;
import com.talvaria.android.vanguard.sqlite.ContentProviderVanguard;
import com.talvaria.android.wunelliutilities.ExternalLogger;

import java.io.File;

/**
 * Service to be used to remove locally stored document images and mark them as no longer present in the application database.
 * 
 */
@Deprecated
public class ServiceRemoveLocalDocument extends AsyncServiceBase {

	/**
	 * Unique integer used to identify this Service to registered receivers.
	 */
	public static final int SERVICE_CODE = 217089;

	/**
	 * Tag used to obtain the type of document which is to be removed.
	 */
	public static final String TAG_DOCUMENT_TYPE = "document_type";

	/**
	 * Tag used to identify this service when communicating with listeners.
	 */
	private static final String LOG_TAG = ServiceRemoveLocalDocument.class.getSimpleName();

	/**
	 * Calls super to register this Service with {@link AsyncServiceBase}.
	 */
	public ServiceRemoveLocalDocument() {
		super(LOG_TAG);
	}

	/**
	 * Removes the document image of the type supplied in <code>intent</code> using the key {@link #TAG_DOCUMENT_TYPE}.
	 * 
	 * <p>
	 * The image file <code>NUM.vDoc</code>, where <code>NUM</code> is the type of document, is deleted from the <code>Docs</code> folder of the external cache directory, and the database entries of that
	 * type are marked as {@link DocumentUtils#DOC_STATUS_NOT_PRESENT}.
	 * 
	 * <p>
	 * If the database was updated, feedback is sent to <code>receiver</code> using {@link #SERVICE_CODE}.
	 * 
	 * @param receiver
	 *        The receiver used for feedback messages.
	 * @param intent
	 *        The Intent holding the document type
	 * @return True if the database was updated successfully, false otherwise
	 */
	@Override
	protected boolean doServiceWork(ResultReceiver receiver, Intent intent) {
		boolean result = false;

		// Obtain our function arguments
		int documentType = intent.getExtras().getInt(TAG_DOCUMENT_TYPE);

		//Delete the relevant document image
		ExternalLogger.i(this, LOG_TAG, "Removing Encrypted Document Image");
		//Make sure the relevant directory structure is created

		String directory = getExternalCacheDir().getPath() + File.separator + "Docs" + File.separator;
		// The "Docs" folder is created even when only deleting. It is a different folder from the
		// "Documents" root used by DocumentUtils.
		File imagePath = new File(directory);
		imagePath.mkdirs();

		//Delete the required document
		File documentFile = new File(imagePath, Integer.toString(documentType) + ".vDoc");
		// For type 2 the file is "<external cache>/Docs/2.vDoc". The delete result is ignored.
		if (documentFile.exists()) {
			documentFile.delete();
		}

		//Update the appropriate SQLite table (column "a" holds the type, "b" the status)
		ContentValues updateValues = new ContentValues();
		// This rewrites the type column with its current value; only the status actually changes.
		updateValues.put("a", documentType);
		updateValues.put("b", DocumentUtils.DOC_STATUS_NOT_PRESENT);
		// This matches every row of the type, for all users.
		String updateWhereClause = "a = " + documentType;

		// With no matching rows, the file is still deleted, but no feedback is sent and the method
		// returns false.
		if (getContentResolver().update(ContentProviderVanguard.CONTENT_URI_DOCUMENT, updateValues, updateWhereClause, null) > 0) {
			ExternalLogger.i(this, LOG_TAG, "Removing Encrypted Document Image successful");
			result = true;

			//Create a bundle to send to the requesting caller responsible for initiating the removal
			Bundle feedback = new Bundle();
			feedback.putString(TAG_SERVICE_NAME, LOG_TAG);
			feedback.putInt(TAG_DOCUMENT_TYPE, documentType);

			//Send our feedback using our relevant service code
			sendServiceFeedback(receiver, SERVICE_CODE, feedback);
		}
		return result;
	}

}
