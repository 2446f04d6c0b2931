/*
 * Background service that pushes the stored device profile to the server when the local row is not
 * yet marked as synced. doServiceWork first refreshes the stored OS release, build ID and locale
 * if the release or locale differs from the running device, then reads the "h" flag. When "h" is
 * not 1 it builds a DeviceProfileRequest from the stored row and posts it to /device/update. On
 * HTTP 200 with result code 1 it sets "h" to 1 and sends SERVICE_CODE to the optional
 * ResultReceiver. It returns true when the profile was already synced or the update succeeded.
 */
package com.talvaria.android.vanguard.devices;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.ResultReceiver;

import com.google.gson.Gson;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.talvaria.android.vanguard.Utils.HTTPUtils;
import com.talvaria.android.vanguard.base.AsyncAuthenticatedServiceBase;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.sqlite.ProviderDevices;
import com.talvaria.android.vanguard.webservicepojo.DeviceProfileRequest;
import com.talvaria.android.vanguard.webservicepojo.GenericResponse;
import com.talvaria.android.wunelliutilities.HTTPLogger;
import com.talvaria.android.wunelliutilities.HTTPRequestResult;
import com.talvaria.android.wunelliutilities.StringUtils;

import java.util.Locale;

public class ServiceUpdateDeviceProfile extends AsyncAuthenticatedServiceBase
{
	/**
	 * Sent to the callback after a successful update; the no-connection path sends
	 * NO_INTERNET_CONNECTION instead, and other failures send nothing.
	 */
	public static final int SERVICE_CODE = 5376;

	public static final String TAG_RESULT_CODE = "result_code";
	private static final String TAG = ServiceUpdateDeviceProfile.class.getSimpleName();

	public ServiceUpdateDeviceProfile()
	{
		super(TAG);
	}

