/*
 * Asks a remote road speed limit service about one position and speed on a background thread, then
 * reports the result to a listener. doTaskInBackground checks connectivity, sends an authenticated
 * GET request, parses the JSON body into rslResponse and returns a code and message pair.
 * onPostExecute passes the stored response to onRSLFetched when the code is 1, and passes the
 * message to onRSLFailed for any other code.
 */
package com.talvaria.android.vanguard.journeys;

import android.content.Context;
import android.util.Pair;

import com.google.gson.Gson;
import com.talvaria.android.vanguard.Utils.HTTPUtils;
import com.talvaria.android.vanguard.base.AsyncAuthenticatedTaskBase;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.webservicepojo.RSLConnectResponse;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.HTTPRequestResult;

import java.io.UnsupportedEncodingException;

public class AsyncTaskGetRSL extends
		AsyncAuthenticatedTaskBase<Void, Void, Pair<Integer, String>> {

	/**
	 * Set on the background thread and read in onPostExecute; it stays null when the request fails
	 * or the body is empty.
	 */
	private RSLConnectResponse rslResponse;

	public interface IAsyncTaskGetRSLListener {
		public void onRSLFetched(RSLConnectResponse rslResponse);

		public void onRSLFailed(String failureReason);
	}

	/**
	 * Has package access and may be null, in which case onPostExecute reports nothing.
	 */
	IAsyncTaskGetRSLListener listener;

	private Context context;
	private double latitude;
	private double longitude;
	private double speed;

	public AsyncTaskGetRSL(Context context, double latitude, double longitude, double speed,
			IAsyncTaskGetRSLListener listener) {
		super(context);
		this.context = context;
		this.latitude = latitude;
		this.longitude = longitude;
		this.speed = speed;
		this.listener = listener;
	}

	@Override
	protected Pair<Integer, String> doTaskInBackground(Void... params) {
		
		String LOG_MESSAGE_TAG = "AsyncTaskGetRSL";
		ExternalLogger.v(context, LOG_MESSAGE_TAG, LOG_MESSAGE_TAG + " started");
		
		Pair<Integer, String> result;
		String resultString = "";
		
		// With no connection the code is HTTPUtils.NO_INTERNET_CONNECTION, which onPostExecute
		// treats as failure because only 1 counts as success.
		if (!HTTPUtils.isHTTPConnectionPossible(context, false)) {
			ExternalLogger.w(context, LOG_MESSAGE_TAG, LOG_MESSAGE_TAG + " aborting due to no internet connection");
			
			result = new Pair<Integer, String>(HTTPUtils.NO_INTERNET_CONNECTION, "No internet connection");
		}else{
		// Math.round gives a whole number of speed units, so a speed of 12.6 is sent as speed=13,
		// while latitude and longitude are sent with their full default formatting.
		String url = String
					.format("https://api.example/RSLConnect/RSLConnect.svc/single?lat=%1$s&long=%2$s&speed=%3$s",
							this.latitude, this.longitude, java.lang.Math.round(this.speed));

			HTTPRequestResult httpResult = HTTPUtils.processGETRequest(this.context, url, false, this.authenticator,
					SettingsUtils.getHttpLogger(this.context), false);

				int resultCode;
				String resultMessage;
				if (
					httpResult != null &&
					httpResult.getStatusCode() == 200
				){

				try {
						// If the encoding exception is caught, resultString stays empty, nothing
						// is parsed, and the result becomes "no road seg found".
						resultString = HTTPUtils.convertStreamToString(httpResult
								.getStream());
				}
				catch (UnsupportedEncodingException e) {
						ExternalLogger.ex(context, LOG_MESSAGE_TAG,
						"UnsupportedEncodingException)",
						e);
				}
	
					if (!resultString.isEmpty())
				rslResponse = new Gson().fromJson(resultString,
							RSLConnectResponse.class);
				
				// A road segment ID of 0 or less counts as no match even when the server returned
				// a response object.
				if(rslResponse != null && rslResponse.getRoadSegID() > 0){
							resultCode = 1;
							resultMessage = 
						LOG_MESSAGE_TAG + " success";
					}else{
							resultCode = 0;
							resultMessage = LOG_MESSAGE_TAG + " no road seg found";
					}
					
				}else{
					resultCode = 0;
					resultMessage = LOG_MESSAGE_TAG + " request failed";
				}
				
			result = new Pair<Integer, String>(resultCode, resultMessage);
		}
		
		return result;
	}

	@Override
	protected void onPostExecute(Pair<Integer, String> result) {
		if (context != null && listener != null) {
			// result.first is unboxed for the switch; every code other than 1, including the
			// no-connection code, goes to onRSLFailed.
			switch (result.first) {
			case 1:
				listener.onRSLFetched(rslResponse);
				break;
			default:
				listener.onRSLFailed(result.second);
				break;
			}
		}
	}

}
