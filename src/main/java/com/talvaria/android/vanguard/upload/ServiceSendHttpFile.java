/*
 * Uploads one zip payload as a multipart POST to the service's /upload endpoint, then updates the
 * local record that the payload came from. The payload is either a file on disk or an entry held
 * in the FileData singleton under a key. doServiceWork reads and checks the intent extras and
 * checks connectivity, using the wifi-only setting for some types. It then hashes the payload with
 * MD5 for the query string, sends it through MultipartUtility and parses the JSON reply. Depending
 * on success, it moves the journey, document, incident or event alert record to a new status. The
 * outcome goes into a Bundle under the TAG_RESULT_* keys, which is sent to the ResultReceiver with
 * SERVICE_CODE when a receiver is given.
 */
package com.talvaria.android.vanguard.upload;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.google.gson.Gson;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.talvaria.android.vanguard.Utils.HTTPUtils;
import com.talvaria.android.vanguard.Utils.HttpStatusChecker;
import com.talvaria.android.vanguard.base.AsyncAuthenticatedServiceBase;
import com.talvaria.android.vanguard.documents.DocumentUtils;
import com.talvaria.android.vanguard.eventalerts.EventAlertUtils;
import com.talvaria.android.vanguard.incident.IncidentUtils;
import com.talvaria.android.vanguard.journeys.JourneyUtils;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.sqlite.TableHelperJourneys;
import com.talvaria.android.vanguard.webservicepojo.GenericResponse;
import com.talvaria.android.vanguard.webservicepojo.GetJourneysResponse;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.FileUtils;
import com.talvaria.android.wunelliutilities.HTTPLogger;
import com.talvaria.android.wunelliutilities.StringUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Service used to send file over https connection to the base data submission
 * util
 */
public class ServiceSendHttpFile extends AsyncAuthenticatedServiceBase {
    /**
     * Request code passed to ResultReceiver.send so that listeners can tell this service's result
     * Bundle apart from others.
     */
    public static final int SERVICE_CODE = 34597;

    // input parameters
    public static final String TAG_FILE_ABS_PATH = "a";
    public static final String TAG_FILENAME = "b";
    public static final String TAG_UPLOAD_TYPE = "c";
    public static final String TAG_USER_TOKEN = "d";
    public static final String TAG_UPLOAD_ID = "e";
    /**
     * Read only when the key is present; otherwise deleteOnSuccess stays false and the payload is
     * kept after a successful upload.
     */
    public static final String TAG_DELETE_AFTER_SUCCESS = "f";
    /**
     * When true, the request carries the X-File-Format header with the value DECRYPTED.
     */
    public static final String TAG_NOT_ENCRYPTED = "g";
    /**
     * A non-blank key here makes the payload come from FileData instead of the file path, and the
     * token and path extras are then not required.
     */
    public static final String TAG_FILE_DATA_KEY = "h";
    /**
     * Optional; when present it is sent as the X-File-Format-Version header.
     */
    public static final String TAG_FILE_VERSION = "o";

    // output parameters
    public static final String TAG_RESULT_CODE = "k";
    public static final String TAG_RESULT_MESSAGE = "l";
    public static final String TAG_RESULT_TYPE = "m";
    public static final String TAG_RESULT_ID = "n";

    /**
     * Upload type values for TAG_UPLOAD_TYPE. The number is sent as the ft query parameter and
     * picks the record update after sending; generic (0) and logs (5) have no case in that switch.
     */
    public static final int UPLOAD_TYPE_GENERIC = 0;
    public static final int UPLOAD_TYPE_JOURNEY = 1;
    public static final int UPLOAD_TYPE_DOCUMENT = 2;
    public static final int UPLOAD_TYPE_INCIDENT = 3;
    public static final int UPLOAD_TYPE_EVENTALERT = 4;
    public static final int UPLOAD_TYPE_LOGS = 5;

    private static final String LOG_TAG = ServiceSendHttpFile.class.getSimpleName();

    public ServiceSendHttpFile() {
        super(LOG_TAG);
    }

