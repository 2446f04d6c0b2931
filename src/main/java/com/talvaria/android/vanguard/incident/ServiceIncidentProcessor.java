/*
 * Finds the active user's incidents that still need work, packages each one as an encrypted zip
 * archive in its folder, and passes the archive to ServiceSendHttpFile for upload. onStartCommand
 * posts a message to a background HandlerThread, whose ProcessingHandler runs processIncidents.
 * That method reads the rows and takes each incident through processIncident, packageIncident and
 * uploadIncident according to its status. Upload results come back through TalvariaResultReceiver
 * into onReceiveResult on the main thread, which marks each incident sent or processed and sends a
 * local broadcast. The static isProcessing flag stops passes from overlapping, and
 * pendingIncidentIds is shared under the instance lock between the worker pass and the result
 * callback.
 */
package com.talvaria.android.vanguard.incident;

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

import com.talvaria.android.vanguard.R;
import com.talvaria.android.vanguard.dataobjects.IncidentDataObject;
import com.talvaria.android.vanguard.dataobjects.UserDataObject;
import com.talvaria.android.vanguard.sqlite.ContentProviderVanguard;
import com.talvaria.android.vanguard.sqlite.TableHelperIncident;
import com.talvaria.android.vanguard.upload.ServiceSendHttpFile;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.wunelliutilities.CompressEncryptUtils;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.FileUtils;
import com.talvaria.android.wunelliutilities.TalvariaResultReceiver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ServiceIncidentProcessor extends Service implements TalvariaResultReceiver.ITalvariaResultReceiver {
	/**
	 * Static and volatile, so a write on the worker thread is seen by onStartCommand on the main
	 * thread and by any later instance of the service; set true when a pass starts and cleared
	 * only in finishProcessing.
	 */
	private static volatile boolean isProcessing = false;
	public static final String CLASS_TAG = "ServiceIncidentProcessor";

	private ProcessingHandler handler;

	/**
	 * Kept so onDestroy can quit the worker thread that this looper belongs to.
	 */
	private Looper looper;
	/**
	 * IDs of the incidents found in the current pass; the list is replaced at the start of each
	 * pass and is changed only while holding the instance lock, because onReceiveResult changes it
	 * from another thread.
	 */
	private ArrayList<Long> pendingIncidentIds;

	public static final String INCIDENT_PROCESSING_COMPLETE = "incident_processing_complete";
	public static final String INCIDENT_SENT = "incident_processing_incident_sent";
	public static final String INCIDENT_FAILED = "incident_processing_incident_failed";
	public static final String EXTRA_INCIDENT_ID = "incident_id";
	public static final String EXTRA_ERROR_MESSAGE = "incident_error_message";

	/**
	 * Sent inside every upload intent so that ServiceSendHttpFile can report back to
	 * onReceiveResult.
	 */
	private TalvariaResultReceiver resultReceiver;

	@Override
	public IBinder onBind(Intent intent){
		// Returning null means the service can be started but not bound.
		return null;
	}

	@Override
	public void onCreate(){
		super.onCreate();

		// Setup result receiver
		resultReceiver = new TalvariaResultReceiver(new Handler());
		// new Handler() attaches to the looper of the thread running onCreate, which is the main
		// thread, so upload results reach onReceiveResult there rather than on the worker thread.
		resultReceiver.setReceiver(this);

		// A background-priority thread keeps the database, file and zip work off the main thread,
		// and its single looper runs queued messages one after another.
		HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();

		looper = thread.getLooper();
		handler = new ProcessingHandler(looper);
	}

	@Override
	public void onDestroy(){
		// Quitting the looper ends the worker thread, and any messages still queued are dropped
		// without running.
		looper.quit();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		// A start request that arrives during a running pass is logged and ignored; otherwise the
		// startId travels in arg1 so handleMessage can stop the service with it.
		if(!isProcessing){
	        Message msg = handler.obtainMessage();
	        msg.arg1 = startId;
	        handler.sendMessage(msg);
		}else{
			ExternalLogger.d(this, CLASS_TAG, CLASS_TAG + " aborting as processing is already taking place");
		}

		// If the system kills the service it is not restarted, so processing resumes only on the
		// next startService call.
		return START_NOT_STICKY;
	}

	/**
	 * Runs on the worker thread: it loads the matching rows in ascending _id order, handles each
	 * incident in that order, then calls finishProcessing once every incident has been handed off,
	 * without waiting for upload results.
	 */
	private void processIncidents(){
		if(!isProcessing){
			ExternalLogger.v(this, CLASS_TAG, "Incident processing started");
			isProcessing = true;
			synchronized (this) {
				// The list is replaced under the lock because removePending reads and changes it
				// from the main thread.
				pendingIncidentIds = new ArrayList<Long>();
			}

			// Incidents of the active user with status from 2 (processing) up to, but excluding, 5 (sent)
			Cursor cursor = getContentResolver().query(
					ContentProviderVanguard.CONTENT_URI_INCIDENT,
					TableHelperIncident.AVAILABLE_COLUMNS,
					"g >= 2 and g < 5 and j = " + UserUtils.getActiveUserId(this),
					null,
					"_id ASC");

			List<IncidentDataObject> incidents = new ArrayList<IncidentDataObject>();

			if(cursor != null){
				while(cursor.moveToNext()){
					IncidentDataObject incident = new IncidentDataObject();
					incident.setId(cursor.getLong(cursor.getColumnIndex("a")));
					incident.setStatus(cursor.getInt(cursor.getColumnIndex("g")));
					incident.setCustomerName(cursor.getString(cursor.getColumnIndex("b")));
					incident.setCustomerContact(cursor.getString(cursor.getColumnIndex("c")));
					incident.setNotes(cursor.getString(cursor.getColumnIndex("f")));
					// A null coordinate is stored as 255, which is outside both valid ranges
					// (latitude ±90, longitude ±180); in the metadata this shows up as
					// "latlng:255.0,255.0".
					incident.setLatitude(cursor.isNull(cursor.getColumnIndex("d"))
												? 255 : cursor.getDouble(cursor.getColumnIndex("d")));
					incident.setLongitude(cursor.isNull(cursor.getColumnIndex("e"))
												? 255 : cursor.getDouble(cursor.getColumnIndex("e")));
					incident.setIncidentTimeLocal(cursor.getString(cursor.getColumnIndex("k")));
					incident.setIncidentTimeNotified(cursor.getLong(cursor.getColumnIndex("l")));
					incident.setIncidentType(cursor.getInt(cursor.getColumnIndex("i")));
					// A null last-process time becomes 0, so for an incident in the sending state
					// the elapsed time equals the current epoch milliseconds, which is far above
					// the ten-minute threshold, and the upload is retried.
					incident.setLastProcessTime(cursor.isNull(cursor.getColumnIndex("h"))
												? 0 : cursor.getLong(cursor.getColumnIndex("h")));

					incidents.add(incident);
					synchronized (this) {
						pendingIncidentIds.add(incident.getId());
					}
				}
			}
			cursor.close();

			// With no rows, the pass ends at once, which still sends the completion broadcast and
			// stops the service.
			if(incidents.isEmpty()){
				ExternalLogger.v(this, CLASS_TAG, "No incidents to process");
				finishProcessing();
			}else{
				ExternalLogger.d(this, CLASS_TAG, "Incident processing found " + incidents.size() + " incident(s) to submit");
				for(IncidentDataObject incident: incidents){
					processIncident(incident);
				}

				finishProcessing();
			}
		}
	}

	/**
	 * Chooses the step from the stored status; any status other than the three handled here leaves
	 * the incident unchanged.
	 */
	private void processIncident(IncidentDataObject incident){
		ExternalLogger.v(this, CLASS_TAG, "Processing incident " + incident.getId());

		switch(incident.getStatus()){
			// On an IOException the error is only logged and the status stays the same, so the
			// next pass tries to package the incident again.
			case IncidentUtils.INCIDENT_READY: // awaiting packaging
				try{
					packageIncident(incident);
				}catch(IOException e){
					ExternalLogger.ex(this, "Failed to process incident", e);
				}
				break;
			case IncidentUtils.INCIDENT_PROCESSED: // packaged, ready for upload
				uploadIncident(incident);
				break;
			// For example, with a last attempt at 1,000,000 ms and a current time of 1,700,000 ms,
			// the difference is 700,000, which is above 600,000, so the incident is uploaded
			// again; with a current time of 1,500,000 it is left alone.
			case IncidentUtils.INCIDENT_SENDING: // upload in progress
				// Only retry if it has been sending for 10 mins
				if(System.currentTimeMillis()-incident.getLastProcessTime() > 600000L){
					ExternalLogger.d(this, CLASS_TAG, "Incident ID " + incident.getId() + " status: INCIDENT_SENDING. Has been uploading now for greater than 600000ms. Resubmitting incident...");
					uploadIncident(incident);
				}else{
					ExternalLogger.v(this, CLASS_TAG, "Incident ID " + incident.getId() + " status: INCIDENT_SENDING. Upload is already in progress...");
				}
				break;
		}
	}

	/**
	 * Removes .tmp files, writes the notes and metadata text files, zips every file in the folder
	 * with a key built from resources, deletes everything except the archive, marks the incident
	 * processed and starts its upload.
	 */
	private void packageIncident(IncidentDataObject incident) throws IOException{
		String incidentRoot = IncidentUtils.getIncidentRoot(this, incident.getId());
		File incidentFolder = new File(incidentRoot);
		
		// Delete any temp files before sending
		FileUtils.deleteFilesWithExtensions(incidentFolder, new String[]{".tmp"}, true);

		// commons-io writeStringToFile replaces any file already there, so packaging again
		// rewrites both text files from the current row.
		org.apache.commons.io.FileUtils.writeStringToFile(new File(incidentRoot + File.separator + "freetext.txt"), incident.getNotes());
		// One key:value pair per line, so a field that holds a newline adds extra lines; numbers
		// use Java's default formatting, for example 51.5 and -0.12.
		org.apache.commons.io.FileUtils.writeStringToFile(new File(incidentRoot + File.separator + "metadata.txt"),
				"notified:" + incident.getIncidentTimeNotified() +
				"\nincidentlocaltime:" + incident.getIncidentTimeLocal() +
				"\ncustname:" + incident.getCustomerName() +
				"\ncustcontact:" + incident.getCustomerContact() +
				"\nlatlng:" + incident.getLatitude() + "," + incident.getLongitude());
		ArrayList<File> filesToZip = new ArrayList<File>();
		// The folder is listed after the two text files are written, so both are included in the
		// archive.
		filesToZip.addAll(Arrays.asList(incidentFolder.listFiles()));
		// Get genkey
		int[] offsetArray = getResources().getIntArray(R.array.offset_array);
		File archive = new File(getIncidentArchivePath(incident.getId()));
		// The integer array resource is passed to CompressEncryptUtils.getUploadKey to produce the
		// key for the archive.
		CompressEncryptUtils.archiveFiles(this, filesToZip, archive, CompressEncryptUtils.getUploadKey(this, offsetArray));

		// Delete all files except for the zip/tarball
		for (File file : incidentFolder.listFiles()) {
			// The folder is listed again after the archive is written, and the path comparison
			// keeps only the archive; the return value of each delete is not checked.
			if(!file.getPath().equals(archive.getPath())){
				ExternalLogger.v(this, "File " + file.getPath() + " != " + archive.getPath() + ". Deleting file...");
				file.delete();
			}
		}

		// Update incident status to INCIDENT_COMPLETE
		IncidentUtils.updateIncidentStatus(this, incident.getId(), IncidentUtils.INCIDENT_PROCESSED);
		// Because the status is saved before the upload starts, an incident whose upload never
		// starts is picked up by the upload branch on the next pass, without being packaged again.
		ExternalLogger.v(this, CLASS_TAG, "Incident " + incident.getId() + " has been processed and is ready for upload");

		// Packaging and the first upload happen in the same pass.
		uploadIncident(incident);
	}

	/**
	 * Stores the attempt time that the ten-minute resend check reads, marks the incident as
	 * sending, and starts ServiceSendHttpFile with the archive path, the server file name, the
	 * user token and the incident ID.
	 */
	private void uploadIncident(IncidentDataObject incident) {
		IncidentUtils.updateIncidentAttemptTime(this, incident.getId(), System.currentTimeMillis());

		UserDataObject user = UserUtils.getActiveUser(this);
		
		Intent intent = new Intent(getBaseContext(), ServiceSendHttpFile.class);
		intent.putExtra(ServiceSendHttpFile.TAG_SERVICE_RECEIVER, resultReceiver);
		intent.putExtra("a", getIncidentArchivePath(incident.getId())); // file to upload
		intent.putExtra("b", getArchiveFileName(incident.getId())); // file name on the server
		intent.putExtra("d", user.getUserToken());
		intent.putExtra("c", ServiceSendHttpFile.UPLOAD_TYPE_INCIDENT); // message type: incident upload
		intent.putExtra("e", incident.getId());
		// Keeping the archive on the device lets a failed upload be sent again without
		// repackaging.
		intent.putExtra("g", false); // keep the file after upload

		// Mark as sending
		IncidentUtils.updateIncidentStatus(this, incident.getId(), IncidentUtils.INCIDENT_SENDING);

		// The status is set before startService, so any result that arrives later overwrites the
		// sending state.
		ExternalLogger.v(this, CLASS_TAG, "Uploading Incident " + incident.getId());
		getBaseContext().startService(intent);
	}

	/**
	 * The archive sits inside the incident's own folder; for incident 42 it is that folder's path
	 * plus Incident_<token>_42.zip.
	 */
	private String getIncidentArchivePath(long incidentId) {
		return IncidentUtils.getIncidentRoot(this, incidentId)
														+ File.separator
														+ getArchiveFileName(incidentId);
	}

	/**
	 * The token is read from the active user at call time, so packaging and upload build the same
	 * name only while the same user is active.
	 */
	private String getArchiveFileName(long incidentId) {
		return "Incident_"
				+ UserUtils.getActiveUser(this).getUserToken()
				+ "_"
				+ incidentId
				+ ".zip";
	}

	/**
	 * LocalBroadcastManager delivers these intents only to receivers inside this app's process.
	 */
	private void broadcastIncidentSent(long incidentId){
		Intent intent = new Intent(INCIDENT_SENT);
		intent.putExtra(EXTRA_INCIDENT_ID, incidentId);

		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private void broadcastIncidentFailed(long incidentId, String message){
		Intent intent = new Intent(INCIDENT_FAILED);
		intent.putExtra(EXTRA_INCIDENT_ID, incidentId);
		intent.putExtra(EXTRA_ERROR_MESSAGE, message);

		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * Besides the two end-of-pass points in processIncidents, this also runs when the last pending
	 * upload result arrives, so it can run more than once for one pass.
	 */
	private void finishProcessing(){
		ExternalLogger.v(this, CLASS_TAG, "Incident processing complete");
		Intent intent = new Intent(INCIDENT_PROCESSING_COMPLETE);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

		isProcessing = false;

		// The no-argument stopSelf stops the service whatever later start requests have arrived,
		// unlike the stopSelf(startId) call in handleMessage.
		stopSelf();
	}

	/**
	 * Returns true only when the ID was in the list and the list is now empty; for pending [7, 9],
	 * a result for 7 returns false and a later result for 9 returns true, and an unknown or
	 * repeated ID returns false.
	 */
	private synchronized boolean removePending(long incidentId){
		return pendingIncidentIds.remove(incidentId) && pendingIncidentIds.isEmpty();
	}

    /**
     * Runs the incident processing on the background thread.
     */
    private final class ProcessingHandler extends Handler {
        public ProcessingHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
        	// processIncidents returns once the uploads have been started, not when they finish,
        	// so stopSelf(msg.arg1) runs while results may still be pending.
        	processIncidents();

            // Stop the service using the startId, so that we don't stop
            // the service in the middle of handling another job
            stopSelf(msg.arg1);
        }
    }

	@Override
    public void onReceiveResult(int resultCode, Bundle resultData){
    	// Runs on the main thread and handles only results tagged with ServiceSendHttpFile's
    	// service code, a non-null bundle and the incident upload type; everything else is
    	// ignored.
    	if(resultCode == ServiceSendHttpFile.SERVICE_CODE){
    		if(resultData != null){
	    		// Only handle incident upload results
	    		if(resultData.getInt("m") == ServiceSendHttpFile.UPLOAD_TYPE_INCIDENT){
	    			// Any non-negative value in "k" counts as success, so 0 counts as sent and -1
	    			// as failed.
	    			boolean success = resultData.getInt("k") >= 0;
	    			long incidentId = resultData.getLong("n");

	    			if(success){
	    				IncidentUtils.updateIncidentStatus(this, incidentId, IncidentUtils.INCIDENT_SENT);
	    				broadcastIncidentSent(incidentId);
	    				ExternalLogger.i(this, CLASS_TAG, "Incident ID " + incidentId + " successfully sent to server");
	    			}else{
	    				// A failed incident goes back to processed, so the next pass uploads the
	    				// archive it kept, without packaging again.
	    				IncidentUtils.updateIncidentStatus(this, incidentId, IncidentUtils.INCIDENT_PROCESSED);

	    				String message = resultData.getString("l");
	    				broadcastIncidentFailed(incidentId, message);
	    				ExternalLogger.w(this, CLASS_TAG, "Incident ID " + incidentId + " failed to send. Error message: " + message);
	    			}

					// incidentId is a long, so it is boxed to Long and remove(Object) deletes by
					// value. Passing an int here would remove by index instead.
					// The last outstanding result ends the pass.
					if(removePending(incidentId)){
						// The completion broadcast is sent again here and isProcessing is cleared,
						// even though processIncidents may already have done both.
						finishProcessing();
					}
	    		}
    		}
    	}
    }
}
