package com.talvaria.android.vanguard.documents;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;

import com.talvaria.android.vanguard.dataobjects.DocumentDataObject;
import com.talvaria.android.vanguard.dataobjects.UserDataObject;
import com.talvaria.android.vanguard.sqlite.ContentProviderVanguard;
import com.talvaria.android.vanguard.sqlite.TableHelperDocuments;
import com.talvaria.android.vanguard.upload.ServiceSendHttpFile;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.TalvariaResultReceiver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This service handles document upload logic. It discovers documents to be uploaded from the application database and calls the relevant upload service routines to get them onto the server.
 */
public class ServiceDocumentProcessor extends Service implements TalvariaResultReceiver.ITalvariaResultReceiver {

	/**
	 * Broadcast when a document upload request has been sent.
	 */
	public static final String DOCUMENT_SENT = "document_processing_document_sent";

	/**
	 * Extra key used to identify the document whose ID it is within {@link #DOCUMENT_SENT} or {@link #DOCUMENT_FAILED}.
	 */
	public static final String EXTRA_DOCUMENT_PRIMARY_ID = "document_primary_id";

	/**
	 * Broadcast when a document upload failed.
	 */
	public static final String DOCUMENT_FAILED = "document_processing_document_failed";

	/**
	 * Extra key used to contain the error message associated with the {@link #DOCUMENT_FAILED} broadcast message.
	 */
	public static final String EXTRA_ERROR_MESSAGE = "document_error_message";

	/**
	 * Broadcast when a processing cycle is complete.
	 */
	public static final String DOCUMENT_PROCESSING_COMPLETE = "document_processing_complete";

	/**
	 * Set to prevent multiple threads of processing occurring. When the service is started with this value as <code>true</code>, onStartCommand only logs that processing is already taking place and
	 * schedules nothing. The running processing cycle is allowed to finish normally.
	 */
	private static boolean processing = false;

	/**
	 * List of document IDs which are being processed. The list is repeatedly updated as processing takes place and document uploads are reported as success or failure to this service.
	 */
	private ArrayList<Integer> pendingDocumentIds;

	/**
	 * Message handler for this service. Used to schedule document upload processing cycles.
	 */
	private ProcessingHandler handler;

	/**
	 * The looper to aid in handling processing schedules
	 */
	private Looper looper;

	/**
	 * Receiver for callbacks from the service which sends our documents
	 */
	private TalvariaResultReceiver resultReceiver;

	/**
	 * Initialises the service.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		// Initialise and assign a result receiver so we can track success or
		// failure of uploaded documents
		resultReceiver = new TalvariaResultReceiver(new Handler());
		// The Handler is created in onCreate, so result callbacks run on the main thread, while
		// processDocuments runs on the background HandlerThread.
		resultReceiver.setReceiver(this);

		// Create a new HandlerThread with a background priority
		HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
		// The thread must be started before getLooper(), which waits until the looper is prepared.
		thread.start();

		// Get the looper on the HandlerThread, then create a processing handler
		looper = thread.getLooper();
		// Messages on this handler run one at a time on the background thread, in the order they
		// were sent.
		handler = new ProcessingHandler(looper);
	}

	/**
	 * Stops the background processing thread of this instance.
	 */
	@Override
	public void onDestroy() {
		looper.quit();
		super.onDestroy();
	}

