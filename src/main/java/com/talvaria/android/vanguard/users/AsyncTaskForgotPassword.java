/*
 * Requests a password reset by posting the client id, device id, the supplied login and email, and
 * an app id when one is configured, as JSON to /user/forgotpassword. doTaskInBackground reduces
 * the exchange to a (code, message) pair. onPostExecute forwards that pair to the result receiver
 * under TASK_CODE.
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
import com.talvaria.android.vanguard.devices.DeviceUtils;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.webservicepojo.ForgotPasswordRequest;
import com.talvaria.android.vanguard.webservicepojo.GenericResponse;
import com.talvaria.android.wunelliutilities.HTTPLogger;
import com.talvaria.android.wunelliutilities.HTTPRequestResult;
import com.talvaria.android.wunelliutilities.StringUtils;
import com.talvaria.android.wunelliutilities.TalvariaResultReceiver;

import java.net.HttpURLConnection;

public class AsyncTaskForgotPassword extends AsyncAuthenticatedTaskBase<Void, Void, Pair<Integer,String>>
{	
	public static final int TASK_CODE = 1379758;
	
	private TalvariaResultReceiver resultReceiver;
	private String login;
	private String email;
	
	public AsyncTaskForgotPassword(Context context, TalvariaResultReceiver resultReceiver,String login,String email)
	{
		super(context);
		
		this.resultReceiver = resultReceiver;
		this.login = login;
		this.email = email;
	}

	@Override
	protected Pair<Integer, String> doTaskInBackground(Void... params)
	{
		ForgotPasswordRequest request = new ForgotPasswordRequest();
		request.setClientid(SdkSettingUtil.getIntegerSetting(mContext,SdkSetting.CLIENT_ID));
		request.setDeviceid(DeviceUtils.getDeviceID(mContext));
		request.setLogin(login);
		request.setEmail(email);
		
		int appId = SdkSettingUtil.getIntegerSetting(mContext, SdkSetting.APP_ID);
		// The app id is sent only when positive; for 0 or a negative setting the request keeps
		// whatever value ForgotPasswordRequest holds by default.
		if(appId > 0)
		{
			request.setAppid(appId);
		}

		Gson gson = new Gson();
		
		String jsonString = gson.toJson(request);

		// A blank JSON string, or a failed connectivity check under the journey-upload Wi-Fi-only
		// setting, sends nothing and returns NO_INTERNET_CONNECTION.
		if(StringUtils.isNullOrWhiteSpace(jsonString) || !HTTPUtils.isHTTPConnectionPossible(mContext, SettingsUtils.getJourneyUploadUseWifiOnly(mContext)))
		{
			return new Pair<Integer, String>(HTTPUtils.NO_INTERNET_CONNECTION, "No internet connection");
		}

		String deactivateUrl = SettingsUtils.getServiceBaseUrl(mContext) + "/user/forgotpassword";

		HTTPRequestResult httpResult = HTTPUtils.processJSONRequest(mContext, deactivateUrl, false, false, authenticator, jsonString, SettingsUtils.getHttpLogger(mContext));

		// A null result, an exception and any status other than 200 all become code 0; for
		// example, a 500 reply yields (0, "GeneralError error").
		if(httpResult == null ||  httpResult.getException() != null || httpResult.getStatusCode() != HttpURLConnection.HTTP_OK)
		{
			return  new Pair<Integer, String>(0, "GeneralError error");
		}
		else
		{
			String resultString = StringUtils.convertStreamToString(mContext,httpResult.getStream(), StringUtils.DEFAULT_STREAM_ENCODING);

			HTTPLogger.logResult(mContext, SettingsUtils.getHttpLogger(mContext), resultString);

			GenericResponse response = gson.fromJson(resultString, GenericResponse.class);

			// An empty body parses to null under Gson and is reported the same way as a transport
			// failure.
			if(response == null)
			{
				return  new Pair<Integer, String>(0, "GeneralError error");
			}

			// The server's code and message pass through unchanged; this task does not interpret
			// them.
			return new Pair<Integer, String>(response.getResultcode(), response.getResultmessage());
		}
	}

	@Override
	protected void onPostExecute(Pair<Integer, String> result)
	{
		// Nothing is sent when no receiver was supplied; otherwise the code and message go into
		// the shared result keys.
		if(mContext != null && resultReceiver != null)
		{
			Bundle resultBundle = new Bundle();
			resultBundle.putInt(TalvariaResultReceiver.RESULT_TYPE_KEY, result.first);
			resultBundle.putString(TalvariaResultReceiver.RESULT_MESSAGE_KEY, result.second);

			resultReceiver.send(TASK_CODE, resultBundle);
		}
	}
}
