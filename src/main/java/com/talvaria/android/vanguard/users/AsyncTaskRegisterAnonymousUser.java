/*
 * Registers the device as an anonymous user by posting the client id, device id and push token as
 * JSON to /user/activate/anonymous. On result code 1 it builds an anonymous UserDataObject from
 * the returned user token and access GUID and adds it to the device through UserUtils.
 * onPostExecute then forwards a (code, text) pair to the result receiver under TASK_CODE.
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
import com.talvaria.android.vanguard.dataobjects.UserDataObject;
import com.talvaria.android.vanguard.devices.DeviceUtils;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.webservicepojo.ActivateUserResponse;
import com.talvaria.android.vanguard.webservicepojo.UserDetailsAnonymousRequest;
import com.talvaria.android.wunelliutilities.HTTPLogger;
import com.talvaria.android.wunelliutilities.HTTPRequestResult;
import com.talvaria.android.wunelliutilities.StringUtils;
import com.talvaria.android.wunelliutilities.TalvariaResultReceiver;

import java.net.HttpURLConnection;

public class AsyncTaskRegisterAnonymousUser extends AsyncAuthenticatedTaskBase<Void, Void, Pair<Integer,String>>
{
	public static final int TASK_CODE = 1005258;
	
	private TalvariaResultReceiver resultReceiver;
	
	public AsyncTaskRegisterAnonymousUser(Context context, TalvariaResultReceiver resultReceiver)
	{
		super(context);
		
		this.resultReceiver = resultReceiver;
	}
	
	@Override
	protected Pair<Integer, String> doTaskInBackground(Void... params)
	{
		UserDetailsAnonymousRequest request = new UserDetailsAnonymousRequest();
		request.setClientid(SdkSettingUtil.getIntegerSetting(mContext,SdkSetting.CLIENT_ID));
		request.setDeviceid(DeviceUtils.getDeviceID(mContext));
		request.setPushtoken(DeviceUtils.getGCMToken(mContext));

		Gson gson = new Gson();
		
		String jsonString = gson.toJson(request);

		// A blank JSON string, or a failed connectivity check under the journey-upload Wi-Fi-only
		// setting, returns NO_INTERNET_CONNECTION before any request is made.
		if(StringUtils.isNullOrWhiteSpace(jsonString) || !HTTPUtils.isHTTPConnectionPossible(mContext, SettingsUtils.getJourneyUploadUseWifiOnly(mContext)))
		{
			return new Pair<Integer, String>(HTTPUtils.NO_INTERNET_CONNECTION, "No internet connection");
		}

		String registerUrl = SettingsUtils.getServiceBaseUrl(mContext) + "/user/activate/anonymous";

		HTTPRequestResult httpResult = HTTPUtils.processJSONRequest(mContext, registerUrl, false, false, authenticator, jsonString, SettingsUtils.getHttpLogger(mContext));


		// Any transport problem or non-200 status is reported as code 0, the same as an
		// unparseable body below.
		if(httpResult == null ||  httpResult.getException() != null || httpResult.getStatusCode() != HttpURLConnection.HTTP_OK)
		{
			return new Pair<Integer, String>(0, "GeneralError error");
		}
		else
		{

			String resultString = StringUtils.convertStreamToString(mContext, httpResult.getStream(), StringUtils.DEFAULT_STREAM_ENCODING);

			HTTPLogger.logResult(mContext, SettingsUtils.getHttpLogger(mContext), resultString);

			ActivateUserResponse response = gson.fromJson(resultString, ActivateUserResponse.class);

			if(response == null)
			{
				return new Pair<Integer, String>(0, "GeneralError error");
			}

			if(response.getResultcode() == 1)
			{
				// The user is added to the device before the pair is returned, so it is in place
				// by the time onPostExecute notifies the receiver.
				UserDataObject user = new UserDataObject(null);
				user.setUserToken(response.getUsertoken());
				user.setAccessGuid(response.getAccessGuid());
				user.setIsAnonUser(true);
				
				//add the anonymous user to the device
				UserUtils.addUserToDevice(mContext, user);
				
				// On success the second element is the user token, not a message, so receivers
				// read the token from RESULT_MESSAGE_KEY when the code is 1.
				return new Pair<Integer, String>(response.getResultcode(), response.getUsertoken());
			}
			else
			{
				// Any other server code passes through with the server's message.
				return new Pair<Integer, String>(response.getResultcode(), response.getResultmessage());
			}
		}
	}

	@Override
	protected void onPostExecute(Pair<Integer, String> result)
	{
		// The pair is dropped when no receiver was supplied.
		if(mContext != null && resultReceiver != null)
		{
			Bundle resultBundle = new Bundle();
			resultBundle.putInt(TalvariaResultReceiver.RESULT_TYPE_KEY, result.first);
			resultBundle.putString(TalvariaResultReceiver.RESULT_MESSAGE_KEY, result.second);

			resultReceiver.send(TASK_CODE, resultBundle);
		}
	}
}