	@Override
	protected boolean doServiceWork(ResultReceiver callback, Intent intent)
	{
		boolean result = false;

		// Refresh the locally stored OS details when the OS version or locale changed
		if (hasOSUpdated() || hasLocaleChanged())
		{

			ContentValues cv = new ContentValues();
			cv.put("d", Build.VERSION.RELEASE);
			cv.put("e", Build.ID);
			cv.put("j", Locale.getDefault().toString());

			// Only "d", "e" and "j" change here and "h" is left as it was, so this refresh alone
			// does not make the block below send a request.
			getContentResolver().update(ProviderDevices.getDevicesUpdateLocal(this), cv, null, null);
		}

		boolean deviceUpdatedWithVulcan = false;

		// Same check as DeviceUtils.deviceUpdatedWithVulcan, done inline against this service's
		// content resolver.
		Cursor cursorDevice = getContentResolver().query(ProviderDevices.getDevicesGetSyncState(this), null, null, null, null);

		try
		{
			if (cursorDevice != null)
			{
				if (cursorDevice.moveToFirst())
				{
					deviceUpdatedWithVulcan = cursorDevice.getInt(cursorDevice.getColumnIndex("h")) == 1;
				}
			}
		}
		finally
		{
			cursorDevice.close();
		}

		if (!deviceUpdatedWithVulcan)
		{
			DeviceProfileRequest request = new DeviceProfileRequest();

			// Unlike AsyncTaskUpdateDevice, manufacturer, model, firmware and build come from the
			// stored row refreshed above, and no app ID or push token is set; only the locale is
			// read live.
			Cursor cursorDeviceProfile = getContentResolver().query(ProviderDevices.getDevicesGetDetails(this), null, null, null, null);

			try
			{
				if (cursorDeviceProfile != null)
				{
					if (cursorDeviceProfile.moveToFirst())
					{
						request.setDeviceid(cursorDeviceProfile.getString(cursorDeviceProfile.getColumnIndex("a")));
						request.setType(1);
						request.setOs("Android");
						request.setManufacturer(cursorDeviceProfile.getString(cursorDeviceProfile.getColumnIndex("b")));
						request.setModel(cursorDeviceProfile.getString(cursorDeviceProfile.getColumnIndex("c")));
						request.setFirmware(cursorDeviceProfile.getString(cursorDeviceProfile.getColumnIndex("d")));
						request.setBuild(cursorDeviceProfile.getString(cursorDeviceProfile.getColumnIndex("e")));
						request.setNickname(cursorDeviceProfile.getString(cursorDeviceProfile.getColumnIndex("f")));
						request.setClientid(SdkSettingUtil.getIntegerSetting(getApplicationContext(), SdkSetting.CLIENT_ID));
						request.setLocale(Locale.getDefault().toString());
					}
				}
			}
			finally
			{
				cursorDeviceProfile.close();
			}

			Gson gson = new Gson();
			String requestString = gson.toJson(request);

			// When the request is blank or no connection is allowed, the callback gets
			// NO_INTERNET_CONNECTION and the method returns false.
			if (!StringUtils.isNullOrWhiteSpace(requestString) && HTTPUtils.isHTTPConnectionPossible(ServiceUpdateDeviceProfile.this, SettingsUtils.getJourneyUploadUseWifiOnly(ServiceUpdateDeviceProfile.this)))
			{
				String url = SettingsUtils.getServiceBaseUrl(ServiceUpdateDeviceProfile.this) + "/device/update";

				HTTPRequestResult requestResult = HTTPUtils.processJSONRequest(ServiceUpdateDeviceProfile.this, url, false, false, authenticator, requestString, SettingsUtils.getHttpLogger(ServiceUpdateDeviceProfile.this));

				if (requestResult != null && requestResult.getException() == null)
				{
					// Only 200 is handled here; a 401 or other status, an exception, or a result
					// code other than 1 all leave result false and send no callback.
					if (requestResult.getStatusCode() == 200)
					{
						String resultJSON = StringUtils.convertStreamToString(ServiceUpdateDeviceProfile.this, requestResult.getStream(), StringUtils.DEFAULT_STREAM_ENCODING);

						HTTPLogger.logResult(ServiceUpdateDeviceProfile.this, SettingsUtils.getHttpLogger(ServiceUpdateDeviceProfile.this), resultJSON);

						GenericResponse dlResponse = gson.fromJson(resultJSON, GenericResponse.class);

						if (dlResponse != null && dlResponse.getResultcode() == 1)
						{
							ContentValues cv = new ContentValues();
							cv.put("h", 1);

							getContentResolver().update(ProviderDevices.getDevicesUpdateLocal(this), cv, null, null);

							if (callback != null)
							{
								callback.send(SERVICE_CODE, null);
							}

							result = true;
						}
					}
				}
			}
			else
			{
				if (callback != null)
				{
					callback.send(HTTPUtils.NO_INTERNET_CONNECTION, null);
				}
			}
		}
		else
		{
			// An already-synced profile counts as success with no request and no callback.
			result = true;
		}

		return result;
	}

	private boolean hasOSUpdated()
	{
		boolean result = false;

		Cursor cursorDevice = getContentResolver().query(ProviderDevices.getDevicesGetDetails(this), null, null, null, null);

		try
		{
			if (cursorDevice != null)
			{
				if (cursorDevice.moveToFirst())
				{
					// Compares the stored "d" value with the running release, ignoring case;
					// stored "9" against "10" gives true.
					result = !cursorDevice.getString(cursorDevice.getColumnIndex("d")).equalsIgnoreCase(Build.VERSION.RELEASE);
				}
			}
		}
		finally
		{
			cursorDevice.close();
		}

		return result;
	}

	private boolean hasLocaleChanged()
	{
		boolean result = false;

		Cursor cursorDevice = getContentResolver().query(ProviderDevices.getDevicesGetDetails(this), null, null, null, null);

		try
		{
			if (cursorDevice != null)
			{
				if (cursorDevice.moveToFirst())
				{
					// A null "j" counts as a change so that a row with no stored locale gets one
					// written; otherwise "en_GB" stored against a running "en_US" gives true.
					result = cursorDevice.isNull(cursorDevice.getColumnIndex("j")) ? true : !cursorDevice.getString(cursorDevice.getColumnIndex("j")).equalsIgnoreCase(Locale.getDefault().toString());
				}
			}
		}
		finally
		{
			cursorDevice.close();
		}

		return result;
	}
}