	/**
	 * Schedules the processing of the documents by calling a handler to process the messages and stop the service.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		//Make sure we are not attempting to process already
		if (!processing) {
			//Schedule document processing
			Message msg = handler.obtainMessage();
			// The startId is carried so that handleMessage can call stopSelf(startId).
			msg.arg1 = startId;
			// The processing flag is read here on the main thread but set on the handler thread.
			// processDocuments therefore checks it again before running.
			handler.sendMessage(msg);
		} else { //Don't allow multiple document processing services to take place
			ExternalLogger.i(this, "ServiceDocumentProcessor", "ServiceDocumentProcessor aborting as processing is already taking place");
		}

		//Exit out of the service now processing has been scheduled
		return Service.START_NOT_STICKY;
	}

	/**
	 * Processes uploads for all documents whose status is {@link DocumentUtils#DOC_STATUS_READY_TO_UPLOAD} or {@link DocumentUtils#DOC_STATUS_UPLOADING}. The results of the uploads are reported back
	 * through the result receiver passed to the upload service. A broadcast is sent at the end to indicate the processing cycle is complete.
	 */
	private void processDocuments() {

		//Make sure we are not already processing
		if (!processing) {
			//Inform the log that processing is going to begin
			ExternalLogger.v(this, "ServiceDocumentProcessor", "Document processing started");

			//Define that we are now processing
			processing = true;

			//Clear any pending document ID's.
			this.pendingDocumentIds = new ArrayList<Integer>();

			//Retrieve a list of all documents which need uploading or re-uploading (column "b" holds the status)
			String whereClause = "b >= " + DocumentUtils.DOC_STATUS_READY_TO_UPLOAD + " and b < " + DocumentUtils.DOC_STATUS_UPLOADED;
			String sortOrder = "_id ASC";
			// With READY_TO_UPLOAD = 19 and UPLOADED = 21, the clause selects statuses 19 and 20
			// only. CREATED (18) and NOT_PRESENT (17) rows are never picked up, so the status
			// numbers must keep this order.
			Cursor cursor = getContentResolver()
                    .query(ContentProviderVanguard.CONTENT_URI_DOCUMENT, TableHelperDocuments.AVAILABLE_COLUMNS,
                                                                         whereClause, null, sortOrder);

			List<DocumentDataObject> documentsToUpload = new ArrayList<>();

			// A null cursor leaves the list empty, and the cycle then finishes as "no documents".
			if (cursor != null) {
				while (cursor.moveToNext()) {
					DocumentDataObject dataObject = new DocumentDataObject();
					dataObject.setDocType(cursor.getInt(cursor.getColumnIndex("a")));
					dataObject.setDocStatus(cursor.getInt(cursor.getColumnIndex("b")));
					dataObject.setLastProcessAttemptTime(cursor.getLong(cursor.getColumnIndex("e")));
					dataObject.setDocumentCreatedTime(cursor.getLong(cursor.getColumnIndex("f")));
					dataObject.setUserId(cursor.getInt(cursor.getColumnIndex("c")));
					dataObject.setDbPrimaryKey(cursor.getInt(cursor.getColumnIndex("_id")));
					documentsToUpload.add(dataObject);
					// Every ID is recorded before any upload starts, so an early result cannot
					// empty the list while other uploads are still unsent.
					pendingDocumentIds.add(dataObject.getDbPrimaryKey());
				}
				cursor.close();
			}

			//If there's nothing to process we can broadcast that processing is finished.
			if (documentsToUpload.isEmpty()) {
				ExternalLogger.v(this, "ServiceDocumentProcessor", "No documents to process");
				finishProcessing();
			} else {
				ExternalLogger.d(this, "ServiceDocumentProcessor", "Document processing found " + documentsToUpload.size() + " document(s) to upload");
				for (DocumentDataObject documentDataObject : documentsToUpload) {
					processDocument(documentDataObject);
				}
				// processDocuments always finishes here, so the processing flag clears once
				// uploads are submitted, not once they report back. Results that arrive later can
				// call finishProcessing again.
				finishProcessing();
			}
		}
	}

