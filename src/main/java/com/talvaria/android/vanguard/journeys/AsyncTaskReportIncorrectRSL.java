/*
 * Sends a user's report that the speed limit at a position is wrong, as an authenticated JSON POST
 * on a background thread. doTaskInBackground builds a ReportIncorrectRSLRequest, posts it to the
 * service base URL plus /rsl/reportincorrect, and returns 1 only when the server replies 200 with
 * a result code of 1. onPostExecute calls the listener and can show a toast for either outcome.
 */
package com.talvaria.android.vanguard.journeys;

import android.content.Context;
import android.util.Pair;
import android.widget.Toast;

import com.google.gson.Gson;
import com.talvaria.android.vanguard.Utils.HTTPUtils;
import com.talvaria.android.vanguard.base.AsyncAuthenticatedTaskBase;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.webservicepojo.GenericResponse;
import com.talvaria.android.vanguard.webservicepojo.ReportIncorrectRSLRequest;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.HTTPLogger;
import com.talvaria.android.wunelliutilities.HTTPRequestResult;
import com.talvaria.android.wunelliutilities.StringUtils;
import com.talvaria.android.wunelliutilities.ThreadSafeToast;

public class AsyncTaskReportIncorrectRSL extends
		AsyncAuthenticatedTaskBase<Void, Void, Pair<Integer, String>> {
	/**
	 * When true, onPostExecute shows a long toast for both success and failure, as long as
	 * mContext is not null.
	 */
	private boolean showToast;
	
	public interface IAsyncTaskReportIncorrectRSLListener {
		public void onSuccess();

		public void onFailed(String errorMessage);
	}

	IAsyncTaskReportIncorrectRSLListener listener;

	private double latitude;
	private double longitude;
	private double currentRSLMPS;
	private double correctRSLMPS;

	public AsyncTaskReportIncorrectRSL(Context context, double latitude,
			double longitude, double currentRSLMPS, double correctRSLMPS,
			IAsyncTaskReportIncorrectRSLListener listener, boolean showToast) {
		super(context);
		// mContext is a field of the base class; doTaskInBackground and onPostExecute use it
		// instead of keeping a separate context here.
		this.mContext = context;
		this.latitude = latitude;
		this.longitude = longitude;
		this.currentRSLMPS = currentRSLMPS;
		this.correctRSLMPS = correctRSLMPS;
		this.listener = listener;
		this.showToast = showToast;
	}

	@Override
	protected Pair<Integer, String> doTaskInBackground(Void... params) {
		String LOG_MESSAGE_TAG = "AsyncTaskReportIncorrectRSL";
		ExternalLogger.v(mContext, LOG_MESSAGE_TAG, LOG_MESSAGE_TAG
				+ " started");
		Pair<Integer, String> result;
		String resultString = "";

		if (!HTTPUtils.isHTTPConnectionPossible(mContext, false)) {
			ExternalLogger.w(mContext, LOG_MESSAGE_TAG, LOG_MESSAGE_TAG
					+ " aborting due to no internet connection");

			result = new Pair<Integer, String>(
					HTTPUtils.NO_INTERNET_CONNECTION,
					"No internet connection");
		} else {

			// A speed of 0 or less counts as not supplied and is left unset, so a report with
			// current 0 and correct 13.4 sets only the correct speed.
			ReportIncorrectRSLRequest rslRequest = new ReportIncorrectRSLRequest();

			rslRequest.setLatitude(latitude);

			rslRequest.setLongitude(longitude);

			// set speed value only if it is passed in
			if (correctRSLMPS > 0)
				rslRequest.setCorrectRSLmps(correctRSLMPS);

			// set speed value only if it is passed in
			if (currentRSLMPS > 0)
				rslRequest.setCurrentRSLmps(currentRSLMPS);

			Gson gson = new Gson();

			resultString = gson.toJson(rslRequest);

			int resultCode;
			String resultMessage;
			// An empty or whitespace-only JSON string skips the request and reports "failed to
			// process".
			if (!StringUtils.isNullOrWhiteSpace(resultString)) {
				String url = SettingsUtils.getServiceBaseUrl(mContext)
						+ "/rsl/reportincorrect";

				HTTPRequestResult reportResult = HTTPUtils.processJSONRequest(mContext,
						url, false, false, authenticator, resultString, 
						SettingsUtils.getHttpLogger(mContext));

				// Every failure uses code -2; only the message tells them apart: a null result or
				// a request exception gives "failed to process", and a non-200 status or a server
				// result code other than 1 gives "server error".
				if (reportResult != null) {
					if (reportResult.getException() == null) {
						if (reportResult.getStatusCode() == 200) {
							resultString = StringUtils
									.convertStreamToString(mContext,
											reportResult.getStream(),
											StringUtils.DEFAULT_STREAM_ENCODING);

							// The response body is logged before it is parsed, so it is recorded
							// even when parsing fails to produce a response object.
							HTTPLogger.logResult(mContext, SettingsUtils.getHttpLogger(mContext), resultString);
							GenericResponse responseResult = gson.fromJson(
									resultString, GenericResponse.class);
							if (responseResult != null && responseResult.getResultcode() == 1) {
								resultCode = 1;
								resultMessage = LOG_MESSAGE_TAG + " success";
							} else {
								resultCode = -2;
								resultMessage = LOG_MESSAGE_TAG
										+ " failed - server error";
							}
						} else {
							resultCode = -2;
							resultMessage = LOG_MESSAGE_TAG
									+ " failed - server error";
						}

					} else {
						resultCode = -2;
						resultMessage = LOG_MESSAGE_TAG + " failed to process";
					}
				} else {
					resultCode = -2;
					resultMessage = LOG_MESSAGE_TAG + " failed to process";
				}
			} else {
				resultCode = -2;
				resultMessage = LOG_MESSAGE_TAG + " failed to process";
			}
			result = new Pair<Integer, String>(resultCode, resultMessage);
		}
		return result;
	}

	@Override
	protected void onPostExecute(Pair<Integer, String> result) {
		// Any code other than 1, including the no-connection code, goes to onFailed together with
		// its message.
		if (result.first == 1) {
			if (listener != null)
				listener.onSuccess();
			if (showToast && mContext != null){
				ThreadSafeToast.toast(mContext, "Incorrect speed limit reported successfully", Toast.LENGTH_LONG);
			}
		} else {
			if (listener != null)
				listener.onFailed(result.second);
			if (showToast && mContext != null)
				ThreadSafeToast.toast(mContext, "Report Failed, please try again later",
						Toast.LENGTH_LONG);
		}
	}

}
