/*
 * Fetches the server's current copy of one local journey and merges it into the device database.
 * doTaskInBackground asks "/journey/get" for that single phone journey id, along with pulses and
 * the required sub-score types. It acts only when the response has result code 1 and exactly one
 * journey. Status -999 removes the journey's events, pulses and row; status 1 or -40 rewrites the
 * journey row, sub-scores and events from the server copy and trims the local pulses; any other
 * status leaves the journey alone. The shared static dateFormat parses every server timestamp, and
 * onPostExecute passes the result message to the listener.
 */
package com.talvaria.android.vanguard.journeys;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;

import com.google.gson.Gson;
import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDJourneyErrorReason;
import com.talvaria.android.vanguard.Utils.HTTPUtils;
import com.talvaria.android.vanguard.base.AsyncAuthenticatedTaskBase;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.sqlite.ContentProviderVanguard;
import com.talvaria.android.vanguard.sqlite.ProviderJourneys;
import com.talvaria.android.vanguard.sqlite.ProviderPulses;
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

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AsyncTaskUpdateJourney extends AsyncAuthenticatedTaskBase<Void, Void, Pair<Integer, String>> {

    /**
     * Optional; onPostExecute skips the callback when it is null.
     */
    IAsyncTaskUpdateJourneyListener listener;

    private Context context;
    private long journeyId;

    /**
     * Parses the server's local date strings, with 'z' reading the trailing zone. Because the
     * field is static, one instance is shared by every task object.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSz", Locale.getDefault());

    public interface IAsyncTaskUpdateJourneyListener {
        void onJourneyUpdateFailed(String message);
        void onJourneyUpdated(String message);
    }

    /**
     * Constructor class to create an instance of the AsyncTask Class
     * @param ctx The Applications Context
     * @param journeyId The unique ID of the Journey in the device database
     * @param listener Notified when the journey has been updated or could not be updated
     */
    public AsyncTaskUpdateJourney(Context ctx, long journeyId, IAsyncTaskUpdateJourneyListener listener) {
        super(ctx);
        this.context = ctx;
        this.journeyId = journeyId;
        this.listener = listener;
    }

    /**
     * Returns 1 with a success message except in four cases, each of which returns 0: the journey
     * start or end date fails to parse, the HTTP call throws or gives no result, or the status is
     * not 200.
     */
    @Override
    protected Pair<Integer, String> doTaskInBackground(Void... void_object) {
        GetJourneysRequest journeysRequest = new GetJourneysRequest();

        // The user token goes into the body only when OAuth2 is off.
        if (!UserUtils.isOAuth2Enable(context)) {
            journeysRequest.setUsertoken(UserUtils.getActiveUserToken(context));
        }

        // The request names only this one phone journey id, which is why the check on the response
        // accepts only a one-element journey list.
        List<Long> phoneJourneyIds = new ArrayList<>();
        phoneJourneyIds.add(journeyId);

        journeysRequest.setJourneysRequestType(GetJourneysRequest.JOURNEYS_REQUEST_TYPE_RETRIEVE); //selected phone journey ids
        journeysRequest.setRequestedPhoneJourneyIds(phoneJourneyIds);
        journeysRequest.setReturnPulses(true);
        journeysRequest.setSubScoreTypes(JourneyUtils.getRequiredSubScoreTypes(context));

        Gson gson = new Gson();

        String json = gson.toJson(journeysRequest);

        if (StringUtils.isNullOrWhiteSpace(json))
            return new Pair<>(1, "AsyncTaskUpdateJourney success");

        // The connectivity check honours the wifi-only journey upload setting.
        if (HTTPUtils.isHTTPConnectionPossible(context, SettingsUtils.getJourneyUploadUseWifiOnly(context))) {

            String url = SettingsUtils.getServiceBaseUrl(context) + "/journey/get";

            HTTPRequestResult httpResult = HTTPUtils.processJSONRequest(context, url, false, false, authenticator, json, SettingsUtils.getHttpLogger(context));

            if (httpResult != null && httpResult.getException() == null) {
                if (httpResult.getStatusCode() == HttpURLConnection.HTTP_OK) {

                    InputStream in = httpResult.getStream();
                    String result = StringUtils.convertStreamToString(context, in, StringUtils.DEFAULT_STREAM_ENCODING);

                    HTTPLogger.logResult(context, SettingsUtils.getHttpLogger(context), result);

                    GetJourneysResponse journeysResponse = gson.fromJson(result, GetJourneysResponse.class);
                    // The local journey is changed only when the result code is 1 and the journey
                    // list is non-null with exactly one entry.
                    if (journeysResponse != null && journeysResponse.getResultcode() == 1 && journeysResponse.getJourneys() != null && journeysResponse.getJourneys().size() == 1) {

                        Journey journey = journeysResponse.getJourneys().get(0);

                        // getStatus is compared with 1L further down, so it is cast to int here to
                        // drive the switch.
                        switch ((int)journey.getStatus()) {
                            case -999:
                                //Journey deleted on the server, so remove it locally
                                String whereClause = "a = " + journeyId;
                                // Events are deleted by their journey column "a", so id 42 gives
                                // the where clause "a = 42". Events and pulses are removed before
                                // the journey row itself.
                                context.getContentResolver().delete(ContentProviderVanguard.CONTENT_URI_EVENTS, whereClause, null);
                                context.getContentResolver().delete(Uri.parse(ProviderPulses.getGetPulsesForJourney(context) + "/" + journeyId), null, null);
                                context.getContentResolver().delete(Uri.parse(ProviderJourneys.getJourneyGetById(context) + "/" + journeyId), null, null);
                                // Records in the settings that a journey has failed, once its rows
                                // have been removed.
                                SettingsUtils.setHasFailedJourneys(context, true);
                                break;
                            // Status -40 takes the same path as 1. It differs only in the score
                            // branch below, where any status other than 1 also stores the invalid
                            // reason.
                            case -40:
                            case 1:
                                //Journey processed by the server
                                Bundle extras = new Bundle();
                                extras.putString(ServiceRetrieveJourney.TAG_SERVICE_NAME, AsyncTaskUpdateJourney.class.getSimpleName());
                                extras.putLong("journey_id", journeyId);

                                long startEpoch, endEpoch;
                                String startTimezone = "";
                                String endTimezone = "";

                                // Both dates must parse before any database write, so a bad start
                                // or end date returns 0 and leaves the local journey untouched.
                                try {
                                    Date startTime = dateFormat.parse(journey.getLocalStartDate());
                                    startEpoch=startTime.getTime();
                                    // The last six characters of the string are taken as the
                                    // offset, so a string ending in "+01:00" gives "GMT+01:00".
                                    startTimezone = "GMT" + journey.getLocalStartDate().substring(journey.getLocalStartDate().length()-6);
                                }
                                catch (ParseException e) {
                                    ExternalLogger.ex(context, AsyncTaskUpdateJourney.class.getSimpleName(), "Date String Parsing Exception on Start Time: " + journey.getLocalStartDate(), e);
                                    return new Pair<>(0, "Failed to parse start time");
                                }
                                try {
                                    Date endTime = dateFormat.parse(journey.getLocalEndDate());
                                    endEpoch=endTime.getTime();
                                    endTimezone = "GMT" + journey.getLocalEndDate().substring(journey.getLocalEndDate().length()-6);
                                }
                                catch (ParseException e) {
                                    ExternalLogger.ex(context, AsyncTaskUpdateJourney.class.getSimpleName(), "Date String Parsing Exception on End Time: " + journey.getLocalEndDate(), e);
                                    return new Pair<>(0, "Failed to parse start time");
                                }

                                // The row and its values are keyed by the phone journey id the
                                // server returned, not by the journeyId field.
                                ContentValues updateData = new ContentValues();
                                updateData.put("a", journey.getPhoneJourneyID());
                                updateData.put("b", startEpoch);
                                updateData.put("c",  startTimezone);
                                updateData.put("e", endEpoch);
                                updateData.put("f", endTimezone);
                                updateData.put("d", journey.getStartPoint());
                                updateData.put("g", journey.getEndPoint());
                                updateData.put("h", journey.getTotalDuration());
                                updateData.put("i", journey.getTotalDistance());

                                // Column "k" is reset to 0 for every journey handled here.
                                updateData.put("k", 0);

                                // With a server polyline, the local pulses are deleted outright.
                                // Without one, they are reduced through
                                // JourneyUtils.minimisePulsesToPolyline. Either way the pulses are
                                // trimmed.
                                if (!StringUtils.isNullOrWhiteSpace(journey.getPolyline())) {
                                    ExternalLogger.v(context, AsyncTaskUpdateJourney.class.getSimpleName(), "Polyline fetched from server");
                                    updateData.put("t", journey.getPolyline());
                                    JourneyUtils.deletePulses(context, journey.getPhoneJourneyID());
                                } else {
                                    ExternalLogger.w(context, AsyncTaskUpdateJourney.class.getSimpleName(), "No Polyline received from server!");
                                    JourneyUtils.minimisePulsesToPolyline(context, journey.getPhoneJourneyID());
                                }
                                // Both outcomes set JOURNEY_STATUS_RETRIEVED. Only a status other
                                // than 1 (here -40) also stores the invalid reason code in "w" and
                                // its text in "x".
                                if (journey.getStatus() == 1L) {
                                    //Successful Score
                                    updateData.put("j", TableHelperJourneys.JOURNEY_STATUS_RETRIEVED);
                                } else {
                                    //Failed Score
                                    updateData.put("j", TableHelperJourneys.JOURNEY_STATUS_RETRIEVED);
                                    updateData.put("w", journey.getInvalidReasonEnum());
                                    updateData.put("x", journey.getInvalidReason());
                                    // A concurrent-journey reason starts ServiceSyncJourneys
                                    // straight away, while the rest of this update still goes
                                    // ahead.
                                    if (journey.getInvalidReasonEnum() == VGDJourneyErrorReason.ConcurrentJourney.getValue()) {
                                        context.startService(new Intent(context, ServiceSyncJourneys.class));
                                    }
                                }

                                //Update subscores on the local device.
                                if (journey.getSubscores() != null && journey.getSubscores().size() > 0) {
                                    // Each pair becomes a new insert carrying its key, its value
                                    // and the phone journey id; no existing sub-score rows are
                                    // changed here.
                                    for (SubScoreKeyValuePair subscore : journey.getSubscores()) {
                                        ContentValues updateSubScore = new ContentValues();
                                        updateSubScore.put("a", subscore.getKey());
                                        updateSubScore.put("b", subscore.getValue());
                                        updateSubScore.put("c", journey.getPhoneJourneyID());
                                        context.getContentResolver().insert(ProviderSubScores.getUriInsertSubScore(context), updateSubScore);
                                    }
                                }

                                // The journey row is written after the sub-scores while updateData
                                // still holds every journey column. The event loop below then
                                // clears it for reuse.
                                context.getContentResolver().update(Uri.parse(ProviderJourneys.getJourneyGetById(context) + "/" + journey.getPhoneJourneyID()), updateData, null, null);

                                //Next, clear all the event information
                                whereClause = "a = " + journey.getPhoneJourneyID();
                                // All events for the journey are deleted and then rebuilt from the
                                // server list, so a null event list leaves the journey with none.
                                // whereClause is declared under the -999 case, but a switch body
                                // shares one scope, so it can be assigned here even though that
                                // case did not run.
                                context.getContentResolver().delete(ContentProviderVanguard.CONTENT_URI_EVENTS, whereClause, null);

                                // Add back the events
                                if (journey.getEvents() != null) {
                                    for(Event event : journey.getEvents()) {

                                        // The same ContentValues is cleared for each event so that
                                        // no journey columns leak into the event rows.
                                        updateData.clear();

                                        long eventDateEpoch;
                                        String eventTimezone = "";

                                        try {
                                            Date eventTime = dateFormat.parse(event.getLocalDTM());
                                            eventDateEpoch = eventTime.getTime();
                                            eventTimezone = "GMT" + event.getLocalDTM().substring(event.getLocalDTM().length()-6);
                                        } catch (ParseException e) {
                                            ExternalLogger.ex(context, AsyncTaskUpdateJourney.class.getSimpleName(), String.format("Unable to Parse Date String from JSON Event: %s, expecting format: %s", event.getLocalDTM(), dateFormat.toPattern()), e);
                                            // An event whose time cannot be parsed is logged and
                                            // skipped; the remaining events are still inserted.
                                            continue;
                                        }

                                        updateData.put("a", journey.getPhoneJourneyID());
                                        updateData.put("e", eventDateEpoch);
                                        updateData.put("f", eventTimezone);
                                        updateData.put("c", event.getLatitude());
                                        updateData.put("d", event.getLongitude());
                                        updateData.put("b", event.getEventType());
                                        updateData.put("g", event.getLimit());
                                        updateData.put("h", event.getActual());

                                        context.getContentResolver().insert(ContentProviderVanguard.CONTENT_URI_EVENTS, updateData);
                                    }
                                }
                                break;
                            default:
                                //Any other status, we don't handle this here just leave the journey for another time.
                        }
                    }
                } else {
                    // Any status other than 200 returns 0 with this message, whatever the actual
                    // code was.
                    return new Pair<>(0, "HTTP Bad Request");
                }
            } else {
                // Covers both a null result and a request that ended in an exception.
                return new Pair<>(0, "HTTP Request failed");
            }
        }
        return new Pair<>(1, "AsyncTaskUpdateJourney success");
    }

    @Override
    protected void onPostExecute(Pair<Integer, String> result) {
        // Routes on first == 1; every other value calls onJourneyUpdateFailed.
        if ((context != null) && (listener != null)) {
            if (result.first == 1) {
                listener.onJourneyUpdated(result.second);
            } else {
                listener.onJourneyUpdateFailed(result.second);
            }
        }
    }

}
