/*
 * Reports the user's role in one recorded journey to the web service, then brings the local
 * journey into line with it. The constructor stores the context, journey id, role and listener.
 * doTaskInBackground serialises a SetJourneyRoleRequest with Gson and posts it to
 * "/journey/setrole" with the inherited authenticator. On an accepted response it marks a driven
 * journey as sent for scoring, or deletes a journey that was not driven. The result pair, with 1
 * meaning success, reaches onPostExecute, which passes the message to one of the two listener
 * callbacks.
 */
package com.talvaria.android.vanguard.journeys;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import com.google.gson.Gson;
import com.talvaria.android.vanguard.Utils.HTTPUtils;
import com.talvaria.android.vanguard.base.AsyncAuthenticatedTaskBase;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.sqlite.ProviderJourneys;
import com.talvaria.android.vanguard.sqlite.TableHelperJourneys;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.vanguard.webservicepojo.GenericResponse;
import com.talvaria.android.vanguard.webservicepojo.SetJourneyRoleRequest;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.HTTPLogger;
import com.talvaria.android.wunelliutilities.HTTPRequestResult;
import com.talvaria.android.wunelliutilities.StringUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;

public class AsyncTaskSetJourneyRole extends AsyncAuthenticatedTaskBase<Context, Void, Pair<Integer, String>> {

    /**
     * Receives the outcome in onPostExecute; when it is null the result is dropped.
     */
    IAsyncTaskSetJourneyRoleListener listener;

    private Context context;
    /**
     * Sent as the phone journey id, and also used to address the local row that is later updated
     * or deleted.
     */
    private long journeyId;
    /**
     * After a successful call this is compared with the DRIVER_VERIFIED and DRIVER_ASSUMED values
     * to decide whether the journey is kept or deleted.
     */
    private int userRole;

    public interface IAsyncTaskSetJourneyRoleListener {
        void onJourneyRoleSetFailed(String message);
        void onJourneyRoleSet(String message);
    }

    /**
     * Constructor class to create an instance of the AsyncTask Class
     * @param ctx The Applications Context
     * @param journeyId The unique ID of the Journey in the device database
     * @param userRole The user's role in the journey
     * @param listener Notified when the role has been set or could not be set
     */
    public AsyncTaskSetJourneyRole(Context ctx, long journeyId, int userRole, IAsyncTaskSetJourneyRoleListener listener) {
        super(ctx);
        this.context = ctx;
        this.journeyId = journeyId;
        this.userRole = userRole;
        this.listener = listener;
    }

