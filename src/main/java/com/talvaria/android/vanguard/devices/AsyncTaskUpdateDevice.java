/*
 * Sends the device profile to the server's /device/update endpoint on a background task and
 * reports the outcome to a listener. doTaskInBackground builds a DeviceProfileRequest from the
 * first local device row plus live Build and Locale values, then serializes it with Gson. It posts
 * the request with the base class's authenticator and folds the reply into an
 * UpdateDeviceResponse. On result code 1 it writes the sent values and "h" = 1 back to the local
 * row. onPostExecute then picks a listener callback from the result code.
 */
package com.talvaria.android.vanguard.devices;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;

import com.google.gson.Gson;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.talvaria.android.vanguard.Utils.HTTPUtils;
import com.talvaria.android.vanguard.base.AsyncAuthenticatedTaskBase;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.sqlite.ProviderDevices;
import com.talvaria.android.vanguard.webservicepojo.DeviceProfileRequest;
import com.talvaria.android.vanguard.webservicepojo.GenericResponse;
import com.talvaria.android.wunelliutilities.HTTPLogger;
import com.talvaria.android.wunelliutilities.HTTPRequestResult;
import com.talvaria.android.wunelliutilities.StringUtils;

import java.util.Locale;

public class AsyncTaskUpdateDevice extends AsyncAuthenticatedTaskBase<Void, Void, UpdateDeviceResponse>
{
	/**
	 * Receives the outcome in onPostExecute; when it is null the result is dropped.
	 */
	IAsyncTaskUpdateDeviceListener listener;

	public AsyncTaskUpdateDevice(Context context, IAsyncTaskUpdateDeviceListener listener)
	{
		super(context);
		this.listener = listener;
	}
	
	@Override
	protected UpdateDeviceResponse doTaskInBackground(Void... params)
	{
		DeviceProfileRequest request = new DeviceProfileRequest();

		// Only the first row is read; with an empty cursor the request keeps its default field
		// values and is still serialized and sent when a connection is possible.
		Cursor cursorDevice = mContext.getContentResolver().query(ProviderDevices.getDevicesGetDetails(mContext), null, null, null, null);

		try
		{
			if (cursorDevice != null)
			{
				if (cursorDevice.moveToFirst())
				{
					request.setDeviceid(cursorDevice.getString(cursorDevice.getColumnIndex("a")));
					request.setType(1);
					request.setOs("Android");
					// Unlike ServiceUpdateDeviceProfile, which reads these from the stored row,
					// this takes manufacturer, model, firmware and build straight from the running
					// device.
					request.setManufacturer(Build.MANUFACTURER);
					request.setModel(Build.MODEL);
					request.setFirmware(Build.VERSION.RELEASE);
					request.setBuild(Build.ID);
					request.setNickname(cursorDevice.getString(cursorDevice.getColumnIndex("f")));
					request.setClientid(SdkSettingUtil.getIntegerSetting(mContext, SdkSetting.CLIENT_ID));
					request.setAppid(SdkSettingUtil.getIntegerSetting(mContext, SdkSetting.APP_ID));
					request.setLocale(Locale.getDefault().toString());
					request.setPushtoken(DeviceUtils.getGCMToken(mContext));
				}
			}
		}
		finally
		{
			cursorDevice.close();
		}

		Gson gson = new Gson();
		String requestString = gson.toJson(request);

		UpdateDeviceResponse response = new UpdateDeviceResponse();

		// The journey-upload Wi-Fi-only setting also gates this call; when no connection is
		// allowed the result code becomes NO_INTERNET_CONNECTION and statusCode keeps its default
		// 0.
		if (!StringUtils.isNullOrWhiteSpace(requestString) && HTTPUtils.isHTTPConnectionPossible(mContext, SettingsUtils.getJourneyUploadUseWifiOnly(mContext)))
		{
			String url = SettingsUtils.getServiceBaseUrl(mContext) + "/device/update";

			HTTPRequestResult result = HTTPUtils.processJSONRequest(mContext, url, false, false, authenticator, requestString, SettingsUtils.getHttpLogger(mContext));

			if (result != null && result.getException() == null)
			{
				// Survives only for 200 and 401 replies whose body parses; every other path below
				// resets it to 0.
				response.setStatusCode(result.getStatusCode());

				// Both success and unauthorized responses carry a parsable result body
				if (result.getStatusCode() == 200 || result.getStatusCode() == 401)
				{
					String resultJSON = StringUtils.convertStreamToString(mContext, result.getStream(), StringUtils.DEFAULT_STREAM_ENCODING);

					HTTPLogger.logResult(mContext, SettingsUtils.getHttpLogger(mContext), resultJSON);

					// A body that Gson turns into null, such as an empty string, ends as a general
					// error with status 0.
					GenericResponse genericResponse = gson.fromJson(resultJSON, GenericResponse.class);

					if (genericResponse == null)
					{
						response.setStatusCode(0);
						response.setResultmessage("General error");
						return response;
					}

					response.setResultcode(genericResponse.getResultcode());

					// Result code 1 is success: the local row is brought in line with what was
					// just sent and "h" is set to 1, the flag DeviceUtils.deviceUpdatedWithVulcan
					// and ServiceUpdateDeviceProfile read.
					if (genericResponse.getResultcode() == 1)
					{
						ContentValues cv = new ContentValues();
						cv.put("h", 1);
						cv.put("b", Build.MANUFACTURER);
						cv.put("c", Build.MODEL);
						cv.put("d", Build.VERSION.RELEASE);
						cv.put("e", Build.ID);
						cv.put("j", Locale.getDefault().toString());

						mContext.getContentResolver().update(ProviderDevices.getDevicesUpdateLocal(mContext), cv, null, null);
						response.setResultmessage(genericResponse.getResultmessage());
					}
					else
					{
						response.setResultmessage(genericResponse.getResultmessage());
					}
				}
				else
				{
					response.setStatusCode(0);
					response.setResultmessage("General error");
				}
			}
			else
			{
				response.setStatusCode(0);
				response.setResultmessage("General error");
			}
		}
		else
		{
			response.setResultcode(HTTPUtils.NO_INTERNET_CONNECTION);
			response.setResultmessage("No internet connection");
		}

		return response;
	}

	@Override
	protected void onPostExecute(UpdateDeviceResponse result)
	{
		if (mContext != null && listener != null)
		{
			// Every result code other than 1 goes to the failure callback together with the status
			// code, which is 0 on the general-error and no-connection paths.
			if (result.getResultcode() == 1)
			{
				listener.onDeviceCreated(result.getResultmessage());
			}
			else
			{
				listener.onDeviceCreationFailed(result.getStatusCode(), result.getResultmessage());
			}
		}
	}

	public interface IAsyncTaskUpdateDeviceListener
	{
		public void onDeviceCreated(String successMessage);

		public void onDeviceCreationFailed(int statusCode, String message);
	}
}