    @Override
    protected boolean doServiceWork(ResultReceiver receiver, Intent intent) {
        // vars used to store the intent params
        String fileAbsPath = null;
        String uploadFileName = null;
        // Missing extras leave this at 0, which is UPLOAD_TYPE_GENERIC, so an untyped request
        // updates no local record.
        int uploadType = 0;
        String uploadFileVersion = null;
        String activeUserToken = null;
        long uploadId = 0;
        boolean deleteOnSuccess = false;
        boolean isNotEncrypted = false;
        String fileDataKey = null;

        boolean result = false;
        Exception ex = null;
        Bundle resultData = new Bundle();
        // Shared singleton; for key-based uploads the same instance supplies the MD5, the bytes to
        // send and the later deletion.
        FileData fileData = FileData.getInstance();

        ExternalLogger.i(this, LOG_TAG, "Begin ServiceSendHttpFile");

        if (intent.getExtras() != null) {
            fileAbsPath = intent.getExtras().getString(TAG_FILE_ABS_PATH);
            uploadFileName = intent.getExtras().getString(TAG_FILENAME);
            uploadType = intent.getExtras().getInt(TAG_UPLOAD_TYPE);
            uploadFileVersion = intent.getExtras().getString(TAG_FILE_VERSION);
            activeUserToken = intent.getExtras().getString(TAG_USER_TOKEN);
            uploadId = intent.getExtras().getLong(TAG_UPLOAD_ID);
            if (intent.getExtras().containsKey(TAG_DELETE_AFTER_SUCCESS)) {
                deleteOnSuccess = intent.getExtras().getBoolean(TAG_DELETE_AFTER_SUCCESS);
            }
            isNotEncrypted = intent.getExtras().getBoolean(TAG_NOT_ENCRYPTED);
            fileDataKey = intent.getExtras().getString(TAG_FILE_DATA_KEY);
        }
        // A key-based upload needs only the file name, which is used as the multipart part name on
        // the wire.
        boolean isFileDataUpload = !StringUtils.isNullOrWhiteSpace(fileDataKey);

        // Return the ID to be used with broadcast Receivers
        resultData.putLong(TAG_RESULT_ID, uploadId);
        resultData.putInt(TAG_RESULT_TYPE, uploadType);
        resultData.putString(TAG_SERVICE_NAME, LOG_TAG);

        // The file name must always be set. Without a FileData key, the token and fileAbsPath
        // must also be set. The receiver is not notified on this early return.
        if (StringUtils.isNullOrWhiteSpace(uploadFileName)
                || (!isFileDataUpload && (StringUtils.isNullOrWhiteSpace(activeUserToken) || StringUtils.isNullOrWhiteSpace(fileAbsPath)))) {
            ExternalLogger.e(this, LOG_TAG, "Invalid input params");
            resultData.putInt(TAG_RESULT_CODE, -1);
            resultData.putString(TAG_RESULT_MESSAGE, "Invalid input params");
            return false;
        }

        try {
            File uploadFile = null;

            // Journey, logs, document and incident uploads honour the wifi-only setting; generic
            // and event alert uploads accept any connection.
            boolean journeyOverWifi = (uploadType == UPLOAD_TYPE_JOURNEY || uploadType == UPLOAD_TYPE_LOGS
                    || uploadType == UPLOAD_TYPE_DOCUMENT
                    || uploadType == UPLOAD_TYPE_INCIDENT) ? SettingsUtils.getJourneyUploadUseWifiOnly(this)
                    : false;

            // Do not attempt upload if we don't have an internet connection.
            if (!HTTPUtils.isHTTPConnectionPossible(this, journeyOverWifi)) {
                // No result is sent to the receiver on this path and no record status is changed.
                return false;
            }

            String md5 = "";
            // The MD5 is computed over the same source that is sent below, either the file or the
            // FileData entry.
            if (StringUtils.isNullOrWhiteSpace(fileDataKey)) {
                uploadFile = new File(fileAbsPath);
                md5 = FileUtils.calculateMD5(uploadFile);
            } else {
                md5 = fileData.calculateMD5(fileDataKey);
            }

            // Build the upload URL
            URL url;

            String videoUploadUrl = SettingsUtils.getServiceBaseUrl(this) + "/upload";
            // Example: uploadType 1 and file name "trip 7.zip" give
            // ?ft=1&fn=trip+7.zip&md5=<digest>. URLEncoder turns the space into +, while the md5
            // value is appended as is.
            String queryPart = String.format("?ft=%s&fn=%s&md5=%s", String.valueOf(uploadType), URLEncoder.encode(uploadFileName, "UTF-8"), md5);
            url = new URL(videoUploadUrl + queryPart);

            // make a request
            String uploadResultJson = null;
            try {
                HTTPLogger logger = SettingsUtils.getHttpLogger(this);
                Map<String, String> headers = new HashMap<String, String>();
                if (uploadFileVersion != null) {
                    headers.put("X-File-Format-Version", uploadFileVersion);
                }
                if (isNotEncrypted) {
                    headers.put("X-File-Format", "DECRYPTED");
                }
                // authenticator is the field inherited from AsyncAuthenticatedServiceBase; the
                // headers map holds only the optional format headers built above.
                MultipartUtility request = new MultipartUtility(url, authenticator,
                        logger, headers, getApplicationContext());
                if (StringUtils.isNullOrWhiteSpace(fileDataKey)) {
                    request.addFilePart("file", "application/zip", uploadFile);
                } else {
                    request.addFilePart("file", "application/zip", uploadFileName, fileData.get(fileDataKey));
                }
                // An IOException from building or sending the request is caught below and marks
                // the upload failed, leaving uploadResultJson null.
                uploadResultJson = request.finish(logger, HttpURLConnection.HTTP_OK);
                result = true;
            } catch (IOException ex1) {
                ExternalLogger.d(this, LOG_TAG, ex1.getMessage());
                result = false;
            }

            // check the service result
            String uploadResultMessage = null;
            if (!result) {
                // Only the IOException path reaches here, so the message logged for a failed
                // upload is null.
                uploadResultMessage = uploadResultJson;
            } else {
                // The reply is parsed as GetJourneysResponse but only its result code is read. A
                // code of 1 counts as success, and any other code is treated as a failure even
                // after HTTP 200.
                GenericResponse uploadResultObject = (new Gson()).fromJson(uploadResultJson, GetJourneysResponse.class);

                result = uploadResultObject.getResultcode() == 1;
                // Deactivate the user if the service result code asks for it
                HttpStatusChecker statusChecker = new HttpStatusChecker(this);
                // A deactivation code logs the user out and returns false before any record update
                // or receiver callback.
                if (statusChecker.shouldDeactivateUser(uploadResultObject.getResultcode())) {
                    statusChecker.logoutUser(uploadResultObject.getResultcode());
                    ExternalLogger.w(this, LOG_TAG, "User deactivation triggered. Abort.");
                    return false;
                }
            }

            // Each known type updates its own record by uploadId; on failure the record goes back
            // to the earlier status named in the log line.
            switch (uploadType) {
                case UPLOAD_TYPE_JOURNEY:
                    if (result) {
                        // With the lite setting on, a sent journey is deleted outright instead of
                        // being kept with status SENT_FOR_SCORING.
                        if (SdkSettingUtil.getBooleanSetting(this, SdkSetting.IS_VANGUARD_LITE)) {
                            // Delete the sent journey
                            JourneyUtils.deleteJourney(this, uploadId);
                            ExternalLogger.d(this, LOG_TAG, "Journey ID " + uploadId + " sent, journey deleted");
                        } else {
                            // Mark the journey as sent
                            JourneyUtils.updateJourneyStatus(this, TableHelperJourneys.JOURNEY_STATUS_SENT_FOR_SCORING, uploadId);
                            JourneyUtils.updateJourneyAttemptTime(this, 0);
                            ExternalLogger.d(this, LOG_TAG, "Journey ID " + uploadId + " marked as sent");
                        }
                    } else {
                        // Mark the journey back to ready to send
                        JourneyUtils.updateJourneyStatus(this, TableHelperJourneys.JOURNEY_STATUS_COMPLETE, uploadId);
                        JourneyUtils.updateJourneyAttemptTime(this, 0);
                        ExternalLogger.w(this, LOG_TAG, String.format("Journey ID %s failed to send, changed back to status JOURNEY_STATUS_COMPLETE. Response Code: %s, Message: %s, URL: %s",
                                String.valueOf(uploadId), "Status Code", uploadResultMessage, url));
                    }
                    break;
                case UPLOAD_TYPE_DOCUMENT:
                    if (result) {
                        // The document helpers take an int, so uploadId is cast down here.
                        DocumentUtils.updateDocumentStatus(this, (int) uploadId, DocumentUtils.DOC_STATUS_UPLOADED);
                        // Document payloads are removed right after a successful upload whether or
                        // not deleteOnSuccess was set.
                        if (StringUtils.isNullOrWhiteSpace(fileDataKey)) {
                            uploadFile.delete();
                        } else {
                            fileData.delete(fileDataKey);
                        }
                        ExternalLogger.d(this, LOG_TAG, "Document ID " + uploadId + " marked as sent");
                    } else {
                        // Mark the document back to ready to send
                        DocumentUtils.updateDocumentStatus(this, (int) uploadId, DocumentUtils.DOC_STATUS_READY_TO_UPLOAD);
                        DocumentUtils.updateDocumentAttemptTime(this, (int) uploadId, 0);
                        ExternalLogger.w(this, LOG_TAG, String.format("Document ID %s failed to send, changed back to status DOC_STATUS_READY_TO_UPLOAD. Response Code: %s, Message: %s, URL: %s",
                                String.valueOf(uploadId), "Status Code", uploadResultMessage, url));
                    }
                    break;
                case UPLOAD_TYPE_INCIDENT:
                    if (result) {
                        IncidentUtils.updateIncidentStatus(this, uploadId, IncidentUtils.INCIDENT_SENT);
                        // The incident's folder is removed only once the upload succeeded; on
                        // failure it stays for another attempt.
                        IncidentUtils.deleteIncidentFolder(this, uploadId);
                        ExternalLogger.d(this, LOG_TAG, "Incident ID " + uploadId + " marked as sent");
                    } else {
                        // Mark the incident back to processed
                        IncidentUtils.updateIncidentStatus(this, uploadId, IncidentUtils.INCIDENT_PROCESSED);
                        IncidentUtils.updateIncidentAttemptTime(this, uploadId, 0);
                        ExternalLogger.w(this, LOG_TAG, String.format("Incident ID %s failed to send, changed back to status INCIDENT_PROCESSED. Response Code: %s, Message: %s, URL: %s",
                                String.valueOf(uploadId), "Status Code", uploadResultMessage, url));
                    }
                    break;
                case UPLOAD_TYPE_EVENTALERT:
                    if (result) {
                        EventAlertUtils.deleteEventAlert(this, uploadId);
                        ExternalLogger.d(this, LOG_TAG, "Event Alert ID " + uploadId + " sent and deleted");
                    } else {
                        // Mark the event alert back to processed
                        EventAlertUtils.updateEventAlertStatus(this, uploadId, EventAlertUtils.EVENTALERT_PROCESSED);
                        // On failure the event alert's status is reset and its folder is still
                        // deleted.
                        EventAlertUtils.deleteEventAlertFolder(this, uploadId);
                        ExternalLogger.w(this, LOG_TAG, String.format("Event Alert ID %s failed to send, changed back to status EVENTALERT_PROCESSED. Response Code: %s, Message: %s, URL: %s",
                                String.valueOf(uploadId), "Status Code", uploadResultMessage, url));
                    }
                    break;
            }

            // In the result Bundle, code 0 means success and -1 means failure.
            if (result) {
                resultData.putInt(TAG_RESULT_CODE, 0);
                resultData.putString(TAG_RESULT_MESSAGE, "success");

                if (deleteOnSuccess) {
                    if (!StringUtils.isNullOrWhiteSpace(fileDataKey)) {
                        fileData.delete(fileDataKey);
                    } else {
                        // A failed delete is only logged; the result stays successful.
                        File uploadFileDeleteId = new File(fileAbsPath);
                        if (!uploadFileDeleteId.delete()) {
                            ExternalLogger.w(this, LOG_TAG, "ServiceSendHttpFile Success - file failed to delete!");
                        } else {
                            ExternalLogger.i(this, LOG_TAG, "ServiceSendHttpFile Success - file deleted!");
                        }
                    }
                } else {
                    ExternalLogger.i(this, LOG_TAG, "ServiceSendHttpFile Success");
                }
            } else {
                resultData.putInt(TAG_RESULT_CODE, -1);
                resultData.putString(TAG_RESULT_MESSAGE, "fail");
                ExternalLogger.i(this, LOG_TAG, "ServiceSendHttpFile failure");
            }

            // The receiver is optional; with null, the caller sees only the boolean return value.
            if (receiver != null) {
                receiver.send(SERVICE_CODE, resultData);
            }
        } catch (Exception ex1) {
            // Other exceptions, for example from building the URL or parsing JSON, are logged and
            // recorded in resultData. That Bundle is not sent, and the returned result keeps
            // whatever value it had when the exception was thrown.
            ex = ex1;
            ExternalLogger.ex(this, LOG_TAG, "HTTP Upload Error", ex);
            resultData.putInt(TAG_RESULT_CODE, -1);
            resultData.putString(TAG_RESULT_MESSAGE, ex.getMessage());
        }

        return result;
    }
}