    /**
     * The first value of the returned pair is 1 on success. It is 0 for a serialisation, HTTP,
     * parse or result-code failure, and HTTPUtils.NO_INTERNET_CONNECTION when no connection is
     * possible. The second value is the message given to the listener.
     */
    @Override
    protected Pair<Integer, String> doTaskInBackground(Context...ctx) {

        SetJourneyRoleRequest journeyRole = new SetJourneyRoleRequest();
        Gson gson = new Gson();

        ExternalLogger.i(context, AsyncTaskSetJourneyRole.class.getSimpleName(), AsyncTaskSetJourneyRole.class.getSimpleName() + " started");

        // Passes false as the second argument, whereas AsyncTaskUpdateJourney passes the wifi-only
        // upload setting in that position.
        if (HTTPUtils.isHTTPConnectionPossible(context, false)) {

            journeyRole.setPhoneJourneyId(journeyId);
            journeyRole.setJourneyUserRole(userRole);

            // The user token goes into the body only when OAuth2 is off; with OAuth2 on, the
            // request carries no token field of its own.
            if (!UserUtils.isOAuth2Enable(context)) {
                journeyRole.setUsertoken(UserUtils.getActiveUserToken(context));
            }

            String jsonData = gson.toJson(journeyRole);

            if (StringUtils.isNullOrWhiteSpace(jsonData)) {
                ExternalLogger.e(context, "httpResult is null");
                return new Pair<>(0, "GeneralError error");
            }

            String url = SettingsUtils.getServiceBaseUrl(context) + "/journey/setrole";

            HTTPRequestResult httpResult = HTTPUtils.processJSONRequest(context, url, false, false, authenticator, jsonData, SettingsUtils.getHttpLogger(context));

            if (httpResult == null || httpResult.getException() != null) {
                ExternalLogger.e(context, "Exception on HTTP call");
                return new Pair<>(0, "Exception on HTTP call");
            }

            // Only an HTTP 200 has its body read and parsed; any other status returns 0 without
            // touching the local journey.
            if (httpResult.getStatusCode() == HttpURLConnection.HTTP_OK) {
                    InputStream in = httpResult.getStream();
                    String result = StringUtils.convertStreamToString(context, in, StringUtils.DEFAULT_STREAM_ENCODING);
                    HTTPLogger.logResult(context, SettingsUtils.getHttpLogger(context), result);
                    GenericResponse response = gson.fromJson(result, GenericResponse.class);
                    // Gson returns null for an empty body, and that counts as a failure.
                    if (response == null) {
                        return new Pair<>(0, "AsyncTaskSetJourneyRole failed");
                    }
                    // A result code other than 1 is logged. The local journey is left
                    // untouched and the task returns failure.
                    if (response.getResultcode() == 1) {
                        // Either driver role keeps the journey; every other role value leads to
                        // deletion.
                        if (userRole == JourneyUtils.eUserRole.DRIVER_VERIFIED.getValue() || userRole == JourneyUtils.eUserRole.DRIVER_ASSUMED.getValue()) {
                            //Driven journey: keep it and update its flags and status
                            ContentValues updateJourneyDetail = new ContentValues();
                            updateJourneyDetail.put("aa", 1);
                            updateJourneyDetail.put("j", TableHelperJourneys.JOURNEY_STATUS_SENT_FOR_SCORING);
                            // The row URI is the by-id provider URI plus "/" and the id, so id 42
                            // becomes ".../42". Only the columns "aa" and "j" are changed.
                            context.getContentResolver().update(Uri.parse(ProviderJourneys.getJourneyGetById(context) + "/" + journeyId), updateJourneyDetail, null, null);
                            ExternalLogger.i(context, String.format("Notify of role %1$s in journey id: %2$s - success", userRole, journeyId));
                        } else {
                            //It was not driven so delete the journey from the database
                            ExternalLogger.i(context, String.format("Notify of role %1$s in journey id: %2$s - success. Deleting journey as this was not driven.", userRole, journeyId));
                            // Deletion is left to JourneyUtils.deleteJourney, and the task still
                            // returns success afterwards.
                            JourneyUtils.deleteJourney(context, journeyId);
                        }
                    } else {
                        ExternalLogger.w(context, String.format("Notify of role %1$s in journey id: %2$s - failed - message: %3$s", userRole, journeyId, response.getResultmessage()));
                        return new Pair<>(0, "AsyncTaskSetJourneyRole failed");
                    }
                    // Reached only for the accepted result code.
                    return new Pair<>(1, "AsyncTaskSetJourneyRole success");

            } else {
                ExternalLogger.e(context, "HTTP Status code not ok");
                return new Pair<>(0, "HTTP Status code not ok");
            }
        }
        // Reached only when no HTTP connection is possible: nothing is sent and the local journey
        // is unchanged.
        ExternalLogger.w(context, AsyncTaskSetJourneyRole.class.getSimpleName(), AsyncTaskSetJourneyRole.class.getSimpleName() + " aborting due to no internet connection");
        return new Pair<>(HTTPUtils.NO_INTERNET_CONNECTION, "No internet connection");
    }

    @Override
    protected void onPostExecute(Pair<Integer, String> result) {
        // Without a context or a listener the result is discarded. Otherwise the first value
        // decides the callback: 1 goes to onJourneyRoleSet and anything else to
        // onJourneyRoleSetFailed.
        if ((context != null) && (listener != null)) {
            if (result.first == 1) {
                listener.onJourneyRoleSet(result.second);
            } else {
                listener.onJourneyRoleSetFailed(result.second);
            }
        }
    }
}
