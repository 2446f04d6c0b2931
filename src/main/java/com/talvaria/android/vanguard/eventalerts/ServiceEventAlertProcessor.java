package com.talvaria.android.vanguard.eventalerts;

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
import com.talvaria.android.vanguard.appupdate.AppUpdateManager;
import com.talvaria.android.vanguard.dataobjects.EventAlertDataObject;
import com.talvaria.android.vanguard.dataobjects.UserDataObject;
import com.talvaria.android.vanguard.sqlite.ContentProviderVanguard;
import com.talvaria.android.vanguard.sqlite.TableHelperEventAlerts;
import com.talvaria.android.vanguard.upload.ServiceSendHttpFile;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.wunelliutilities.CompressEncryptUtils;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.FileUtils;
import com.talvaria.android.wunelliutilities.MathUtils;
import com.talvaria.android.wunelliutilities.TalvariaResultReceiver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Scans stored event alerts and moves each one through its states: pending build (1), built (2),
 * sending (3) and sent (4). Status 0 is handled as "building". Each alert's files are packed into
 * an encrypted zip and passed to ServiceSendHttpFile for upload.
 */
public class ServiceEventAlertProcessor extends Service implements TalvariaResultReceiver.ITalvariaResultReceiver
{

	public static final String CLASS_TAG 						= "ServiceEventAlertProcessor";
	
	//EventAlert failure/sent broadcasts
	public static final String EVENTALERT_PROCESSING_COMPLETE			= "eventalert_processing_complete";
	public static final String EVENTALERT_SENT							= "eventalert_processing_eventalert_sent";
	public static final String EVENTALERT_FAILED						= "eventalert_processing_eventalert_failed";
	public static final String EXTRA_EVENTALERT_ID						= "eventalert_id";
	public static final String EXTRA_ERROR_MESSAGE						= "eventalert_error_message";
	
	//receiver for uploader results
	private TalvariaResultReceiver resultReceiver;
	
	//updater service instance
	private Looper looper;
	private ProcessingHandler handler;
	
	//instance vars
	private static boolean processing								= false;
	private ArrayList<Long> pendingIds;

	@Override
	public IBinder onBind(Intent intent)
	{
		//Not used
		return null;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();

		//prepare our result receiver
		this.resultReceiver	= new TalvariaResultReceiver(new Handler());
		// The Handler is created on the thread running onCreate, so upload results arrive on that
		// thread while the scan runs on the HandlerThread. This is why pendingIds is locked when
		// removing.
		this.resultReceiver.setReceiver(this);
		
		//process enginge for doing the actual work
		HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
		
		// Get the HandlerThread's Looper and use it for our Handler 
		this.looper = thread.getLooper();
		this.handler = new ProcessingHandler(looper);
	}