	/**
	 * Processes the upload of the specified <code>document</code>
	 * 
	 * @param document The document to be processed for upload
	 */
	private void processDocument(DocumentDataObject document) {
		// Process the document in the context of its status
		ExternalLogger.v(this, "ServiceDocumentProcessor", "Processing document ID " + document.getDbPrimaryKey());
		switch (document.getDocStatus()) {

			case DocumentUtils.DOC_STATUS_READY_TO_UPLOAD:
				// Document needs uploading for the first time
				uploadDocument(document);
				break;

			case DocumentUtils.DOC_STATUS_UPLOADING:
				// Document is marked as uploading; resubmit it only if the last attempt is old enough.
				long now = System.currentTimeMillis();
				// 600000 ms is 10 minutes. An UPLOADING row is resent only when its last attempt
				// time (column "e") is older than that.
				long max_time = 600000L;

				// Check our last attempt time to ensure we should try again now
				if (now - document.getLastProcessAttemptTime() > max_time) {
					// Debug info
					ExternalLogger.d(this, "ServiceDocumentProcessor", "Document Type " + document.getDocType() + " status: DOC_STATUS_UPLOADING. Has been uploading now for greater than " + max_time + "ms. Resubmitting document...");
					// Upload the document
					uploadDocument(document);
				} else {
					// debug info
					ExternalLogger.v(this, "ServiceDocumentProcessor", "Document Type " + document.getDocType() + " status: DOC_STATUS_UPLOADING. Upload is already in progress...");
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Makes a call to the upload service for the specified <code>document</code> if a relevant archive exists for it. If no archive exists the document is deleted.
	 * 
	 * @param document The document to upload
	 */
	private void uploadDocument(DocumentDataObject document) {

		// Obtain a reference to our document archive
		File file = new File(DocumentUtils.getDocumentArchivePath(this, document.getDocType(), document.getUserId()));

		// Make sure the file exists
		if (!file.exists()) {
			ExternalLogger.w(this, String.format("Tried to upload document with Type: %d but no archive exists at %s. Deleting document...", document.getDocType(), DocumentUtils.getDocumentArchivePath(this, document.getDocType(), document.getUserId())));
			// deleteDocument removes the row only if the plain image file still exists. Otherwise
			// the row is kept and this error is logged.
			if (!DocumentUtils.deleteDocument(this, document.getDocType(), document.getDbPrimaryKey())) {
				ExternalLogger.e(this, "Unable to delete document!");
			}
		} else {
			//Update the last processing attempt time of this document, so a stalled upload can be detected and resubmitted later.
			DocumentUtils.updateDocumentAttemptTime(this, document.getDbPrimaryKey(), System.currentTimeMillis());

			// Get the user token of the user who owns the document
			UserDataObject user = UserUtils.getUserById(this, document.getUserId());

			// Create a new intent pointing to our required service and set its extras
			Intent intent = new Intent(getBaseContext(), ServiceSendHttpFile.class);
			// Passing the receiver routes the sender's results back to onReceiveResult in this
			// instance.
			intent.putExtra(ServiceSendHttpFile.TAG_SERVICE_RECEIVER, resultReceiver);
			intent.putExtra("a", file.getAbsolutePath());
			intent.putExtra("b", file.getName());
			intent.putExtra("d", user.getUserToken());
			// Transmission type 2 marks a document upload
			intent.putExtra("c", ServiceSendHttpFile.UPLOAD_TYPE_DOCUMENT);
			intent.putExtra("e", Long.valueOf(document.getDbPrimaryKey()));
			intent.putExtra("g", false);

			//Set the document as being in the uploading state and submit it
			DocumentUtils.updateDocumentStatus(this, document.getDbPrimaryKey(), DocumentUtils.DOC_STATUS_UPLOADING);
			ExternalLogger.v(this, "ServiceDocumentProcessor", "Uploading Document ID " + document.getDbPrimaryKey());
			getBaseContext().startService(intent);
		}
	}

	/**
	 * Broadcasts when a document upload has been successful.
	 * 
	 * @param dbId The primary key ID of the document which has been sent.
	 */
	private void broadcastDocumentSent(int dbId) {
		Intent intent = new Intent(DOCUMENT_SENT);
		intent.putExtra(EXTRA_DOCUMENT_PRIMARY_ID, dbId);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * Broadcasts when a document upload has failed.
	 * 
	 * @param dbId The primary key ID of the document which has failed to be sent.
	 * @param error The error which occurred when the document failed to send.
	 */
	private void broadcastDocumentFailed(int dbId, String error) {
		Intent intent = new Intent(DOCUMENT_FAILED);
		intent.putExtra(EXTRA_DOCUMENT_PRIMARY_ID, dbId);
		intent.putExtra(EXTRA_ERROR_MESSAGE, error);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * Broadcasts to indicate that this processing cycle has completed. It results in stopping the service as well.
	 */
	private void finishProcessing() {
		ExternalLogger.v(this, "ServiceDocumentProcessor", "Document processing complete");
		Intent intent = new Intent(DOCUMENT_PROCESSING_COMPLETE);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		processing = false;
		stopSelf();
	}

	/**
	 * This method responds back to us when files have been sent via our upload method. The status of the document is then updated according to the result.
	 */
	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		// Check that this is our service message
		if (resultCode == ServiceSendHttpFile.SERVICE_CODE && resultData != null) {
			//Get the transmission type. If it's a document upload then go ahead and process it
			int uploadType = resultData.getInt("m");

			// 2 matches the transmission type set in uploadDocument; results for other types are
			// ignored.
			if (uploadType == ServiceSendHttpFile.UPLOAD_TYPE_DOCUMENT) {

				//If we've had a success then a non-negative number will have been returned along with the id of the database record it represents. We can then go ahead and change its status to
				//DOC_STATUS_UPLOADED.
				int responseId = resultData.getInt("k");
				// A response ID of 0 also counts as success; only negative values are failures.
				boolean success = responseId >= 0;
				int primaryKey = (int) resultData.getLong("n");

				if (success) {
					DocumentUtils.updateDocumentStatus(this, primaryKey, DocumentUtils.DOC_STATUS_UPLOADED);
					broadcastDocumentSent(primaryKey);
					ExternalLogger.i(this, "ServiceDocumentProcessor", "Document ID " + primaryKey + " successfully sent to server");
				} else { //Failure routine
					// Resetting to 19 makes the next cycle resend at once, without the 10-minute
					// wait applied to UPLOADING rows.
					DocumentUtils.updateDocumentStatus(this, primaryKey, DocumentUtils.DOC_STATUS_READY_TO_UPLOAD);
					String responseMessage = resultData.getString("l");
					broadcastDocumentFailed(primaryKey, responseMessage);
					ExternalLogger.w(this, "ServiceDocumentProcessor", "Document ID " + primaryKey + " failed to send. Error message: " + responseMessage);
				}

				//Remove this document primary key ID from the list of outstanding files to be processed as we've now finished
				synchronized (pendingDocumentIds) {
					// Integer.valueOf selects remove(Object). A bare int would call remove(int)
					// and drop an element by its index instead.
					pendingDocumentIds.remove(Integer.valueOf(primaryKey));
				}

				// Are we done processing? If so, tidy up and stop
				if (pendingDocumentIds.isEmpty()) {
					// Runs once the last outstanding result has arrived. If the list is already
					// empty, it also stops the service.
					finishProcessing();
				}

			}
		}
	}

	/**
	 * This service is not a bound service so we return null.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null makes bindService fail, so the service can only be started.
		return null;
	}

	/**
	 * Handler which schedules and processes the messages. It simply calls the process routine and then stops the service.
	 * 
	 */
	private final class ProcessingHandler extends Handler {

		/**
		 * Initialises our handler and aligns it to the supplied <code>looper</code>.
		 * 
		 * @param looper The looper which aids in processing to take place on the correct Thread.
		 */
		public ProcessingHandler(Looper looper) {
			super(looper);
		}

		/**
		 * Handles messages.
		 */
		@Override
		public void handleMessage(Message msg) {

			// Process documents
			processDocuments();

			// Stop the service using the startId, so that we don't stop
			// the service in the middle of handling another job
			stopSelf(msg.arg1);
		}
	}
}
