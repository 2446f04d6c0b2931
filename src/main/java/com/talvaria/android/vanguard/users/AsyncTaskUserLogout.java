/*
 * Logs the active user out through the /user/logout endpoint on a background thread and reports a
 * code/message pair to a result receiver under TASK_CODE. With OAuth2 disabled, the stored user
 * token goes in the JSON body, and the task stops early with code 0 when there is none. With
 * OAuth2 enabled, the body carries no token. On server result code 1, cached journey statistics
 * are cleared when the SDK is set to fetch statistics automatically.
 */
package com.talvaria.android.vanguard.users;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import com.google.gson.Gson;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.talvaria.android.vanguard.Utils.HTTPUtils;
import com.talvaria.android.vanguard.base.AsyncAuthenticatedTaskBase;
import com.talvaria.android.vanguard.journeys.statistics.ServiceGetJourneyStatistics;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.webservicepojo.GenericResponse;
import com.talvaria.android.vanguard.webservicepojo.LogoutUserRequest;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.HTTPLogger;
import com.talvaria.android.wunelliutilities.HTTPRequestResult;
import com.talvaria.android.wunelliutilities.StringUtils;
import com.talvaria.android.wunelliutilities.TalvariaResultReceiver;

public class AsyncTaskUserLogout extends AsyncAuthenticatedTaskBase<Void, Void, Pair<Integer, String>>
{
	public static final int TASK_CODE = 1314222;
	private TalvariaResultReceiver receiver;
	/**
	 * Filled in doTaskInBackground only when OAuth2 is disabled, and stays null otherwise.
	 */
	private String userToken;

	public AsyncTaskUserLogout(Context context, TalvariaResultReceiver receiver)
	{
		super(context);
		this.receiver = receiver;
	}

	@Override
	protected Pair<Integer, String> doTaskInBackground(Void... arg0)
	{

		LogoutUserRequest request = new LogoutUserRequest();

		if (!UserUtils.isOAuth2Enable(mContext))
		{

			userToken = UserUtils.getActiveUserToken(mContext);

			if (userToken == null)
			{
				// Returns before any connectivity check or request, so a device with no active
				// user token gets code 0 rather than NO_INTERNET_CONNECTION.
				return new Pair<Integer, String>(0, "No user token");
			}
			else
			{
				request.setUsertoken(userToken);
			}
		}

		Pair<Integer, String> mRetValue = null;

		Gson gson = new Gson();

		String jsonBody = gson.toJson(request);

		// Failures below use code 0 with the message "Unknown error", unlike the login and update
		// tasks. A blank body is reported as no internet connection.
		if (!StringUtils.isNullOrWhiteSpace(jsonBody)
				&& HTTPUtils.isHTTPConnectionPossible(
						mContext, false))
		{

			String serviceUrl = SettingsUtils
					.getServiceBaseUrl(mContext)
					+ "/user/logout";

			HTTPRequestResult requestResult = HTTPUtils.processJSONRequest(
					mContext,
					serviceUrl,
					false, false, authenticator, jsonBody,
					SettingsUtils.getHttpLogger(mContext));

			if (requestResult != null && requestResult.getException() == null)
			{
				ExternalLogger.v(mContext, "AsyncTaskUserLogout", "status code:"
						+ String.valueOf(requestResult.getStatusCode()));
				if (requestResult.getStatusCode() == 200)
				{
					String responseFromServer = StringUtils
							.convertStreamToString(mContext, requestResult
									.getStream(),
									StringUtils.DEFAULT_STREAM_ENCODING);

					HTTPLogger
							.logResult(
									mContext,
									SettingsUtils
											.getHttpLogger(mContext),
									responseFromServer);

					GenericResponse response = gson.fromJson(
							responseFromServer, GenericResponse.class);

					if (response == null)
					{
						mRetValue = new Pair<Integer, String>(0, "Unknown error");
					}
					else if (response.getResultcode() == 1)
					{
						// Journey statistics are cleared only when automatic fetching is on. The
						// server's code and message are returned either way.
						if (SdkSettingUtil.getBooleanSetting(mContext,
							SdkSetting.FETCH_AUTO_STATISTICS))
						{
							ServiceGetJourneyStatistics.clearData(mContext);
						}
						mRetValue = new Pair<Integer, String>(
								response.getResultcode(), response
								.getResultmessage());
					}
					else
					{
						mRetValue = new Pair<Integer, String>(
								response.getResultcode(), response
								.getResultmessage());
					}
				}
				else
				{
					mRetValue = new Pair<Integer, String>(0, "Unknown error");
				}
			}
			else
			{
				mRetValue = new Pair<Integer, String>(0, "Unknown error");
			}
		}
		else
		{
			mRetValue = new Pair<Integer, String>(HTTPUtils.NO_INTERNET_CONNECTION, "No internet connection");
		}

		return mRetValue;
	}

	@Override
	protected void onPostExecute(Pair<Integer, String> result)
	{
		// Nothing is delivered if the context or receiver is missing. result itself is never null,
		// since every path returns a pair.
		if (mContext != null && receiver != null)
		{
			Bundle bundle = new Bundle();
			bundle.putInt(TalvariaResultReceiver.RESULT_TYPE_KEY, result.first);
			bundle.putString(TalvariaResultReceiver.RESULT_MESSAGE_KEY, result.second);
			receiver.send(TASK_CODE, bundle);
		}
	}

}
