/*
 * Uploads the app's log files. It lists the log files and zips them, together with external logs
 * matched by a file spec from the settings, into a timestamped archive in the log folder. It then
 * posts a multipart request to "/device/log" under the service base URL, sending a JSON log
 * description and the zip, with the authenticator from AsyncAuthenticatedServiceBase. The outcome
 * goes to the caller's receiver under SERVICE_CODE, and every run ends with a local broadcast.
 */
package com.talvaria.android.vanguard.logging;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.talvaria.android.vanguard.Utils.HTTPUtils;
import com.talvaria.android.vanguard.base.AsyncAuthenticatedServiceBase;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.upload.MultipartUtility;
import com.talvaria.android.vanguard.webservicepojo.LogSendRequest;
import com.talvaria.android.wunelliutilities.CompressEncryptUtils;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.HTTPLogger;
import com.talvaria.android.wunelliutilities.StringUtils;
import com.talvaria.android.wunelliutilities.TalvariaResultReceiver;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Service for sending log files to the server and deleting zipped files afterwards.
 * 
 * A ResultReceiver may be provided to receive messages on success
 * and failure.
 * 
 */
public class ServiceSendLogs extends
		AsyncAuthenticatedServiceBase {

	/**
	 * Action of the local broadcast sent at the end of every doServiceWork run, whatever the
	 * outcome.
	 */
	public static final String BROADCAST_PROCESSING_COMPLETE = "sendlogs_complete";
	/**
	 * LogSenderActivity puts the typed comment under this extra key.
	 */
	public static final String SERVICE_USER_COMMENTS = "user_comments";
	/**
	 * Every result this service sends uses this code, so receivers can filter out results from
	 * other sources.
	 */
	public static final int SERVICE_CODE = 703676;


	public ServiceSendLogs() {

		super("ServiceSendLogs");
	}

	/**
	 * Returns false when there are no log files or an IOException occurs, and true otherwise, even
	 * when -55 is reported. Codes sent with SERVICE_CODE are 1 for an upload, -55 for no
	 * connection or a blank request, and -1 for an IOException or no log files.
	 */
	protected boolean doServiceWork(ResultReceiver resultReceiver, Intent intent) {

		ExternalLogger.i(this, "Sending Logs...");

		boolean success = true;
		ArrayList<File> filesList = ExternalLogger.listLogFiles(this);

		if (filesList != null && filesList.size() > 0) {



			// The millisecond timestamp gives each run its own name, such as
			// "vanguard_<millis>.zip" inside the log folder.
			File zipOutputFile = new File(ExternalLogger.getLogFolder(this) + "/vanguard_" + System.currentTimeMillis() + ".zip");
			CompressEncryptUtils.archiveFilesAndDirectories(this, filesList, ExternalLogger.getExternalLogs(this, SdkSettingUtil.getStringSetting(this, SdkSetting.EXTERNAL_LOG_FILE_SPEC)), zipOutputFile, null, true);


			try {
				URL url = new URL(SettingsUtils.getServiceBaseUrl(this) + "/device/log");

				String userComments;
				// An intent without extras is handled the same as a missing comment.
				if(intent.getExtras() == null){
					userComments = null;
				} else {
					userComments = intent.getExtras().getString(SERVICE_USER_COMMENTS);
				}


				// A null or blank comment becomes a fixed placeholder, so the request always
				// carries comment text.
				if(StringUtils.isNullOrWhiteSpace(userComments)){
					userComments = "No user comments passed to service";
				}


				String request = new Gson().toJson(new LogSendRequest(this, userComments));
				if (!StringUtils.isNullOrWhiteSpace(request)) {

					// With no connection the upload is skipped and -55 is sent, but success stays
					// true.
					if (HTTPUtils.isHTTPConnectionPossible(this, false)) {

						HTTPLogger htmlLog = SettingsUtils.getHttpLogger(this);
						MultipartUtility multipart = new MultipartUtility(url, super.authenticator, htmlLog, null, getApplicationContext());
						multipart.addFormField("logDetails", request);
						multipart.addFilePart("logFile", "application/zip", zipOutputFile);
						// 204 is passed to finish as the expected status; any IOException from the
						// upload goes to the catch below.
						multipart.finish(htmlLog, 204);


						if (resultReceiver != null) {
							Bundle result = new Bundle();
							result.putInt(TalvariaResultReceiver.RESULT_TYPE_KEY, 1);
							resultReceiver.send(SERVICE_CODE, result);
						}

					} else {
						if (resultReceiver != null) {
							Bundle result = new Bundle();
							result.putInt(TalvariaResultReceiver.RESULT_TYPE_KEY, -55);
							resultReceiver.send(SERVICE_CODE, result);
						}

					}
				} else {
					if (resultReceiver != null) {
						Bundle result = new Bundle();
						result.putInt(TalvariaResultReceiver.RESULT_TYPE_KEY, -55);
						resultReceiver.send(SERVICE_CODE, result);
					}
				}

				// Reached after an upload, on no connection and on a blank request; the catch
				// deletes the archive on its own path.
				ExternalLogger.deleteZipLog(zipOutputFile.getPath());

			} catch (IOException e)
            {
                e.printStackTrace();
                ExternalLogger.deleteZipLog(zipOutputFile.getPath());

                if (resultReceiver != null) {
                    Bundle result = new Bundle();
                    result.putInt(TalvariaResultReceiver.RESULT_TYPE_KEY, -1);
                    resultReceiver.send(SERVICE_CODE, result);
                }

                // Only an IOException or having no log files makes the method return false.
                success = false;


            }




		}
		else
		{
		    // Reported like a failed upload, so a waiting caller hears of it.
		    success = false;
		    if (resultReceiver != null) {
		        Bundle result = new Bundle();
		        result.putInt(TalvariaResultReceiver.RESULT_TYPE_KEY, -1);
		        resultReceiver.send(SERVICE_CODE, result);
		    }
            ExternalLogger.i(this, ServiceSendLogs.class.getSimpleName(),"Log upload aborted as there are no logs to upload!");
		}

		// The overnight chain (ServicePerformProcessing) goes on with the journey sync after this.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(BROADCAST_PROCESSING_COMPLETE));

		return success;
	}
 
}
