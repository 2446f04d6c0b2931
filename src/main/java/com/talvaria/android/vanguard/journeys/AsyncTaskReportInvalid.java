/*
 * Sends every stored invalid-journey row to the server, one authenticated JSON POST per row, and
 * deletes each row the server accepts. Rows that fail the HTTP call or get a result code other
 * than 1 stay in the table for a later run. The task returns 1 after going through the cursor,
 * returns early with the no-connection code or with 0 when JSON cannot be built, and onPostExecute
 * ignores the result.
 */
package com.talvaria.android.vanguard.journeys;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Pair;

import com.google.gson.Gson;
import com.talvaria.android.vanguard.Utils.HTTPUtils;
import com.talvaria.android.vanguard.base.AsyncAuthenticatedTaskBase;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.sqlite.ProviderInvalidJourneys;
import com.talvaria.android.vanguard.webservicepojo.InvalidJourneyRequest;
import com.talvaria.android.vanguard.webservicepojo.InvalidJourneyResponse;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.HTTPLogger;
import com.talvaria.android.wunelliutilities.HTTPRequestResult;
import com.talvaria.android.wunelliutilities.MathUtils;
import com.talvaria.android.wunelliutilities.StringUtils;

public class AsyncTaskReportInvalid extends
		AsyncAuthenticatedTaskBase<Void, Void, Pair<Integer, String>> {
	
	public AsyncTaskReportInvalid (Context context) {
		super(context);
	}
	
	@Override
	protected Pair<Integer, String> doTaskInBackground(Void... args) {
		InvalidJourneyRequest request;
        Gson gson = new Gson();

        ExternalLogger.i(mContext,  "AsyncTaskReportInvalid started");
        // Get invalid journeys from db
        Cursor invalidJourneys;
        // Holds the row's _id, which is added to the by-ID URI to delete the row once the server
        // accepts it.
        int id;
        if (!HTTPUtils.isHTTPConnectionPossible(mContext, false)) {
            // We have no internet connection, quit and wait for another time
            ExternalLogger.w(mContext, "AsyncTaskReportInvalid aborting due to no internet connection");
            return new Pair<Integer, String>(HTTPUtils.NO_INTERNET_CONNECTION, "No internet connection");
        }

        // Queries every row with all columns; the finally block closes the cursor on both the
        // normal path and the early return inside the loop.
        invalidJourneys = mContext.getContentResolver().query(ProviderInvalidJourneys.getInvalidJourneysGetAll(mContext), null, null, null, null);
        try {


            //process each item
            if (invalidJourneys.moveToFirst()) {
                // An empty table makes moveToFirst return false, so nothing is sent and the task
                // still returns success.
                while (!invalidJourneys.isAfterLast()) {

                    request = new InvalidJourneyRequest();
                    id = invalidJourneys.getInt(invalidJourneys.getColumnIndex("_id"));
                    request.setUsertoken(invalidJourneys.getString(invalidJourneys.getColumnIndex("a")));
                    request.setEndLatitude(invalidJourneys.getDouble(invalidJourneys.getColumnIndex("b")));
                    request.setEndLongitude(invalidJourneys.getDouble(invalidJourneys.getColumnIndex("c")));
                    // The reason code is read as an int and then widened into a Long for the
                    // request.
                    request.setInvalidJourneyReasonCode(Long.valueOf(invalidJourneys.getInt(invalidJourneys.getColumnIndex("d"))));
                    request.setLocalEndDate(invalidJourneys.getString(invalidJourneys.getColumnIndex("e")));
                    request.setLocalStartDate(invalidJourneys.getString(invalidJourneys.getColumnIndex("f")));
                    request.setPhoneJourneyId(invalidJourneys.getLong(invalidJourneys.getColumnIndex("g")));
                    request.setStartLatitude(invalidJourneys.getDouble(invalidJourneys.getColumnIndex("h")));
                    request.setStartLongitude(invalidJourneys.getDouble(invalidJourneys.getColumnIndex("i")));
                    // Distance is passed to MathUtils.RoundDouble with 2 as its second argument;
                    // for duration, 90,400 ms becomes 90.4 and Math.round gives 90 seconds.
                    request.setTotalDistance(MathUtils.RoundDouble(invalidJourneys.getDouble(invalidJourneys.getColumnIndex("j")), 2));
                    // Duration is stored in milliseconds, sent in seconds
                    request.setTotalDuration(Math.round(invalidJourneys.getDouble(invalidJourneys.getColumnIndex("k"))/1000.0));
                    // The actual and required values are sent as strings of their rounded doubles
                    // rather than as numbers.
                    request.setValueActual(String.valueOf(MathUtils.RoundDouble(invalidJourneys.getDouble(invalidJourneys.getColumnIndex("l")))));
                    request.setValueRequired(String.valueOf(MathUtils.RoundDouble(invalidJourneys.getDouble(invalidJourneys.getColumnIndex("m")))));


                    //Send the insert call for each item from DB.
                    String json = gson.toJson(request);
                    // Returning here ends the whole run, so the rows after this one are not sent
                    // until the task runs again.
                    if (StringUtils.isNullOrWhiteSpace(json)) {
                        // json string was null or whitespace
                        ExternalLogger.e(mContext, "Unable to create JSON string");
                        return new Pair<Integer, String>(0, "GeneralError error");
                    } else {
                        String url = SettingsUtils.getServiceBaseUrl(mContext) + "/journey/reportinvalid";
                        HTTPRequestResult brakeResult = HTTPUtils.processJSONRequest(mContext, url, false, false, authenticator, json, 
                        		SettingsUtils.getHttpLogger(mContext));
                        // A null result, a request exception or a non-200 status keeps the row
                        // without logging anything, and the loop moves on to the next row.
                        if (brakeResult != null && brakeResult.getException() == null) {
                            if (brakeResult.getStatusCode() == 200) {
                                String resultString = StringUtils.convertStreamToString(mContext, brakeResult.getStream(), StringUtils.DEFAULT_STREAM_ENCODING);
                                HTTPLogger.logResult(mContext, SettingsUtils.getHttpLogger(mContext), resultString);
                                InvalidJourneyResponse result = gson.fromJson(resultString, InvalidJourneyResponse.class);
                                if (result != null && result.getResultcode() == 1)
                                {
                                    //on success, delete from the db
                                    mContext.getContentResolver().delete(Uri.parse(ProviderInvalidJourneys.getInvalidJourneysGetById(mContext) + "/" + id), null, null);
                                    // The delete URI is the by-ID base plus "/" and the row ID,
                                    // for example ending in "/5" for row 5.
                                    ExternalLogger.i(mContext, "Notify of invalid journey id: "  + String.valueOf(id) + " - success");
                                } else {
                                    ExternalLogger.w(mContext, "Notify of invalid journey id: "  + String.valueOf(id) + " - failed");
                                    ExternalLogger.w(mContext, "Invalid failed: " + resultString);
                                }
                            }
                        }
                    }
                    // The cursor moves on whatever the outcome, so one failing row does not stop
                    // the rows after it from being sent.
                    invalidJourneys.moveToNext();
                }
            }
        } finally {
            invalidJourneys.close();
        }
		// Returns 1 even when some rows failed; those rows remain in the table.
		return new Pair<Integer, String>(1, "AsyncTaskReportInvalid success");
	}
	
	/**
	 * The task does all its work in the background, and callers get no completion callback.
	 */
	@Override
	protected void onPostExecute(Pair<Integer, String> result) {
		// no result to process
	}
	
}
