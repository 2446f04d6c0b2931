/*
 * Fetches the active user's journey history from the /journey/get web service and stores it
 * through content providers. doServiceWork builds a GetJourneysRequest, sends it as JSON, and on a
 * result code of 1 passes each journey whose status is 1 to insertJourney. insertJourney writes
 * the journey row, then its sub-scores, then its events. In every case a local
 * JOURNEYS_SYNCD_BROADCAST reports the outcome: result type 1 on success and -1 on any failure.
 * The shared static DATE_FORMAT parses every date string the journeys carry.
 */
package com.talvaria.android.vanguard.journeys;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.talvaria.android.vanguard.Utils.HTTPUtils;
import com.talvaria.android.vanguard.badges.AsyncTaskGetAllBadges;
import com.talvaria.android.vanguard.base.AsyncAuthenticatedServiceBase;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.sqlite.ContentProviderVanguard;
import com.talvaria.android.vanguard.sqlite.ProviderJourneys;
import com.talvaria.android.vanguard.sqlite.ProviderSubScores;
import com.talvaria.android.vanguard.sqlite.TableHelperJourneys;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class ServiceSyncJourneys extends AsyncAuthenticatedServiceBase {

    public static final int SERVICE_CODE = 250941543;

    /**
     * Action of the local broadcast sent at the end of each sync; listeners read
     * TalvariaResultReceiver.RESULT_TYPE_KEY and, after a successful sync that returned a journey
     * list, JOURNEYS_SYNCD_KEY.
     */
    public final static String JOURNEYS_SYNCD_BROADCAST = "journeys_syncd_broadcast";
    /**
     * Boolean extra that is true when the response's journey list has at least one entry, counting
     * journeys later skipped because their status is not 1.
     */
    public final static String JOURNEYS_SYNCD_KEY = "journeys_syncd_key";

    /**
     * Parses local times with milliseconds and a zone suffix into epoch milliseconds; the zone
     * label stored beside each epoch value is cut from the last six characters of the same string,
     * not taken from this parser.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSz", Locale.getDefault());

    public ServiceSyncJourneys() {
        super("ServiceSyncJourneys");
    }

    @Override
    protected boolean doServiceWork(ResultReceiver receiver, Intent intent) {

        boolean success = false;
        // Build Get Journeys Request POJO
        GetJourneysRequest journeysRequest = new GetJourneysRequest();
        // The body carries the user token only when OAuth2 is disabled; the authenticator is
        // passed to the request in both cases.
        if(!UserUtils.isOAuth2Enable(this)) {
            journeysRequest.setUsertoken(UserUtils.getActiveUserToken(this));
        }
        journeysRequest.setMaxAgeDays(SdkSettingUtil.getIntegerSetting(this, SdkSetting.JOURNEY_HISTORY_TO_FETCH_IN_DAYS));
        // Ids returned by getJourneyIdsForActiveUser are sent as the excluded phone journey ids.
        journeysRequest.setExcludePhoneJourneyIds(JourneyUtils.getJourneyIdsForActiveUser(this));
        journeysRequest.setJourneysRequestType(GetJourneysRequest.JOURNEYS_REQUEST_TYPE_SYNC);
        journeysRequest.setReturnPulses(true);
        journeysRequest.setSubScoreTypes(JourneyUtils.getRequiredSubScoreTypes(this));

        // Convert request to JSON string
        Gson gson = new Gson();
        String strJsonRequest = gson.toJson(journeysRequest);

        // A blank request, or no connection allowed under the Wi-Fi-only setting, sends nothing
        // and returns false.
        if (!StringUtils.isNullOrWhiteSpace(strJsonRequest) && HTTPUtils.isHTTPConnectionPossible(this, SettingsUtils.getJourneyUploadUseWifiOnly(this))) {
            HTTPRequestResult result = HTTPUtils.processJSONRequest(this, SettingsUtils.getServiceBaseUrl(this) + "/journey/get", false, false, authenticator, strJsonRequest, SettingsUtils.getHttpLogger(this));

            // Only a non-null result with no exception and status 200 is read; anything else falls
            // through to the failure broadcast below.
            if (result != null && result.getException() == null && result.getStatusCode() == 200) {

                // Read incoming JSON from response stream
                String strJsonResponse = StringUtils.convertStreamToString(this, result.getStream(), StringUtils.DEFAULT_STREAM_ENCODING);
                HTTPLogger.logResult(this, SettingsUtils.getHttpLogger(this), strJsonResponse);

                // Deserialize JSON to POJO object and process it
                GetJourneysResponse journeysResponse = gson.fromJson(strJsonResponse, GetJourneysResponse.class);
                Intent broadcastIntent = new Intent(JOURNEYS_SYNCD_BROADCAST);
                // Result code 1 means success. Any other code leaves success false.
                if (journeysResponse != null && journeysResponse.getResultcode() == 1) {
                    Bundle b = new Bundle();
                    if (journeysResponse.getJourneys() != null) {

                        for (Journey journey : journeysResponse.getJourneys()) {
                            // Journeys with any status other than 1 are skipped and not stored.
                            if(journey.getStatus() == 1){
                                insertJourney(journey);
                            }
                        }
                        b.putBoolean(JOURNEYS_SYNCD_KEY, (journeysResponse.getJourneys().size() > 0));
                        // Badges are refreshed whenever a journey list is present, even when it is
                        // empty.
                        new AsyncTaskGetAllBadges(this, null).execute();
                    }
                    // A response with result code 1 but no journey list still counts as success,
                    // and its broadcast carries only the result type.
                    b.putInt(TalvariaResultReceiver.RESULT_TYPE_KEY, 1);
                    broadcastIntent.putExtras(b);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
                    success = true;
                }
            }
        }

        // Any failure (no connection, HTTP error, result code not 1) broadcasts result type -1.
        if (!success) {
            Intent broadcastIntent = new Intent(JOURNEYS_SYNCD_BROADCAST);
            broadcastIntent.putExtra(TalvariaResultReceiver.RESULT_TYPE_KEY, -1);
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
        }

        return success;
    }

    /**
     * Stores one journey and its children. It returns false, writing nothing, if the start or end
     * date fails to parse, and otherwise returns true, even when some events were skipped.
     */
    private boolean insertJourney(final Journey j){

        // Parse Date Strings to Get Epoch time and Timezone Info
        long epochStartTime;
        String timeZoneStartTime;
        try {
            epochStartTime = DATE_FORMAT.parse(j.getLocalStartDate()).getTime();
            // The last six characters are taken as the offset, so a string ending in "+01:00"
            // gives "GMT+01:00"; only ParseException is caught, so other exceptions from parse or
            // substring reach the caller.
            timeZoneStartTime = "GMT" + j.getLocalStartDate().substring(j.getLocalStartDate().length() - 6);
        } catch (ParseException e) {
            ExternalLogger.ex(this, "ServiceSyncJourneys", "Date String Parsing Exception on Start Time: " + j.getLocalStartDate(),e);
            return false;
        }

        long epochEndTime;
        String timeZoneEndTime;
        try {
            epochEndTime = DATE_FORMAT.parse(j.getLocalEndDate()).getTime();
            timeZoneEndTime = "GMT" + j.getLocalEndDate().substring(j.getLocalEndDate().length() - 6);
        } catch (ParseException e) {
            ExternalLogger.ex(this, "ServiceSyncJourneys", "Date String Parsing Exception on End Time: " + j.getLocalEndDate(),e);
            return false;
        }

        // Insert Journey
        ContentValues cv = new ContentValues();
        cv.put("a", j.getPhoneJourneyID());
        cv.put("b", epochStartTime);
        cv.put("c", timeZoneStartTime);
        cv.put("e", epochEndTime);
        cv.put("f", timeZoneEndTime);
        cv.put("d", j.getStartPoint());
        cv.put("g", j.getEndPoint());
        cv.put("h", j.getTotalDuration());
        cv.put("i", j.getTotalDistance());
        cv.put("j", TableHelperJourneys.JOURNEY_STATUS_RETRIEVED);
        cv.put("t", j.getPolyline());
        cv.put("k", 1);
        cv.put("z", JourneyUtils.eUserRole.DRIVER_VERIFIED.getValue());
        cv.put("ab", 0);
        cv.put("ac", 0);
        cv.put("q", 0);
        // The journey row is inserted before its sub-scores and events, and each of those child
        // rows carries the same phone journey id.
        getContentResolver().insert(ProviderJourneys.getJourneyInsertNew(this), cv);

        // Insert Scores
        if (j.getSubscores() != null && j.getSubscores().size() > 0) {
            for (SubScoreKeyValuePair subScore : j.getSubscores()) {
                ContentValues ssCV = new ContentValues();
                ssCV.put("a", subScore.getKey());
                ssCV.put("b", subScore.getValue());
                ssCV.put("c", j.getPhoneJourneyID());
                getContentResolver().insert(ProviderSubScores.getUriInsertSubScore(this), ssCV);
            }
        }
        if (j.getEvents() != null) {
            for (Event e : j.getEvents()) {
                // The journey's ContentValues is reused here, so it is cleared first to keep
                // journey columns out of each event row.
                cv.clear();
                // Parse Date Strings to Get Epoch time and Timezone Info
                long epochEventTime;
                String timeZoneEventTime;
                try {
                    epochEventTime = DATE_FORMAT.parse(e.getLocalDTM()).getTime();
                    timeZoneEventTime = "GMT" + e.getLocalDTM().substring(e.getLocalDTM().length() - 6);
                } catch (ParseException dte) {
                    ExternalLogger.ex(this, "ServiceSyncJourneys", "Unable to Parse Date String from JSON Point String",dte);
                    // An event with an unparsable time is logged and skipped, and the remaining
                    // events are still stored.
                    continue;
                }
                cv.put("a", j.getPhoneJourneyID());
                cv.put("e", epochEventTime);
                cv.put("f", timeZoneEventTime);
                cv.put("c", e.getLatitude());
                cv.put("d", e.getLongitude());
                cv.put("b", e.getEventType());
                cv.put("g", e.getLimit());
                cv.put("h", e.getActual());
                getContentResolver().insert(ContentProviderVanguard.CONTENT_URI_EVENTS, cv);
            }
        }

        return true;
    }
}
