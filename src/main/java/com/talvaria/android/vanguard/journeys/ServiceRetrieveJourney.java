/*
 * Fetches one locally stored journey's scored result from the server and writes it back into the
 * local content providers. retrieveJourney starts the service with the journey ID and flags as
 * intent extras. doServiceWork then reads the journey's retrieval date, retrieval count and user
 * ID, and stops early if the journey belongs to another user or was fetched too recently outside a
 * push. Otherwise it posts a JSON request and branches on the returned journey status: it saves
 * through saveJourney, deletes through deleteJourneyData, or records the attempt so the next retry
 * waits longer. saveJourney can end by showing a journey-ready notification.
 */
package com.talvaria.android.vanguard.journeys;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDJourneyErrorReason;
import com.talvaria.android.vanguard.R;
import com.talvaria.android.vanguard.Utils.HTTPUtils;
import com.talvaria.android.vanguard.Utils.HttpStatusChecker;
import com.talvaria.android.vanguard.badges.AsyncTaskGetAllBadges;
import com.talvaria.android.vanguard.base.AsyncAuthenticatedServiceBase;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.sqlite.ContentProviderVanguard;
import com.talvaria.android.vanguard.sqlite.ProviderFeedback;
import com.talvaria.android.vanguard.sqlite.ProviderJourneys;
import com.talvaria.android.vanguard.sqlite.ProviderPulses;
import com.talvaria.android.vanguard.sqlite.ProviderSubScores;
import com.talvaria.android.vanguard.sqlite.TableHelperJourneys;
import com.talvaria.android.vanguard.users.ServiceSyncUser;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.vanguard.webservicepojo.Event;
import com.talvaria.android.vanguard.webservicepojo.GetJourneysRequest;
import com.talvaria.android.vanguard.webservicepojo.GetJourneysResponse;
import com.talvaria.android.vanguard.webservicepojo.Journey;
import com.talvaria.android.vanguard.webservicepojo.SubScoreKeyValuePair;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.HTTPLogger;
import com.talvaria.android.wunelliutilities.HTTPRequestResult;
import com.talvaria.android.wunelliutilities.StringUtils;
import com.talvaria.android.wunelliutilities.TalvariaResultReceiver;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ServiceRetrieveJourney extends AsyncAuthenticatedServiceBase {

    private static final String LOG_TAG = ServiceRetrieveJourney.class.getSimpleName();

    /**
     * Passed with every sendServiceFeedback call in this class, so a receiver can tell this
     * service's feedback apart from feedback sent by other services.
     */
    public static final int SERVICE_CODE = 0x5000;
    public static final String TAG_JSON_RESULT_CODE = "res";

    public static final String TAG_JOURNEY_ID = "journey_id";
    public static final String TAG_REFRESH_BADGES_COUNT = "tag_refresh_badges_count";
    public static final String TAG_JOURNEY_READY_NOTIFICATION_JID = "journey_ready_notification_jid";
    public static final String JOURNEY_RECEIVED_BROADCAST = "journeys_received_broadcast";
    public static final String JOURNEY_RECEIVED_KEY = "journeys_received_key";
    public static final String JOURNEY_RETRIEVED_BROADCAST = "journey_retrieved_broadcast";

    public static final String TAG_FROM_PUSH = "from_push";
    public static final String TAG_GET_PULSES= "get_pulses";

    /**
     * Shared by every server date parse in saveJourney. The trailing z consumes the zone suffix,
     * so the parsed millisecond value is an absolute instant. The zone text is also cut from the
     * raw string separately.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSz", Locale.getDefault());

    public ServiceRetrieveJourney() {
        super(LOG_TAG);
    }

    /**
     * Only packs the arguments into extras and starts the service. All the real work, including
     * the retry gap check, happens later in doServiceWork on the service side.
     */
    public static void retrieveJourney(Context ctx, TalvariaResultReceiver receiver, long journeyId, boolean isFromPush, boolean getPulses) {
        ExternalLogger.d(ctx, LOG_TAG, "Retrieve Journey ID " + journeyId);

        // A null context or a journey ID of zero or less returns silently, and no service is
        // started.
        if (ctx == null || journeyId <= 0) return;

        Intent intent = new Intent(ctx, ServiceRetrieveJourney.class);
        intent.putExtra(TAG_SERVICE_RECEIVER, receiver);
        intent.putExtra(TAG_JOURNEY_ID, journeyId);
        intent.putExtra(TAG_FROM_PUSH, isFromPush);
        intent.putExtra(TAG_GET_PULSES, getPulses);

        ctx.startService(intent);
    }

    @Override
    protected boolean doServiceWork(ResultReceiver receiver, Intent intent) {
        boolean retrievalDue = false;
        // Missing extras read as defaults: false for both flags and 0 for the journey ID.
        boolean isFromPush = intent.getExtras().getBoolean(TAG_FROM_PUSH);
        boolean isPulsesRequired = intent.getExtras().getBoolean(TAG_GET_PULSES);

        long journeyId =  intent.getExtras().getLong(TAG_JOURNEY_ID);

        Cursor cursor = null;

        // retrieval date, retrieval count, user ID
        String[] projection = {
                "l",
                "m",
                "s"
        };

        // Reads three columns of the journey row addressed by the ID appended to the provider's
        // get-by-ID URI. Column l goes into retrieveDate, m into count and s into userId.
        cursor = getContentResolver().query(
                Uri.parse(ProviderJourneys.getJourneyGetById(ServiceRetrieveJourney.this) + "/" + journeyId),
                projection,
                null,
                null,
                null
        );


        // If the row is missing, retrieveDate stays -1, count stays 0 and userId stays -1. With
        // retrieveDate at -1, the count-zero gap check below always passes.
        long retrieveDate = -1, currentTime = System.currentTimeMillis();
        int count = 0, userId = -1;
        try {
            if(cursor.moveToFirst()) {
                retrieveDate = cursor.getLong(cursor.getColumnIndex("l"));
                count = cursor.getInt(cursor.getColumnIndex("m"));
                userId = cursor.getInt(cursor.getColumnIndex("s"));
            }
        }
        finally {
            cursor.close();
        }

        // Check  user ID is valid
        int activeUserId = UserUtils.getActiveUserId(this);
        // A journey can only be retrieved for the active user. On a mismatch, feedback is still
        // sent to the receiver and true is returned without any network call. When no user is
        // logged in the active ID is -1, and the abort reason reflects that.
        if (userId != activeUserId) {
            Bundle b = new Bundle();
            b.putString(TAG_SERVICE_NAME, LOG_TAG);
            b.putLong(TAG_JOURNEY_ID, journeyId);
            sendServiceFeedback(receiver, SERVICE_CODE, b);

            String abortReason;
            if (activeUserId == -1) {
                abortReason = "No user logged in";
            }
            else {
                abortReason = "Journey not recorded by active user ID";
            }
            ExternalLogger.d(this, LOG_TAG, "Aborting retrieval for JourneyID " + journeyId + " - " + abortReason);
            return true;
        }

        // We use 60,000 ms (1 min) as a time step
        // A journey never retrieved before needs a gap of 2 minutes; after that the gap grows
        // with the retrieval count, up to at most an hour
        if(count == 0 && currentTime - retrieveDate > (1000 * 60 * 2))
            retrievalDue = true; //never retrieved before, go for it
        // Worked gaps: count 0 needs more than 120000 ms since the last retrieval. Count 3 gives
        // 1000*60*3*2 = 360000 ms, which is 6 minutes. Count 30 gives 3600000 ms, exactly the cap.
        // Count 40 would give 4800000 ms and is cut down to 3600000 ms.
        if(count > 0) {
            // Increase the gap between gets as the count increases
            long minGap = 1000L * 60 * count * 2;
            // Cap the gap at 1 hr
            minGap = minGap >= (1000 * 60 * 60) ? (1000 * 60 * 60) : minGap;

            // The comparison is strict, so a gap exactly equal to minGap is not yet due.
            if(currentTime - retrieveDate > minGap)
                retrievalDue = true;
        }

        // A push-triggered call skips the gap check entirely. A non-push call that is not due
        // sends feedback and returns true without contacting the server.
        if (isFromPush == false && retrievalDue == false) {
            Bundle b = new Bundle();
            b.putString(TAG_SERVICE_NAME, LOG_TAG);
            b.putLong(TAG_JOURNEY_ID, journeyId);
            sendServiceFeedback(receiver, SERVICE_CODE, b);

            ExternalLogger.d(this, LOG_TAG, "Aborting retrieval for JourneyID " + journeyId + " as last retrieval was too recent and this is not from a push");
            return true;
        }

        boolean success = false;


        GetJourneysRequest request =  new GetJourneysRequest();

        // The user token only goes in the request body when OAuth2 is disabled. Otherwise
        // authentication is left to the authenticator passed with the HTTP request.
        if(!UserUtils.isOAuth2Enable(this))
            request.setUsertoken(UserUtils.getActiveUserToken(this));

        List<Long> journeyIds = new ArrayList<>();
        journeyIds.add(journeyId);
        request.setJourneysRequestType(GetJourneysRequest.JOURNEYS_REQUEST_TYPE_RETRIEVE);
        request.setRequestedPhoneJourneyIds(journeyIds);
        request.setReturnPulses(isPulsesRequired);
        // The request asks for exactly one journey, by its phone-side ID. Pulses are included only
        // when the caller asked for them.
        request.setSubScoreTypes(JourneyUtils.getRequiredSubScoreTypes(this));

        Gson gson = new Gson();

        String jReq = gson.toJson(request);

        if (StringUtils.isNullOrWhiteSpace(jReq)) return false;


        // No request is attempted when no connection is usable. The wifi-only upload setting is
        // passed in, so with that setting on, a connection the helper does not accept as wifi
        // stops the call here.
        if (HTTPUtils.isHTTPConnectionPossible(this, SettingsUtils.getJourneyUploadUseWifiOnly(this)) == false)
            return false;

        // Posts the JSON to the base URL plus /journey/get, using the authenticator inherited from
        // the base service.
        HTTPRequestResult httpResult = HTTPUtils.processJSONRequest(
                this,
                SettingsUtils.getServiceBaseUrl(this) + "/journey/get",
                false,
                false,
                authenticator,
                jReq,
                SettingsUtils.getHttpLogger(this)
        );

        // Each early false return from here on leaves columns l and m untouched. A failed network
        // attempt therefore does not lengthen the next retry gap.
        if (httpResult == null || httpResult.getException() != null)
            return false;

        // Any status other than 200 is handed to HttpStatusChecker with the status code, headers
        // and body bytes, and then the service returns false.
        if (httpResult.getStatusCode() != HttpURLConnection.HTTP_OK) {

            ExternalLogger.w(this, LOG_TAG, "httpResult invalid status code");

            HttpStatusChecker httpStatusChecker = new HttpStatusChecker(this);

            httpStatusChecker.handleBadStatusCode(
                    httpResult.getStatusCode(),
                    httpResult.getHeaders(),
                    httpResult.getBytes(),
                    StringUtils.DEFAULT_STREAM_ENCODING
                );

            return false;
        }

        // The response stream is read into a string once, so that the same text can be logged and
        // then parsed.
        String responseJson = StringUtils.convertStreamToString(this, httpResult.getStream(), StringUtils.DEFAULT_STREAM_ENCODING);

        HTTPLogger.logResult(this, SettingsUtils.getHttpLogger(this), responseJson);


        GetJourneysResponse responseObject = gson.fromJson(responseJson, GetJourneysResponse.class);

        ContentValues values = new ContentValues();


        // Only a result code of 1 with exactly one journey is accepted. Zero journeys or several
        // journeys both count as failure.
        if (responseObject == null
            || responseObject.getResultcode() != 1
            || responseObject.getJourneys() == null
            || responseObject.getJourneys().size() != 1) {

            return false;
        }

        Journey jsonJourney = responseObject.getJourneys().get(0);

        // The status is narrowed to int so it can be used in the switch. Each branch decides
        // separately whether success becomes true.
        switch ((int) jsonJourney.getStatus()) {

            // Statuses -40 and 1 share one path. A user sync service is started and feedback is
            // sent before the journey is saved or deleted. saveJourney tells the two statuses
            // apart.
            case -40:
            case 1:

                Intent syncUserIntent = new Intent(this, ServiceSyncUser.class);
                startService(syncUserIntent);

                ExternalLogger.i(this, LOG_TAG, String.format("Journey ID %1$s response code %2$s", jsonJourney.getPhoneJourneyID(), jsonJourney.getStatus() ));

                Bundle b = new Bundle();
                b.putString(TAG_SERVICE_NAME, LOG_TAG);
                b.putLong(TAG_JOURNEY_ID, journeyId);
                sendServiceFeedback(receiver, SERVICE_CODE, b);

                // With the IS_VANGUARD_LITE setting on, the journey's local data is deleted
                // instead of saved. If saveJourney returns false, the break skips the broadcast,
                // success stays false and the retrieval columns are not advanced.
                if(SdkSettingUtil.getBooleanSetting(this, SdkSetting.IS_VANGUARD_LITE))
                    deleteJourneyData(journeyId);
                else if (!saveJourney(jsonJourney, isFromPush))
                    break;

                // Tells local listeners a journey was retrieved, with result type 1. The broadcast
                // carries no journey ID.
                Bundle resultBundle = new Bundle();
                Intent localBroadcastIntent = new Intent(JOURNEY_RETRIEVED_BROADCAST);
                resultBundle.putInt(TalvariaResultReceiver.RESULT_TYPE_KEY, 1);
                localBroadcastIntent.putExtras(resultBundle);
                LocalBroadcastManager.getInstance(this).sendBroadcast(localBroadcastIntent);

                success = true;

                break;

            // The server asked for removal. All local data for the journey is deleted and the
            // failed-journeys flag is raised. No service feedback is sent on this path.
            case -999: // journey to be removed

                success=true;

                ExternalLogger.i(this, LOG_TAG, String.format("Journey ID %1$s response code JOURNEY_TO_BE_REMOVED - journey will be deleted", jsonJourney.getPhoneJourneyID()));

                deleteJourneyData(journeyId);

                SettingsUtils.setHasFailedJourneys(this, true);

                break;

            // For any other status, only the retry bookkeeping changes. Column l gets the current
            // time and m gets count plus one, and success stays false.
            default:
            {
                // otherwise want to keep the journey and try again later

                values.put("l", System.currentTimeMillis());
                // Raising the count lengthens the next non-push gap. After a failure at count 2
                // the next gap is 6 minutes, not 4.
                values.put("m", count + 1);

                getContentResolver().update(
                        Uri.parse(ProviderJourneys.getJourneyGetById(ServiceRetrieveJourney.this) + "/" + journeyId),
                        values,
                        null,
                        null
                );
            }
            break;
        }

        // Badges are refreshed only after a successful save or removal, and never while the
        // IS_VANGUARD_LITE setting is on.
        if (success && SdkSettingUtil.getBooleanSetting(this, SdkSetting.IS_VANGUARD_LITE) == false)
            new AsyncTaskGetAllBadges(this, null).execute();

        return success;
    }

    /**
     * Writes one server journey into local storage. Status 1 is stored as retrieved, and a DNA
     * mismatch with ADNA enabled is stored as retrieved-not-scored. Any other case is deleted or
     * marked invalidated, depending on a setting. It returns false only when the start or end date
     * cannot be parsed, and then nothing has been written.
     */
    private boolean saveJourney(Journey journey, boolean isFromPush) {

        long startDate, endDate;
        String startZone, endZone;

        // Parse dates from server
        try {
            startDate = DATE_FORMAT.parse(journey.getLocalStartDate()).getTime();
            // The last six characters of the date string become the zone ID. A string ending in
            // +01:00 yields GMT+01:00, which is later used to display local times.
            startZone = "GMT" + journey.getLocalStartDate().substring(journey.getLocalStartDate().length() - 6);

        } catch (ParseException e) {
            ExternalLogger.e(this, LOG_TAG, String.format("Date String Parsing Exception on Start Time: %s, expecting format: %s",
                    journey.getLocalStartDate(),
                    DATE_FORMAT.toPattern()));
            return false;
        }
        try {
            endDate = DATE_FORMAT.parse(journey.getLocalEndDate()).getTime();
            endZone = "GMT" + journey.getLocalEndDate().substring(journey.getLocalEndDate().length() - 6);

        } catch (ParseException e) {
            ExternalLogger.e(this, LOG_TAG, String.format("Date String Parsing Exception on End Time: %s, expecting format: %s",
                    journey.getLocalEndDate(),
                    DATE_FORMAT.toPattern()));
            return false;
        }

        // A post-threshold value from the server is stored against the user ID that JourneyUtils
        // reports for this journey.
        if (journey.getADNAPostThreshold() != null) {
            int userId = JourneyUtils.getUserIdForJourney(this, journey.getPhoneJourneyID());
            UserUtils.setUserPostADNAThreshold(this, journey.getADNAPostThreshold(), userId);
        }


        ContentValues values = new ContentValues();

        boolean driverInvalidOnly = false;

        // If using ADNA, Driver detected but not verified, all other statuses as not validated journeys
        if(journey.getStatus() == 1) {
            // Status 1 is the only case stored as retrieved with the verified-driver role.
            values.put("j", TableHelperJourneys.JOURNEY_STATUS_RETRIEVED);
            values.put("z", JourneyUtils.eUserRole.DRIVER_VERIFIED.getValue());
        }
        else if(SettingsUtils.getADNAEnabled(this) && journey.getInvalidReasonEnum() == VGDJourneyErrorReason.DNAMismatch.getValue()) {
            // Only reached when ADNA is enabled and the invalid reason is DNAMismatch. The journey
            // is kept, with its reason and an unknown role, and driverInvalidOnly suppresses the
            // notification later.
            values.put("j", TableHelperJourneys.JOURNEY_STATUS_RETRIEVED_NOT_SCORED);
            values.put("w", journey.getInvalidReasonEnum());
            values.put("x", journey.getInvalidReason());
            values.put("z", JourneyUtils.eUserRole.UNKNOWN.getValue());
            driverInvalidOnly = true;
        }
        else {
            // By default an invalidated journey is deleted outright. With the keep setting on, it
            // is stored with the invalidated status and the server's reason instead.
            if (SettingsUtils.getDoNotDeleteServerInvalidatedJourneys(this) == false)
                JourneyUtils.deleteJourney(this, journey.getPhoneJourneyID());
            else {
                values.put("j", TableHelperJourneys.JOURNEY_STATUS_INVALIDATED);
                values.put("w", journey.getInvalidReasonEnum());
                values.put("x", journey.getInvalidReason());
            }

            // A ConcurrentJourney reason also starts a full journey sync, whether or not the
            // journey was deleted.
            if (journey.getInvalidReasonEnum() == VGDJourneyErrorReason.ConcurrentJourney.getValue()) {  // Concurrent Journey
                Intent syncJourneysIntent = new Intent(this, ServiceSyncJourneys.class);
                startService(syncJourneysIntent);
            }
            // When the journey was deleted, true is returned at once, so nothing below writes to
            // the removed row.
            if (SettingsUtils.getDoNotDeleteServerInvalidatedJourneys(this) == false)
                return true;
        }

        // Journey columns are written for every kept journey, including invalidated ones kept by
        // the setting. The zones are the GMT strings built from the date suffixes.
        values.put("a", journey.getPhoneJourneyID());
        values.put("b", startDate);
        values.put("c", startZone);
        values.put("e", endDate);
        values.put("f", endZone);
        values.put("d", journey.getStartPoint());
        values.put("g", journey.getEndPoint());
        values.put("h", journey.getTotalDuration());
        values.put("i", journey.getTotalDistance());

        values.put("k", 0);

        // New pulse reduction
        if(StringUtils.isNullOrWhiteSpace(journey.getPolyline())==false) {
            // With a server polyline, local pulses for the journey are deleted because the
            // polyline replaces them. Without one, the pulses are reduced to a polyline locally.
            ExternalLogger.v(this, LOG_TAG, "Polyline fetched from server");
            values.put("t", journey.getPolyline());
            JourneyUtils.deletePulses(this, journey.getPhoneJourneyID());
        }
        else { //generate polyline ourselves
            ExternalLogger.v(this, LOG_TAG, "No Polyline received from server, generating own from pulses");
            JourneyUtils.minimisePulsesToPolyline(this, journey.getPhoneJourneyID());
        }

        // Each subscore pair is inserted as its own row, linked back by the phone journey ID.
        if (journey.getSubscores() != null && journey.getSubscores().size() > 0) {
            for (SubScoreKeyValuePair subScore : journey.getSubscores()) {

                ContentValues subScoreValues = new ContentValues();
                subScoreValues.put("a", subScore.getKey());
                subScoreValues.put("b", subScore.getValue());
                subScoreValues.put("c", journey.getPhoneJourneyID());

                getContentResolver().insert(ProviderSubScores.getUriInsertSubScore(this), subScoreValues);
            }
        }

        // Updates the existing journey row addressed by ID. No new row is inserted here.
        getContentResolver().update(Uri.parse(ProviderJourneys.getJourneyGetById(this) + "/" + journey.getPhoneJourneyID()), values,
                null, null);

        // Delete existing events before writing
        String selection = "a = " + journey.getPhoneJourneyID();
        // Events are replaced wholesale. Earlier events for this journey are deleted, so a
        // repeated retrieval does not duplicate them.
        getContentResolver().delete(ContentProviderVanguard.CONTENT_URI_EVENTS, selection, null);

        if (journey.getEvents() != null) {
            for (Event jsonEvent : journey.getEvents()) {

                // The same ContentValues still holds the journey columns from the update above.
                // Clearing it keeps those columns out of each event insert.
                values.clear();

                long date;
                String zone;

                // Parse date part of event string
                try {
                    date = DATE_FORMAT.parse(jsonEvent.getLocalDTM()).getTime();
                    zone = "GMT" + jsonEvent.getLocalDTM().substring(jsonEvent.getLocalDTM().length() - 6);
                } catch (ParseException e) {
                    ExternalLogger.e(this, LOG_TAG, String.format("Unable to Parse Date String from JSON Event: %s, expecting format: %s",
                            jsonEvent.getLocalDTM(),
                            DATE_FORMAT.toPattern()));
                    // An event with an unparsable date is skipped. The other events are still
                    // inserted.
                    continue;
                }

                values.put("a", journey.getPhoneJourneyID());
                values.put("e", date);
                values.put("f", zone);
                values.put("c", jsonEvent.getLatitude());
                values.put("d", jsonEvent.getLongitude());
                values.put("b", jsonEvent.getEventType());
                values.put("g", jsonEvent.getLimit());
                values.put("h", jsonEvent.getActual());

                getContentResolver().insert(ContentProviderVanguard.CONTENT_URI_EVENTS, values);
            }
        }


        // Store feedback
        if (journey.getFeedback() != null && journey.getFeedback().size() > 0) {
            ExternalLogger.d(this, LOG_TAG, "Feedback count:" + journey.getFeedback().size());

            Uri uriInsert = ProviderFeedback.getFeedbackInsert(this);

            // If no feedback provider URI is available, the feedback is logged as dropped and the
            // journey is still saved.
            if (uriInsert == null) {
                ExternalLogger.w(this, LOG_TAG, "No provider for feedback");
            }
            else for (String feedback : journey.getFeedback()) {

                values.clear();
                values.put("a", journey.getPhoneJourneyID());
                values.put("b", feedback);

                // The insert URI is looked up again for each item, not reused from uriInsert.
                getContentResolver().insert(ProviderFeedback.getFeedbackInsert(this), values);
            }
        }

        // The notification appears only for push-triggered retrievals, when the user has enabled
        // it, and not for the DNA-mismatch case. Invalidated journeys kept by the setting still
        // qualify.
        if (isFromPush && driverInvalidOnly == false && UserUtils.getShowJourneyReadyNotification(this))
            showJourneyReadyNotification(journey.getPhoneJourneyID(), startDate, startZone, journey.getEndPoint());

        return true;
    }

    /**
     * Builds and posts a tap-to-open notification for one journey. The tap launches either the map
     * activity or the main activity, carrying the journey ID.
     */
    private void showJourneyReadyNotification(long journeyId, long startDate, String zone, String destination) {

        ExternalLogger.v(this, LOG_TAG, "Showing Journey Ready Notification");

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM HH:mm", Locale.getDefault());
        // The start time is shown in the journey's own start zone, not the device zone, so it
        // matches the clock where the journey began.
        dateFormat.setTimeZone(TimeZone.getTimeZone(zone));

        String startDateString = dateFormat.format(new Date(startDate));
        String endString = "";

        // A destination equal to the literal text null is treated as absent, so the title then has
        // no going-to part.
        if (destination != null && destination.equals("null")==false) {
            endString = getString(R.string.notification_journeyready_goingto, destination);
        }

        // Newlines in the app name are replaced with spaces so the title and ticker stay on one
        // line.
        String appName = SdkSettingUtil.getStringSetting(this, SdkSetting.APP_NAME).replaceAll("\n", " ");
        String title = getString(R.string.notification_journeyready_ticker, appName, startDateString, endString );

        Intent intent = new Intent();

        String mapActivityName = SdkSettingUtil.getStringSetting(this, SdkSetting.JOURNEY_READY_CLASS);

        String activity;

        // The map activity class is used when maps are enabled. Otherwise the main class from the
        // SDK settings is used.
        if (SettingsUtils.getUseMaps(this))
            activity = mapActivityName;
        else
            activity = SdkSettingUtil.getStringSetting(this, SdkSetting.MAIN_CLASS);

        intent.putExtra(TAG_JOURNEY_READY_NOTIFICATION_JID, journeyId);

        intent.setClassName(getApplicationContext(), activity);
        // SINGLE_TOP with CLEAR_TOP reuses an existing instance of the target activity and clears
        // the activities above it, instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // With request code 0 and FLAG_CANCEL_CURRENT, each new notification replaces the previous
        // pending intent, so a tap opens the newest journey ID.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);

        mBuilder.setContentIntent(contentIntent)
                .setContentTitle(getResources().getString(R.string.notification_journeyready_title, appName))
                .setContentText(getResources().getString(R.string.notification_journeyready_message))
                .setTicker(title)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_notify_complete))
                .setSmallIcon(R.drawable.ic_notify_complete)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setVisibility(Notification.VISIBILITY_PRIVATE)
                .setCategory(Notification.CATEGORY_EVENT);

        Notification notification = mBuilder.build();

        // Default sound and vibration are added only when the notification-sounds setting is on.
        if (SettingsUtils.getUseNotificationSounds(this))
            notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;

        // Auto-cancel removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // A fixed notification ID means each journey-ready notification replaces the one before
        // it, rather than piling up.
        mNotificationManager.notify(30578, notification);
    }

    /**
     * Removes the journey's events, feedback, pulses and finally the journey row itself. Events
     * are matched by column a, and the other three tables are addressed by ID URIs.
     */
    private void deleteJourneyData(long journeyId) {
        String selection = "a = " + journeyId;
        getContentResolver().delete(ContentProviderVanguard.CONTENT_URI_EVENTS, selection, null);

        getContentResolver().delete(
                Uri.parse(ProviderFeedback.getFeedbackDeleteByJourneyId(ServiceRetrieveJourney.this) + "/" + journeyId),
                null,
                null
        );

        getContentResolver().delete(
                Uri.parse(ProviderPulses.getGetPulsesForJourney(ServiceRetrieveJourney.this) + "/" + journeyId),
                null,
                null
        );

        getContentResolver().delete(
                Uri.parse(ProviderJourneys.getJourneyGetById(ServiceRetrieveJourney.this) + "/" + journeyId),
                null,
                null
        );
    }


}
