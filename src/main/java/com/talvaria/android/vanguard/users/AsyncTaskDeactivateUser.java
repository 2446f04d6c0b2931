/*
 * Asks the service to deactivate this device's user by posting the client id and device id as JSON
 * to /user/deactivate, then reports the outcome to a result receiver. doTaskInBackground turns
 * every path into a (code, message) pair. onPostExecute copies that pair into a Bundle and sends
 * it under TASK_CODE.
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
import com.talvaria.android.vanguard.webservicepojo.GenericRequest;
import com.talvaria.android.vanguard.webservicepojo.GenericResponse;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.HTTPLogger;
import com.talvaria.android.wunelliutilities.HTTPRequestResult;
import com.talvaria.android.wunelliutilities.StringUtils;
import com.talvaria.android.wunelliutilities.TalvariaResultReceiver;

import java.net.HttpURLConnection;

public class AsyncTaskDeactivateUser extends AsyncAuthenticatedTaskBase<Void, Void, Pair<Integer,String>>
{
	private static final String logTag = AsyncTaskDeactivateUser.class.getSimpleName();
	
	/**
	 * Identifies this task's reply in resultReceiver.send; the other tasks here use different
	 * codes.
	 */
	public static final int TASK_CODE = 1005515;
	
	private TalvariaResultReceiver resultReceiver;
	
	public AsyncTaskDeactivateUser(Context context, TalvariaResultReceiver resultReceiver)
	{
		super(context);
		
		this.resultReceiver = resultReceiver;
	}

	@Override
	protected Pair<Integer, String> doTaskInBackground(Void... params)
	{
		ExternalLogger.d(mContext, logTag,"AsyncTaskDeactivateUser started");

		GenericRequest request = new GenericRequest();
		request.setClientid(SdkSettingUtil.getIntegerSetting(mContext,SdkSetting.CLIENT_ID));
		request.setDeviceid(DeviceUtils.getDeviceID(mContext));

		Gson gson = new Gson();

		String jsonString = gson.toJson(request);
		ExternalLogger.d(mContext, logTag,"jsonString:" + jsonString);

		// The journey-upload Wi-Fi-only setting is passed to the connectivity check. A blank JSON
		// string or a failed check returns NO_INTERNET_CONNECTION without any request being sent.
		if(StringUtils.isNullOrWhiteSpace(jsonString) || !HTTPUtils.isHTTPConnectionPossible(mContext, SettingsUtils.getJourneyUploadUseWifiOnly(mContext)))
		{
			ExternalLogger.v(mContext, logTag, "no internet");
			return new Pair<Integer, String>(HTTPUtils.NO_INTERNET_CONNECTION, "No internet connection");
		}

		String deactivateUrl = SettingsUtils.getServiceBaseUrl(mContext) + "/user/deactivate";

		HTTPRequestResult httpResult = HTTPUtils.processJSONRequest(mContext, deactivateUrl, false, false, authenticator, jsonString, SettingsUtils.getHttpLogger(mContext));

		// Transport failures and non-200 statuses both collapse to code 0 with the same message,
		// so the receiver cannot tell them apart; only the log lines differ.
		if(httpResult == null ||  httpResult.getException() != null)
		{
			ExternalLogger.v(mContext, logTag, "httpResult failure");
			ExternalLogger.v(mContext, logTag, "GeneralError error");
			return  new Pair<Integer, String>(0, "GeneralError error");
		}
		else if(httpResult.getStatusCode() != HttpURLConnection.HTTP_OK)
		{
			ExternalLogger.v(mContext, logTag, "HttpURLConnection failure");
			ExternalLogger.v(mContext, logTag, "GeneralError error");
			return  new Pair<Integer, String>(0, "GeneralError error");
		}
		else
		{

			String resultString = StringUtils.convertStreamToString(mContext,httpResult.getStream(), StringUtils.DEFAULT_STREAM_ENCODING);

			HTTPLogger.logResult(mContext, SettingsUtils.getHttpLogger(mContext), resultString);

			ExternalLogger.d(mContext, logTag, "resultString:" + resultString);

			// Gson returns null for an empty body, which lands in the code-0 branch below instead
			// of causing a NullPointerException.
			GenericResponse response = gson.fromJson(resultString, GenericResponse.class);

			if(response == null)
			{
				return  new Pair<Integer, String>(0, "GeneralError error");
			}

			// Both branches return the server's own code and message, and 1 changes only what is
			// logged. The receiver must inspect the code itself to know whether deactivation
			// succeeded.
			if(response.getResultcode() == 1)
			{
				ExternalLogger.v(mContext, logTag, "SUCCESS");
				return new Pair<Integer, String>(response.getResultcode(), response.getResultmessage());
			}
			else
			{
				ExternalLogger.v(mContext, logTag, "failure");
				return new Pair<Integer, String>(response.getResultcode(), response.getResultmessage());
			}
		}
	}

	@Override
	protected void onPostExecute(Pair<Integer, String> result)
	{
		// The result is dropped when no receiver was given. Otherwise the code and message go
		// under the receiver's shared result keys.
		if(mContext != null && resultReceiver != null)
		{
			Bundle resultBundle = new Bundle();
			resultBundle.putInt(TalvariaResultReceiver.RESULT_TYPE_KEY, result.first);
			resultBundle.putString(TalvariaResultReceiver.RESULT_MESSAGE_KEY, result.second);

			resultReceiver.send(TASK_CODE, resultBundle);
		}
	}

}
