/*
 * Moves each of the active user's stored journeys one step along its upload lifecycle, choosing
 * the step from the status saved for it. startBulkProcessing reads journey ids and statuses with a
 * filtered query, then dispatches on each status. In-progress journeys are marked incomplete and
 * validated, incomplete ones are validated, complete ones are geocoded and sent, long-running
 * sending ones are resent, and sent-for-scoring ones are retrieved. Sending builds V3 or V4 CSV
 * text, compresses it into the FileData store and starts the upload service with the returned key.
 * Local broadcasts announce begun, complete or cancelled, and follow-up processors and role syncs
 * are started after the loop.
 */
package com.talvaria.android.vanguard.journeys;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDJourneyErrorReason;
import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDJourneyStopType;
import com.talvaria.android.vanguard.Utils.HTTPUtils;
import com.talvaria.android.vanguard.adna.ADNAUtils;
import com.talvaria.android.vanguard.dal.DalJourney;
import com.talvaria.android.vanguard.dataobjects.JourneyDataObject;
import com.talvaria.android.vanguard.dataobjects.PulseDataObject;
import com.talvaria.android.vanguard.dataobjects.UserDataObject;
import com.talvaria.android.vanguard.devices.DeviceUtils;
import com.talvaria.android.vanguard.documents.ServiceDocumentProcessor;
import com.talvaria.android.vanguard.eventalerts.ServiceEventAlertProcessor;
import com.talvaria.android.vanguard.geocode.GeoCodeUtils;
import com.talvaria.android.vanguard.incident.ServiceIncidentProcessor;
import com.talvaria.android.vanguard.journeys.statistics.ServiceGetJourneyStatistics;
import com.talvaria.android.vanguard.messagequeue.MessageQueueService;
import com.talvaria.android.vanguard.metrics.MetricsUtils;
import com.talvaria.android.vanguard.permissions.Permissions;
import com.talvaria.android.vanguard.settings.ServiceUpdateSettings;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.sqlite.ProviderJourneys;
import com.talvaria.android.vanguard.sqlite.TableHelperJourneys;
import com.talvaria.android.vanguard.system.Detect;
import com.talvaria.android.vanguard.upload.FileData;
import com.talvaria.android.vanguard.upload.ServiceSendHttpFile;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.wunelliutilities.CompressEncryptUtils;
import com.talvaria.android.wunelliutilities.ConversionUtils;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.FileUtils;
import com.talvaria.android.wunelliutilities.StringUtils;
import com.talvaria.android.wunelliutilities.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class ServiceBulkProcess extends IntentService {
	
	/**
	 * Begun is broadcast only when at least one journey is found, complete is broadcast on every
	 * run that has an active user, even an empty one, and cancelled only when there is no active
	 * user.
	 */
	public static final String BULK_PROCESS_BEGUN = "bulkprocess_begun";
	public static final String BULK_PROCESS_COMPLETE = "bulkprocess_complete";
	public static final String BULK_PROCESS_CANCELLED = "bulkprocess_cancelled";
	
	public static final String EXTRA_TRIGGER_SOURCE = "triggersource";
	/**
	 * A null intent or a missing extra counts as false; the flag only changes the start log line
	 * and is passed on to journey retrieval.
	 */
	public static final String EXTRA_IS_WIFI_TRIGGERED = "iswifitrigger";
	
	/**
	 * Both helpers are built in onCreate, which the service lifecycle runs before any
	 * onHandleIntent, so they are set before startBulkProcessing uses them.
	 */
	JourneyUploadUtils journeyUploadUtils;
	MetricsUtils metricsUtils;
	/**
	 * Both query methods clear and refill this map, and it is set back to null once the dispatch
	 * loop ends.
	 */
	private HashMap<Long, Integer> journeyStatuses;

	public ServiceBulkProcess() {
		super("ServiceBulkProcess");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		boolean isWifiTriggered = intent != null 
				&& intent.hasExtra(EXTRA_IS_WIFI_TRIGGERED)
				&& intent.getExtras().getBoolean(EXTRA_IS_WIFI_TRIGGERED);
		startBulkProcessing(isWifiTriggered);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		journeyUploadUtils = new JourneyUploadUtils(this);
		// The metrics helper is bound to whichever user is active when the service is created.
		metricsUtils = new MetricsUtils(this, UserUtils.getActiveUserId(this));
	}

	public void startBulkProcessing(boolean isWifiTriggered)
	{
		long activeUserId = UserUtils.getActiveUserId(this);

		// -1 means no active user: nothing is started and only the cancelled broadcast is sent.
		if (activeUserId == -1) {
			ExternalLogger.e(this, "ServiceBulkProcess", "Aborting - No user data found in startBulkProcessing");
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(BULK_PROCESS_CANCELLED));
		} else {
			// Make sure the data sender service is running
			MessageQueueService.startService(this);
			// Trigger a sync of local config settings to Vulcan
			startService(new Intent(this, ServiceUpdateSettings.class));
			// Ensure the device is registered with Vulcan 
			DeviceUtils.syncToVulcanIfNeeded(this, null);

			// Get all journeys that still need processing
			HashMap<Long, Integer> journeysToProcess = getJourneysToProcess();
			
			// Skipping the begun broadcast when there is no work means listeners may receive
			// complete without a preceding begun.
			if (!journeysToProcess.isEmpty()) {
				ExternalLogger.i(this, "ServiceBulkProcess", "Bulk Processing Started" 
						+ (isWifiTriggered ? ", triggered by WiFi connection" : ""));
				Intent intent = new Intent(BULK_PROCESS_BEGUN);
				LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			}
	
			// HashMap iteration order is unspecified, so journeys are not handled in the ascending
			// id order the query asks for.
			for (Long journeyId : journeysToProcess.keySet())
			{
				// A journey that advances is carried forward within the same call, for example
				// in-progress to incomplete to complete to sending, through
				// markJourneyReadyToValidate and validateAndSendJourney. Statuses other than the
				// five listed are left untouched.
				switch (journeysToProcess.get(journeyId))
				{
					case TableHelperJourneys.JOURNEY_STATUS_IN_PROGRESS: // Not yet validated
						markJourneyReadyToValidate(journeyId);
						break;
						
					case TableHelperJourneys.JOURNEY_STATUS_INCOMPLETE: // Ready to validate
						validateAndSendJourney(DalJourney.getJourney(this, journeyId));
						break;
						
					case TableHelperJourneys.JOURNEY_STATUS_COMPLETE: // Ready to send
						JourneyDataObject journey = DalJourney.getJourney(this, journeyId);
						// Ensure Geocode has been completed - no effect if already done
						GeoCodeUtils.geocodeJourney(this, journey);
						
						// sendJourney runs only when isEligibleForSend returns false, that is when
						// lite mode is on, the journey role is not UNKNOWN, or the ADNA threshold
						// check returns true.
						if (!isEligibleForSend(journey)) {
							try {
								sendJourney(journey);
							}
							catch (Exception e) {
								handleSendFailure(journey,e);
							}
						}
						
						break;

					case TableHelperJourneys.JOURNEY_STATUS_SENDING: // Sending
						journey = DalJourney.getJourney(this, journeyId);
					
						// check when this journey started to send
						Long restartTime = SdkSettingUtil.getLongSetting(this, SdkSetting.UPLOAD_RESTART_TIME);
						
						// getAttemptTime is the timestamp sendJourney stores. With a restart time
						// of 7,200,000 ms, an attempt made 10,800,000 ms ago is resent, while one
						// made 3,600,000 ms ago is only logged.
						if ((System.currentTimeMillis() - journey.getAttemptTime()) > restartTime)
						{
							// Marked as JOURNEY_STATUS_SENDING for more than UPLOAD_RESTART_TIME ms so resend
							ExternalLogger.i(this, "ServiceBulkProcess", "JourneyID " + journeyId + " status: JOURNEY_STATUS_SENDING. Has been uploading now for greater than 7200000ms. Resubmitting journey...");
							try {
								sendJourney(journey);
							}
							catch (Exception e) {
								handleSendFailure(journey, e);
							}								
						} else {
							ExternalLogger.i(this, "ServiceBulkProcess", "JourneyID " + journeyId + " status: JOURNEY_STATUS_SENDING. Upload is already in progress...");
						}
						
						break;
						
					case TableHelperJourneys.JOURNEY_STATUS_SENT_FOR_SCORING: // Needs retrieving from the server
						retrieveJourneyById(journeyId, isWifiTriggered);
						break;					
				}				
			}
			
			// Free up working memory as not needed any more
			journeyStatuses = null;

			// Perform any remaining checks in the background
			new AsyncTaskReportInvalid(this).execute();
			startService(new Intent(this, ServiceIncidentProcessor.class));
			startService(new Intent(this, ServiceEventAlertProcessor.class));
			startService(new Intent(this, ServiceDocumentProcessor.class));
			// Find journeys where user role is different to server setting - force a sync
			HashMap<Long, Integer> userRoleList = getJourneysNeedingRoleSync();
			for (Long jourId : userRoleList.keySet()) {
				new AsyncTaskSetJourneyRole(this, jourId, userRoleList.get(jourId).intValue(), null).execute();
			}

	        Intent intent = new Intent(BULK_PROCESS_COMPLETE);
	        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	        if (SdkSettingUtil.getBooleanSetting(this, SdkSetting.FETCH_AUTO_STATISTICS)) {
	        	ServiceGetJourneyStatistics.fetchStatisticsWithDelay(this);
	        }
		}
	}

	/**
	 * Setting the status to incomplete before validating means that if validation is interrupted,
	 * the next run picks the journey up in the incomplete branch. The journey currently being
	 * recorded is left alone; when nothing is recording, -1 is compared instead.
	 */
	private void markJourneyReadyToValidate(long journeyId)
	{
		long currentJourneyId = ServiceRecordJourney.isRecording() ? ServiceRecordJourney.getCurrentJourneyID() : -1;
		
		if (currentJourneyId == journeyId) {
			ExternalLogger.i(this, "ServiceBulkProcess", "Ignoring journey " + journeyId + " as it is currently being recorded");
			return;
		}
		
		ExternalLogger.i(this, "ServiceBulkProcess", "Marking Journey " + journeyId + " as Ready to Validate");
		JourneyUtils.updateJourneyStatus(this, TableHelperJourneys.JOURNEY_STATUS_INCOMPLETE, journeyId);
		validateAndSendJourney(DalJourney.getJourney(this, journeyId));
	}
	
	/**
	 * Journeys stopped as INCIDENT_WITHOUT_POWERLOSS skip validation, the status change and
	 * geocoding, and go straight to the send check. Any other journey is deleted if either
	 * validator returns a non-null result. Otherwise it is marked complete and geocoded before the
	 * send check.
	 */
	private void validateAndSendJourney(JourneyDataObject journey)
	{
		if (journey.getRecordStopType() != VGDJourneyStopType.INCIDENT_WITHOUT_POWERLOSS.getValue()) {
			ExternalLogger.i(this, "ServiceBulkProcess", "Validating journeyID " + journey.getJourneyId());
			// A non-null result from a validator means the journey failed that check.
			if (JourneyValidationUtils.validateJourney(this, journey, true) != null) {
				ExternalLogger.w(this, "ServiceBulkProcess", String.format("Journey %1$s has been found to be invalid! Deleting journey and pulses...", String.valueOf(journey.getJourneyId())));
				JourneyUtils.deleteJourney(this, journey.getJourneyId());
				ExternalLogger.i(this, "ServiceBulkProcess", "Journey and pulses deleted for PJID " + journey.getJourneyId());
				return;
			} else if (JourneyValidationUtils.validateJourneyGps(this, journey, false) != null) {
				ExternalLogger.w(this, "ServiceBulkProcess", String.format("Journey %s has been found to have poor GPS! Deleting pulses and marking journey as poor GPS...", String.valueOf(journey.getJourneyId())));
				JourneyUtils.deleteJourney(this, journey.getJourneyId());
				ExternalLogger.i(this, "ServiceBulkProcess", "Pulses and Journey deleted for PJID " + journey.getJourneyId());
				return;
			} else if (SettingsUtils.getADNAEnabled(this)) {
				ADNAUtils.journeyCheckForAutoVerified(this, journey);
			}
			
			// Ready to send
			JourneyUtils.updateJourneyStatus(this, TableHelperJourneys.JOURNEY_STATUS_COMPLETE, journey.getJourneyId());
		
			// Because the status is already complete, a failure here or in sending leaves the
			// journey in the ready-to-send branch for the next run.
			GeoCodeUtils.geocodeJourney(this, journey);
			
		}
		if (!isEligibleForSend(journey)) {
			try {
				sendJourney(journey);
			} catch (Exception e) {
				handleSendFailure(journey,e);
			}
		}
	}
	
	/**
	 * Records the journey as invalid with the InternalTripProcessingFail reason, then deletes it.
	 * Each step has its own try, so a failure while logging still lets the delete run, and this
	 * method never throws.
	 */
	private void handleSendFailure(JourneyDataObject journey, Exception e) {
		try {
			ExternalLogger.e(this, "ServiceBulkProcess", "journeySend threw exception:" + e.getMessage());
			// Log the journey as invalid with the internal processing failure reason
			ArrayList<PulseDataObject> pulseList = journey.getPulses();
			PulseDataObject firstPulse =null, lastPulse =null;
			// With no pulses, coordinates are 0, local times are null and the duration is 0. With
			// a single pulse, first and last are the same pulse, so the duration is 0.
			if (pulseList != null && pulseList.size() > 0){
				firstPulse = pulseList.get(0);
				lastPulse = pulseList.get(pulseList.size() - 1);
			} 
			
			double endLat = lastPulse == null ? 0 : lastPulse.getLatitude();
			double endLong = lastPulse == null ? 0 : lastPulse.getLongitude();
			double startLat = firstPulse == null ? 0 : firstPulse.getLatitude();
			double startLong = firstPulse == null ? 0 : firstPulse.getLongitude(); 
			String startTimeLocal = firstPulse == null ? null : firstPulse.getDateCreatedLocal();
			String endTimeLocal = lastPulse== null ? null :lastPulse.getDateCreatedLocal();
			long timeDiff = 0;
			if (firstPulse != null && lastPulse != null){
				// The duration is in the units of the pulse epoch values; for example, 1,000,000
				// and 1,600,000 give 600,000.
				timeDiff = lastPulse.getDateCreatedEpochUTC() - firstPulse.getDateCreatedEpochUTC();
			}
			
			
			JourneyValidationUtils.logInvalidJourney(this, 
					UserUtils.getActiveUserToken(this), 
					endLat, 
					endLong,
					VGDJourneyErrorReason.InternalTripProcessingFail.getValue(), 
					startTimeLocal, 
					endTimeLocal,
					journey.getJourneyId(), 
					startLat, 
					startLong, 
					journey.getJourneyDistance(), 
					timeDiff, 
					-1.0, 
					-1.0);
		} catch (Exception e1) {
			ExternalLogger.e(this, "ServiceBulkProcess", e1.getMessage());
		}
		try {
			JourneyUtils.deleteJourney(this, journey.getJourneyId());
		} catch (Exception e1) {
			ExternalLogger.e(this, "ServiceBulkProcess", e1.getMessage());
		}
	}

	/**
	 * The method returns without changing the status when the app check fails, when no suitable
	 * connection exists, when the token is null or when there are no pulses. Only past these
	 * checks does it mark the journey as sending and stamp the attempt time that the sending
	 * branch later compares.
	 */
	private void sendJourney(JourneyDataObject journey) throws Exception
	{
		if (!Detect.checkApp(this)) {
			return;
		}
		if (!HTTPUtils.isHTTPConnectionPossible(this, SettingsUtils.getJourneyUploadUseWifiOnly(this))) {
			ExternalLogger.i(this, "ServiceBulkProcess", String.format("Cannot send Journey ID %s - no internet connection (or no WiFi)", String.valueOf(journey.getJourneyId())));
			return;
		}	

		// With OAuth2 enabled the token stays empty, so the file name starts with an underscore,
		// for example "_42.tmp". Otherwise the stored token is used, and a null token stops the
		// send.
		String userToken="";
		// for new OAuth2
		if(!UserUtils.isOAuth2Enable(this)){
			userToken = UserUtils.getActiveUserToken(this);
		}
		if (userToken == null) {
			ExternalLogger.e(this, "ServiceBulkProcess", "userToken is null in journeySend");
			return;
		}		
		ExternalLogger.i(this, "ServiceBulkProcess", "Sending Journey ID " + journey.getJourneyId());

		if (null == journey.getPulses() || 0 == journey.getPulses().size()) {			
			ExternalLogger.v(this, "ServiceBulkProcess", "Skipping send trips without pulses. Journey ID " + journey.getJourneyId());
			return;
		}
		
		// Sending
		JourneyUtils.updateJourneyStatus(this, TableHelperJourneys.JOURNEY_STATUS_SENDING, journey.getJourneyId());
		JourneyUtils.updateJourneyAttemptTime(this, journey.getJourneyId());
		
		// For example, token "abc" and journey id 42 give "abc_42.tmp".
		String filename = userToken+"_"+journey.getJourneyId()+".tmp";
		// Assume using version 3 format unless configured otherwise
		String uploadVersion = "3.0";
		
		String csvContent;
		// The version string chosen here goes both into the debug file name and into the upload
		// intent, so it must match the CSV format actually built.
		if (SettingsUtils.getUseV4FileFormat(this)) {
			ExternalLogger.v(this, "ServiceBulkProcess", "Creating V4 CSV file for Journey ID " + journey.getJourneyId());
			TimeZone defaultTZ = TimeZone.getDefault();
			csvContent = journeyUploadUtils.createV4CsvFileContent(journey, metricsUtils.getAllMetricDataForJourney(journey.getJourneyId()), userToken, DeviceUtils.getDeviceID(this), journey.getJourneyId(), defaultTZ);
			uploadVersion = "4.0";
		
		} else {
			ExternalLogger.v(this, "ServiceBulkProcess", "Creating V3 CSV file for Journey ID " + journey.getJourneyId());
			csvContent = createV3CsvContent(journey, userToken);
		}
		
		// Write to file on data card if in debug in development mode
		if ((SystemUtils.isUsingDebugKey(this)) 
				&& (Permissions.check(this))) {
			// The debug copy is the uncompressed CSV, written to data/v3.0.csv or data/v4.0.csv on
			// external storage and overwritten on every send.
			File dir = new File(Environment.getExternalStorageDirectory() + "/data");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(Environment.getExternalStorageDirectory() + "/data/v"+uploadVersion+".csv");
			FileUtils.writeBytesToFile(this, file, csvContent.getBytes());
		}
		
		boolean deleteTmpFile = true;
		ExternalLogger.v(this, "ServiceBulkProcess", "Compressing CSV file for Journey ID " + journey.getJourneyId());
		byte[] compressedData = CompressEncryptUtils.createCompressedByteArray(this, csvContent);

		// Only the key returned by FileData goes into the upload intent, so the compressed bytes
		// stay in memory instead of being carried as an intent extra.
		String key = FileData.getInstance().put(compressedData);

		ExternalLogger.v(this, "ServiceBulkProcess", "Uploading CSV file for Journey ID " + journey.getJourneyId());
		enqueueFileUpload(filename, journey.getJourneyId(), ServiceSendHttpFile.UPLOAD_TYPE_JOURNEY, uploadVersion, key, deleteTmpFile);
	}	

	/**
	 * The upload service is started with single-letter extras that carry the full path under the
	 * app's files directory, the active user's token (empty if null), the file name, the upload
	 * type, the version, the journey id, a fixed true flag, the delete flag and the FileData key.
	 */
	private void enqueueFileUpload(String filename, long journeyId, int uploadType, String uploadVersion, String key, boolean deleteTmpFile) {

		UserDataObject user = UserUtils.getActiveUser(this);

		Intent uploadService = new Intent(getBaseContext(),ServiceSendHttpFile.class);
		
		uploadService.putExtra("a", super.getFilesDir().getAbsolutePath()+"/"+filename);
		uploadService.putExtra("d", (user.getUserToken() == null ? "" : user.getUserToken()));
		uploadService.putExtra("b", filename);
		uploadService.putExtra("c", uploadType);
		uploadService.putExtra("o", uploadVersion);
		uploadService.putExtra("e", journeyId);
		uploadService.putExtra("f", true);
		uploadService.putExtra("g", deleteTmpFile);
		uploadService.putExtra("h", key);

		getBaseContext().startService(uploadService);
	}

	// Builds the version 3.0 CSV upload content
	private String createV3CsvContent(JourneyDataObject journey, String userToken) {
		
		if (userToken == null) {
			ExternalLogger.e(this, "ServiceBulkProcess", "userToken is null in createV3CsvFile");
			return "";
			
		} else {
			String fileHeader;		

			// The runningappkey column is added only when app keys exist, which also controls
			// whether the appKeys line is written below.
			if (null != journey.getAppKeys()) {
				fileHeader = "localdtm,latitude,longitude,speed,heading,haccuracy,altitude,batterylevel,batterycharging,batterychargingtype,batteryhealth,isscreenon,callstate,accessoryconnected";
				fileHeader += ",runningappkey";
			} else {
				fileHeader = "localdtm,latitude,longitude,speed,heading,haccuracy,altitude,batterylevel,batterycharging,batterychargingtype,batteryhealth,isscreenon,callstate,accessoryconnected";
			}

			StringBuffer sb = new StringBuffer();
			sb.append(userToken);
			sb.append("\n");
			sb.append(String.valueOf(journey.getJourneyId()));
			sb.append("\n");
			sb.append(ConversionUtils.EpochToLocalTime(journey.getJourneyId(), TimeZone.getDefault()));
			sb.append("\n");
			sb.append(String.valueOf("recordstarttype,recordstoptype,appversion,phonecallsmade,phonecallsreceived,platform,startpressdtm,stoppressdtm,journeyrole,locationorigin,locationdestination"));
			sb.append("\n");
			sb.append(journey.getRecordStartType() + ",");
			sb.append(journey.getRecordStopType() + ",");
			
			String versionName;
			try {
				versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				ExternalLogger.ex(this, "ServiceBulkProcess", "Unable to get version number from package manager", e);
				// Fall back to the stored version code
				versionName = SettingsUtils.getVersionCode(this);
			}			
			sb.append(versionName + ",");
			sb.append(String.valueOf(journey.getPhoneCallsMade()) + ",");
			sb.append(String.valueOf(journey.getPhoneCallsReceived()) + ",");
			sb.append("android,");

			List<PulseDataObject> pulses = journey.getPulses();
			
			// A zero start time is replaced by the first pulse's time. A zero end time is replaced
			// only when there are at least two pulses, so a one-pulse journey keeps end time 0.
			// These setters change the journey object passed in.
			if(journey.getStartTime()==0){
				if(pulses.size()>0){
					ExternalLogger.d(this, "ServiceBulkProcess", "Force journey start time");
					journey.setStartTime(pulses.get(0).getDateCreatedEpochUTC());	
				}
			}
			sb.append(ConversionUtils.EpochToLocalTime(journey.getStartTime(), TimeZone.getTimeZone(journey.getStartTimeZone())) + ",");
			// A blank end time zone falls back to the start time zone.
			String endTimeZone= "";
			if(!StringUtils.isNullOrWhiteSpace(journey.getEndTimeZone())) {
				endTimeZone = journey.getEndTimeZone();
			}else {
				endTimeZone = journey.getStartTimeZone();
			}
			if(journey.getEndTime()==0){
				if(pulses.size()>1){
					ExternalLogger.d(this, "ServiceBulkProcess", "Force journey end time");
					journey.setEndTime(pulses.get(pulses.size()-1).getDateCreatedEpochUTC());
				}
			}
			sb.append(ConversionUtils.EpochToLocalTime(journey.getEndTime(), TimeZone.getTimeZone(endTimeZone)) + ",");
			sb.append(String.valueOf(journey.getJourneyRole()) + ",");
			sb.append(journey.getStartLocality() + ",");
			sb.append(journey.getEndLocality());
			sb.append("\n");
			if (null != journey.getAppKeys()) {
				sb.append("appKeys:");
				// For example, keys x and y produce appKeys:"x","y".
				for (int i = 0; i < journey.getAppKeys().size(); i++) {
					sb.append("\"" + journey.getAppKeys().get(i) + "\"");
					if (i < journey.getAppKeys().size() - 1){
						sb.append(",");
					}
				}
				sb.append("\n");
			}		
			sb.append(fileHeader);
			sb.append("\n");
			
			PulseDataObject.append(sb, journey, pulses);
			
			return sb.toString();
		}
	}	
	
	private void retrieveJourneyById(long journeyId, boolean isWifiTriggered)
	{
		// Retrieval is handed to ServiceRetrieveJourney along with the WiFi flag.
		ServiceRetrieveJourney.retrieveJourney(this, null, journeyId, isWifiTriggered, true);
	}
	
	/**
	 * Maps journey id to status for the rows the query selects, which belong to the active user
	 * and are not invalidated, and copies the same entries into journeyStatuses. A null or empty
	 * cursor gives an empty map, and the cursor is closed in finally even if reading throws.
	 */
	private HashMap<Long, Integer> getJourneysToProcess()
	{		
		HashMap<Long, Integer> journeysToProcess = new HashMap<Long, Integer>();
		if (journeyStatuses == null) {
			journeyStatuses = new HashMap<Long, Integer>();
		} else {
			journeyStatuses.clear();
		}
		// The selection is concatenated only from the numeric user id and a status constant; the
		// extra conditions in it are applied as they stand.
		Cursor cursor = this.getContentResolver().query(ProviderJourneys.getJourneyBase(this), new String[] { "a", "j" },
				"q = 0  and s = " + UserUtils.getActiveUserId(this)
				+ " and j != " + TableHelperJourneys.JOURNEY_STATUS_INVALIDATED,
				null, "a ASC");

		try {
			if (cursor!=null && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					long journeyId = cursor.getLong(cursor.getColumnIndex("a"));
					int status = cursor.getInt(cursor.getColumnIndex("j"));
					journeysToProcess.put(journeyId, status);
					journeyStatuses.put(journeyId, status);
					cursor.moveToNext();
				}
			}
		} finally {
			if (cursor != null) cursor.close();
		}

		return journeysToProcess;
	}
	
	/**
	 * Follows the same pattern as getJourneysToProcess but maps journey id to role value under an
	 * added filter, so journeyStatuses holds roles rather than statuses after this call.
	 */
	private HashMap<Long, Integer> getJourneysNeedingRoleSync() {
		HashMap<Long, Integer> journeysWithRole = new HashMap<Long, Integer>();
		if (journeyStatuses == null) {
			journeyStatuses = new HashMap<Long, Integer>();
		} else {
			journeyStatuses.clear();
		}
		Cursor cursor = this.getContentResolver().query(
				ProviderJourneys.getJourneyBase(this), 
				new String[] { "a", "z" },
				"q = 0  and s = " + UserUtils.getActiveUserId(this)
				+ " and aa = 0 and j != " + TableHelperJourneys.JOURNEY_STATUS_INVALIDATED,
				null, 
				"a ASC");

		try {
			if (cursor!=null && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					long journeyId = cursor.getLong(cursor.getColumnIndex("a"));
					int role = cursor.getInt(cursor.getColumnIndex("z"));
					journeysWithRole.put(journeyId, role);
					journeyStatuses.put(journeyId, role);
					cursor.moveToNext();
				}
			}
		} finally {
			if (cursor != null) cursor.close();
		}

		if (journeysWithRole.size() > 0) {
			ExternalLogger.v(this, "ServiceBulkProcess", "Found "+journeysWithRole.size()+" journeys requiring user role sync");
		}
		return journeysWithRole;
	}
	
	/**
	 * This returns true only when lite mode is off, the role is UNKNOWN and the ADNA threshold
	 * check returns false.
	 */
	private boolean isEligibleForSend(JourneyDataObject journey) 
	{
		return !SdkSettingUtil.getBooleanSetting(this, SdkSetting.IS_VANGUARD_LITE)
				&& journey.getJourneyRole() == JourneyUtils.eUserRole.UNKNOWN.getValue()
				&& !ADNAUtils.HasJourneyExceededADNAThreshold(this, journey.getJourneyId());
	}
}
