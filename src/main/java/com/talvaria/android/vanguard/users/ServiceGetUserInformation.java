/*
 * Fetches the signed-in user's details from /user/me with an authenticated GET and copies them
 * onto the active user stored on the device. doServiceWork overwrites region, postcode, login,
 * password, email, names and the user token, the last taken from the telematics id, and saves the
 * record. It then reports 1 on success or -1 on any failure to the receiver under SERVICE_CODE.
 */
package com.talvaria.android.vanguard.users;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.google.gson.Gson;
import com.talvaria.android.vanguard.Utils.HTTPUtils;
import com.talvaria.android.vanguard.base.AsyncAuthenticatedServiceBase;
import com.talvaria.android.vanguard.dataobjects.UserDataObject;
import com.talvaria.android.vanguard.dataobjects.webservice.responses.DriverUserDetailsFullDto;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.HTTPRequestResult;
import com.talvaria.android.wunelliutilities.StringUtils;
import com.talvaria.android.wunelliutilities.TalvariaResultReceiver;

public class ServiceGetUserInformation extends AsyncAuthenticatedServiceBase
{
	public static final int SERVICE_CODE = 5314712;
	private static final String TAG = ServiceGetUserInformation.class.getSimpleName();

	public ServiceGetUserInformation(String name)

	{
		super(name);
	}

	public ServiceGetUserInformation()
	{
		super("ServiceGetUserInformation");
	}

	@Override
	protected boolean doServiceWork(ResultReceiver receiver, Intent intent)
	{
		boolean result = false;

		// Every failure path only logs and leaves result false; the receiver is still notified
		// below.
		if (HTTPUtils.isHTTPConnectionPossible(this, false))
		{
			String strURL = SettingsUtils.getServiceBaseUrl(this) + "/user/me";
			HTTPRequestResult httpRequestResult = HTTPUtils.processGETRequest(this, strURL, false, authenticator,
					SettingsUtils.getHttpLogger(this), true);

			if (httpRequestResult != null && httpRequestResult.getException() == null)
			{
				if (httpRequestResult.getStatusCode() == 200)
				{
					String responseBody = StringUtils.convertStreamToString(
							this,
							httpRequestResult.getStream(),
							StringUtils.DEFAULT_STREAM_ENCODING);
					DriverUserDetailsFullDto resultObject = new Gson().fromJson(responseBody,
							DriverUserDetailsFullDto.class);
					// Nothing is saved when the response parses to null or no user is active on
					// the device. Stored fields not copied here, such as date of birth, gender and
					// vrm, keep their previous values.
					UserDataObject currentUser = UserUtils.getActiveUser(this);

					// Good response and current user exists
					if (resultObject != null && currentUser != null)
					{
						currentUser.setRegion(resultObject.getRegion());
						currentUser.setPostCode(resultObject.getPostcode());
						currentUser.setLogin(resultObject.getLoginId());
						currentUser.setPassword(resultObject.getPassword());
						currentUser.setEmail(resultObject.getEmail());
						currentUser.setFirstName(resultObject.getFirstname());
						currentUser.setSurName(resultObject.getSurname());
						currentUser.setUserToken(resultObject.getTelematicsid());
						UserUtils.updateUserOnDevice(this, currentUser);
						result = true;
					}
					else
					{
						ExternalLogger.e(this, TAG, "We got wrong response or the user is not registered yet");
					}
				}
				else
				{
					ExternalLogger.e(this, TAG, "We got bad response from the server " + httpRequestResult.getStatusCode());
				}
			}
			else
			{
				ExternalLogger.e(this, TAG, "We got bad response from the server "
						+ (httpRequestResult != null ? String.valueOf(httpRequestResult.getStatusCode()) : "null"));
			}
		}
		else
		{
			ExternalLogger.w(this, TAG, "HttpConnection is not available!");
		}
		// Report
		if (receiver != null)
		{
			// The bundle carries only a result type of 1 or -1, with no message, unlike the user
			// tasks.
			Bundle resultBundle = new Bundle();

			if (result)
			{
				resultBundle.putInt(TalvariaResultReceiver.RESULT_TYPE_KEY, 1);
			}
			else
			{
				resultBundle.putInt(TalvariaResultReceiver.RESULT_TYPE_KEY, -1);
			}

			receiver.send(SERVICE_CODE, resultBundle);
			ExternalLogger.d(this, TAG, "UserInformation is logged.");
		}

		// The same success flag reported to the receiver is returned to the service base class.
		return result;
	}
}