	@Override
	public void onDestroy()
	{
		//stop the processing thread
		this.looper.quit();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{

		// processing is static and is set on the worker thread. A start request that arrives while
		// a scan is running is logged and dropped, not queued.
		if (!processing)
		{
			//Process thread was not already running. Create message to cause the process thread to run
			Message msg = this.handler.obtainMessage();
			
			//set start id, so we know which job this is for
			msg.arg1 = startId;
			
			//send the job to the thread queue
			this.handler.sendMessage(msg);
		}
		else
		{
			ExternalLogger.d(this, CLASS_TAG, "ServiceEventAlertProcessor aborting as processing is already taking place");
		}
		
		//Return implicit 'START_NOT_STICKY". We dont want to be automatically restarted if we run out of memory etc. 
		return START_NOT_STICKY;
	}
	
	/**
	 * Perform the main work of the processor
	 * Pick up any pending event alerts, start our uploader service
	 */
	private void processEventAlerts()
	{
		//check if we arent already processing
		if (!processing)
		{
			processing = true;
			
			// The list is replaced on every scan and holds the ids whose upload results are still
			// outstanding.
			synchronized (this)
			{
				this.pendingIds	= new ArrayList<Long>();
			}
			
			//start with collecting the event alerts
			Cursor c = getContentResolver().query(ContentProviderVanguard.CONTENT_URI_EVENT_ALERT,
										 	 TableHelperEventAlerts.AVAILABLE_COLUMNS,
										 	 "h >= 1 and h < 4", 
										 	 null,
										 	 "_id ASC");
			List<EventAlertDataObject> eventAlerts = new ArrayList<EventAlertDataObject>();
			if (c!=null)
			{
				while (c.moveToNext())
				{
					EventAlertDataObject eventAlert = new EventAlertDataObject();
					eventAlert.setId(c.getLong(c.getColumnIndex("a")));
					eventAlert.setJourneyId(c.getLong(c.getColumnIndex("l")));
					// A null coordinate becomes 255, which is outside any valid latitude or
					// longitude, so a missing position stays recognisable in the metadata.
					eventAlert.setLatitude(c.isNull(c.getColumnIndex("b")) ? 255D : c.getDouble(c.getColumnIndex("b")));
					eventAlert.setLongitude(c.isNull(c.getColumnIndex("c")) ? 255D : c.getDouble(c.getColumnIndex("c")));
					eventAlert.setEventAlertType(c.getInt(c.getColumnIndex("e")));
					// A null last process time becomes 0, so the elapsed-time checks below always
					// see it as overdue.
					eventAlert.setLastProcessTime(c.isNull(c.getColumnIndex("d")) ? 0L : c.getLong(c.getColumnIndex("d")));
					eventAlert.setUserId(c.getInt(c.getColumnIndex("f")));
					eventAlert.setEventAlertCriteria(c.getString(c.getColumnIndex("j")));
					eventAlert.setMaxForceGPS(c.getDouble(c.getColumnIndex("k")));
					eventAlert.setUserAppInteraction(c.getInt(c.getColumnIndex("i")));
					eventAlert.setEventAlertTimeLocal(c.getString(c.getColumnIndex("g")));
					eventAlert.setStatus(c.getInt(c.getColumnIndex("h")));
					eventAlerts.add(eventAlert);
					
					//add event to pending id list
					synchronized (this)
					{
						this.pendingIds.add(eventAlert.getId());
					}
				}
				
				
			}
			c.close();
			
			//see if there are any to process
			if (eventAlerts.isEmpty())
			{
				//No eventalerts to process
				ExternalLogger.v(this, CLASS_TAG, "No eventalerts to process");
				
				//set processing state back to false and return
				finishProcessing();
			}
			else
			{
				ExternalLogger.d(this, CLASS_TAG, "EventAlert processing found " + eventAlerts.size() + " eventalert(s) to submit");				
				
				//got event alerts to process. Loop through each to check status
				for (EventAlertDataObject eventAlert : eventAlerts)
				{
					processEventAlert(eventAlert);
				}
				
				//set processing state back to false and return
				finishProcessing();
			}
		}
	}
	
	
	
	/**
	 * Process an event alert. Current actions will be:
	 *  - Check the last upload attempt time and logic logic based on the status of the event alert
	 * @param eventAlert
	 */
	private void processEventAlert(EventAlertDataObject eventAlert)
	{
		ExternalLogger.v(this, CLASS_TAG, "Processing eventalert " + eventAlert.getId());
		
		//check if this event alert has exceeded the maximum time before processing
		if ((System.currentTimeMillis() - eventAlert.getId()) > 10800000L)
		{
			ExternalLogger.i(this, CLASS_TAG, "EventAlert ID " + eventAlert.getId() + " has been in the system and not uploaded for " +
					"10800000ms. Deleting event alert...");
			
			//delete the event alert
			EventAlertUtils.deleteEventAlert(this, eventAlert.getId());
			return;
		}
		
		
		//logic based on status
		switch (eventAlert.getStatus())
		{
			// 120000 ms is 2 minutes. The status is set back to 1 before the rebuild, so if the
			// build throws, the next scan retries it from case 1.
			case EventAlertUtils.EVENTALERT_BUILDING:
				//check if building has been in progress for too long
				if ((System.currentTimeMillis() - eventAlert.getLastProcessTime()) > 120000L)
				{
					//EventAlert has been building for too long. Process building a new archive
					ExternalLogger.d(this, CLASS_TAG, "EventAlert ID " + eventAlert.getId() + " status: EVENTALERT_BUILDING. " +
							"Has been building now for greater than 120000ms. Attempt to rebuild...");
					
					//attempt to add any missing GPS data
					EventAlertUtils.addEventAlertGPSData(this, eventAlert.getId(), eventAlert.getJourneyId(), eventAlert.getId());
					
					//set to PENDING BUILD and build the archive
					EventAlertUtils.updateEventAlertStatus(this, eventAlert.getId(), EventAlertUtils.EVENTALERT_READY);
					
					try
					{
						//run process method
						buildEventAlertArchive(eventAlert);
					}
					catch (IOException e)
					{
						// The status is left as it was, so the alert is picked up again on the
						// next scan.
						ExternalLogger.ex(this, "Failed to process eventalert", e);
					}
					
				}
				else
				{
					//EventAlert is still building. Do nothing
					ExternalLogger.v(this, CLASS_TAG, "EventAlert ID " + eventAlert.getId() + " status: EVENTALERT_BUILDING. " +
							"Still building event alert...");
				}
				break;
				
			case EventAlertUtils.EVENTALERT_READY:
				//This alert is pending build, and it needs to be created into an ZIP archive
				try
				{
					buildEventAlertArchive(eventAlert);
				}
				catch (IOException e)
				{
					ExternalLogger.ex(this, "Failed to process eventalert", e);
				}
				break;
				
			case EventAlertUtils.EVENTALERT_PROCESSED:
				//The zip archive for this event alert has now been completed. Upload it
				uploadEventAlert(eventAlert);
				break;
				
			// 600000 ms is 10 minutes. A send older than that is resubmitted, and the attempt time
			// and status are rewritten.
			case EventAlertUtils.EVENTALERT_SENDING:
				//check if submitting has been in progress for too long
				if ((System.currentTimeMillis() - eventAlert.getLastProcessTime()) > 600000L)
				{
					//EventAlert has been uploading for too long. Resubmit it
					ExternalLogger.d(this, CLASS_TAG, "EventAlert ID " + eventAlert.getId() + " status: EVENTALERT_SENDING. " +
							"Has been uploading now for greater than 600000ms. Resubmitting eventalert...");
					
					//upload event alert
					uploadEventAlert(eventAlert);
				}
				else
				{
					//Still posting. Do nothing
					ExternalLogger.v(this, CLASS_TAG, "EventAlert ID " + eventAlert.getId() + " status: EVENTALERT_SENDING. " +
							"Upload is already in progress...");
				}
				break;
				
			default:
				break;
		}
		
	}

	
	/**
	 * Build the event alert into an encrypted zip archive
	 * @param eventAlert
	 * @throws IOException 
	 */
	private void buildEventAlertArchive(EventAlertDataObject eventAlert) throws IOException
	{
		String eventAlertRoot = EventAlertUtils.getEventAlertRoot(this, eventAlert.getId());
		
		//clean the working directory, delete all files that end in .tmp
		File dirFiles = new File(eventAlertRoot);
		// Leftover .tmp files from an interrupted build are removed so they don't end up in the
		// archive.
		FileUtils.deleteFilesWithExtensions(dirFiles, new String[]{".tmp"}, true);
		
		//create the metadata file, with
		// - time notified
		// - program version
		File f = new File(eventAlertRoot + File.separator + "" + "metadata.txt");
		
		StringBuilder metadata = new StringBuilder();
		metadata.append("notified:").append(System.currentTimeMillis());
		metadata.append("\neventalertlocaltime:").append(eventAlert.getEventAlertTimeLocal());
		// Coordinates are rounded to 6 decimal places; a missing value is written as 255.0.
		metadata.append("\nlatlng:").append(MathUtils.RoundDouble(eventAlert.getLatitude(), 6)).append(",").append(MathUtils.RoundDouble(eventAlert.getLongitude(), 6));
		metadata.append("\neventtype:").append(eventAlert.getEventAlertType());
		metadata.append("\ncriteria:").append(eventAlert.getEventAlertCriteria());
		metadata.append("\nuserinteraction:").append(eventAlert.getUserAppInteraction());
		metadata.append("\nappversion:").append(AppUpdateManager.getCurrentAppVersion(this));
		metadata.append("\ngforce:").append(String.valueOf(eventAlert.getMaxForceGPS()));
		org.apache.commons.io.FileUtils.writeStringToFile(f, metadata.toString());
		
		//build up list of files to encrypt
		ArrayList<File> files = new ArrayList<File>();
		// This list includes the metadata.txt written above.
		files.addAll(Arrays.asList(dirFiles.listFiles()));
		
		int[] keyOffsets	= getResources().getIntArray(R.array.offset_array);
		
		//get the user details so we can build an archive name based on the user ID and the captureTime
		UserDataObject user	= UserUtils.getUserById(this, eventAlert.getUserId());
		
		// The archive path must match the one uploadEventAlert builds later, so both use
		// getArchivePath with the user's token.
		File zipFile 		= new File(getArchivePath(eventAlert.getId(), user.getUserToken()));
		
		//Get key for encryption
		String tmpKey		= CompressEncryptUtils.getUploadKey(this, keyOffsets);
		CompressEncryptUtils.archiveFiles(this, files, zipFile, tmpKey);
		
		//delete other files now that we have the archive
		File[] eventFiles = dirFiles.listFiles();
		// Files are matched by path string, so zipFile must be built from the same root string
		// that listFiles returns. Every other file in the directory is removed, including the
		// metadata.
		for (File eventFile : eventFiles)
		{
			//does the eventFile match our newly created zip archive? If not, delete it
			if (!eventFile.getPath().equals(zipFile.getPath()))
			{
				ExternalLogger.v(this, "File " + eventFile.getPath() + " != " + zipFile.getPath() + ". Deleting file...");
				eventFile.delete();
			}
		}
		
		//Update the event status as built
		EventAlertUtils.updateEventAlertStatus(this, eventAlert.getId(), EventAlertUtils.EVENTALERT_PROCESSED);
		
		ExternalLogger.v(this, CLASS_TAG, "EventAlert " + eventAlert.getId() + " has been processed and is ready for upload");
		
		//upload the archive
		uploadEventAlert(eventAlert);
		
	}

	/**
	 * Upload the event alert to Vanguard
	 * @param eventAlert
	 */
	private void uploadEventAlert(EventAlertDataObject eventAlert)
	{
		//set update time to now
		EventAlertUtils.updateEventAlertAttemptTime(this, eventAlert.getId(), System.currentTimeMillis());
		
		//get the user details so we can build an archive name based on the user ID and the captureTime
		UserDataObject user	= UserUtils.getUserById(this, eventAlert.getUserId());
				
		
		Intent uploader = new Intent(getBaseContext(), ServiceSendHttpFile.class);
		uploader.putExtra(ServiceSendHttpFile.TAG_SERVICE_RECEIVER, this.resultReceiver);
		uploader.putExtra("a", getArchivePath(eventAlert.getId(), user.getUserToken()));
		uploader.putExtra("b", getArchiveName(eventAlert.getId(), user.getUserToken()));
		uploader.putExtra("d", user.getUserToken());
		// 4 is the same value onReceiveResult requires under "m" before it handles a result as an
		// event alert.
		uploader.putExtra("c", ServiceSendHttpFile.UPLOAD_TYPE_EVENTALERT);
		
		// The alert id is passed here; onReceiveResult reads it back under "n" to find the alert
		// to update.
		uploader.putExtra("e", eventAlert.getId());
		uploader.putExtra("g", false);
		
		//mark as sending
		EventAlertUtils.updateEventAlertStatus(this, eventAlert.getId(), EventAlertUtils.EVENTALERT_SENDING);
		
		//start the service
		ExternalLogger.v(this, CLASS_TAG, "Uploading Event Alert " + eventAlert.getId());
		getBaseContext().startService(uploader);
		
	}
	
	/**
	 * Build the full path to an eventalert archive
	 */
	private String getArchivePath(long eventAlertId, String userId)
	{
		String eventAlertRoot = EventAlertUtils.getEventAlertRoot(this, eventAlertId);
		return eventAlertRoot + File.separator + getArchiveName(eventAlertId, userId);
	}
	
	/**
	 * Build the archive name for an event alert
	 * @param eventAlertId
	 * @param userId
	 * @return
	 */
	private String getArchiveName(long eventAlertId, String userId)
	{
		// For example, id 1500000000000 and token abc give EventAlert_1500000000000_abc.zip.
		return String.format("EventAlert_%s_%s.zip", String.valueOf(eventAlertId), userId);
		
	}
	
	/**
	 * Broadcast that an event alert was sent
	 */
	private void broadcastSent(long eventAlertId)
	{
		//send a broadcast
		Intent intent = new Intent(EVENTALERT_SENT);
		intent.putExtra(EXTRA_EVENTALERT_ID, eventAlertId);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	
	/**
	 * Broadcast that an event alert failed
	 */
	private void broadcastFailed(long eventAlertId, String errorMessage)
	{
		//send a broadcast
		Intent intent = new Intent(EVENTALERT_FAILED);
		intent.putExtra(EXTRA_EVENTALERT_ID, eventAlertId);
		intent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	
	/**
	 * Mark the end of processing, so the service can stop
	 */
	private void finishProcessing()
	{
		//send a broadcast that processing is complete
		Intent intent = new Intent(EVENTALERT_PROCESSING_COMPLETE);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		
		//reset processing state
		processing = false;
		
		//stop the service
		stopSelf();
		
	}

	@Override
	public void onReceiveResult(int resultCode, Bundle resultData)
	{
		//Check which list this result was for
		if ((resultCode == ServiceSendHttpFile.SERVICE_CODE) && (resultData != null))
		{
			//make sure this is for event alerts
			if (resultData.getInt("m") == ServiceSendHttpFile.UPLOAD_TYPE_EVENTALERT)
			{
			
				// Any non-negative "k" counts as a successful send.
				boolean success = resultData.getInt("k") >= 0;
				long eventAlertId = resultData.getLong("n");
				
				//check result of send
				if (success)
				{
					//successful send. Update the event alert status
					EventAlertUtils.updateEventAlertStatus(this, eventAlertId, EventAlertUtils.EVENTALERT_SENT);
					
					//send a successful post broadcast
					broadcastSent(eventAlertId);
					
					ExternalLogger.i(this, CLASS_TAG, "EventAlert ID " + eventAlertId + " successfully sent to server");
					
				}
				else
				{
					//failed send. Reset event alert status
					EventAlertUtils.updateEventAlertStatus(this, eventAlertId, EventAlertUtils.EVENTALERT_PROCESSED);
					
					String errorMessage = resultData.getString("l");
					broadcastFailed(eventAlertId, errorMessage);
					ExternalLogger.w(this, CLASS_TAG, "EventAlert ID " + eventAlertId + " failed to send. Error message: " + errorMessage);
				}
					
				//all done with this event alert
				boolean nothingLeft;
				synchronized (this)
				{
					// eventAlertId is a long, so this boxes it and calls remove(Object), removing
					// by value. Passing an int here would remove by index instead.
					this.pendingIds.remove(eventAlertId);
					nothingLeft = this.pendingIds.isEmpty();
				}
				
				//Check if we have anything left to process
				if (nothingLeft)
				{
					// Stops the service once every id collected in the last scan has reported
					// back.
					finishProcessing();
				}
			}
		}
		
	}
	
	/**
	 * Handler for processing messages in a thread
	 */
	private final class ProcessingHandler extends Handler
	{
		public ProcessingHandler(Looper looper)
		{
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			processEventAlerts();
	
			// Stop the service using the startId, so that we don't stop
			// the service in the middle of handling another job
			stopSelf(msg.arg1);
		}
		
	}

}
