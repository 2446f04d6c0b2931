/*
 * Logs a user in through the /user/login endpoint on a background thread and mirrors the returned
 * account on the device. doTaskInBackground combines device identifiers from the SDK settings and
 * DeviceUtils with the supplied login, email and password, then posts them as JSON. On server
 * result code 1 it builds a fresh UserDataObject from the response. That object either refreshes
 * an existing local user matching the returned token or is added as a new one, and the returned
 * statistics are stored in both cases. onPostExecute forwards the code/message pair to the
 * receiver under TASK_CODE.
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
import com.talvaria.android.vanguard.webservicepojo.LoginUserRequest;
import com.talvaria.android.vanguard.webservicepojo.LoginUserResponse;
import com.talvaria.android.wunelliutilities.ConversionUtils;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.HTTPLogger;
import com.talvaria.android.wunelliutilities.HTTPRequestResult;
import com.talvaria.android.wunelliutilities.StringUtils;
import com.talvaria.android.wunelliutilities.TalvariaResultReceiver;

public class AsyncTaskUserLogin extends AsyncAuthenticatedTaskBase<Void, Void, Pair<Integer, String>>
{
	public static final int TASK_CODE = 1314221;
	private TalvariaResultReceiver receiver;
	private UserDataObject userData;

	public AsyncTaskUserLogin(Context context, TalvariaResultReceiver receiver, UserDataObject userDataObject)
	{
		super(context);
		this.receiver = receiver;
		this.userData = userDataObject;
	}

	@Override
	protected Pair<Integer, String> doTaskInBackground(Void... arg0)
	{

		LoginUserRequest request = new LoginUserRequest();

		// common device stuff
		request.setClientid(SdkSettingUtil.getIntegerSetting(mContext, SdkSetting.CLIENT_ID));
		request.setDeviceid(DeviceUtils.getDeviceID(mContext));
		request.setPushtoken(DeviceUtils.getGCMToken(mContext));

		// user stuff
		request.setLogin(userData.getLogin());
		request.setEmail(userData.getEmail());
		request.setPassword(userData.getPassword());
		// Asks the server for the statistic types this app needs. They come back in
		// response.getStats() and are stored after a successful login.
		request.setStats(UserUtils.getRequiredStatTypes(mContext));
		int appId = SdkSettingUtil.getIntegerSetting(mContext, SdkSetting.APP_ID);
		// The app id is set only when positive; a setting of zero or below leaves the field unset
		// in the request.
		if (appId > 0)
		{
			request.setAppid(appId);
		}

		Pair<Integer, String> mRetValue = null;

		Gson gson = new Gson();

		String jsonBody = gson.toJson(request);

		// A blank body and a missing connection both yield HTTPUtils.NO_INTERNET_CONNECTION.
		// Transport failures, non-200 statuses and a body that parses to null yield code 0 with a
		// fixed message.
		if (!StringUtils.isNullOrWhiteSpace(jsonBody)
				&& HTTPUtils.isHTTPConnectionPossible(
						mContext, false))
		{

			String serviceUrl = SettingsUtils
					.getServiceBaseUrl(mContext)
					+ "/user/login";

			HTTPRequestResult requestResult = HTTPUtils.processJSONRequest(
					mContext,
					serviceUrl,
					false, false, authenticator, jsonBody,
					SettingsUtils.getHttpLogger(mContext));

			if (requestResult != null && requestResult.getException() == null)
			{
				ExternalLogger.v(mContext, "AsyncTaskUserLogin", "status code:"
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

					LoginUserResponse response = gson.fromJson(
							responseFromServer, LoginUserResponse.class);

					if (response == null)
					{
						mRetValue = new Pair<Integer, String>(0, "GeneralError error");
					}
					else if (response.getResultcode() == 1)
					{
						// The local record is rebuilt entirely from the server reply rather than
						// from the userData passed in, and it is always flagged non-anonymous.
						// Date of birth is parsed only when present and non-blank. Registration
						// date is parsed unconditionally with the same pattern.
						UserDataObject userDataObject = new UserDataObject(null);
						if (!StringUtils.isNullOrWhiteSpace(response.getUser().getDob()))
							userDataObject
							.setDob(ConversionUtils.UTCToEpoch(mContext,
									response.getUser().getDob(),
									"yyyy-MM-dd'T'HH:mm:ss.SSS"));
						userDataObject.setEmail(response.getUser().getEmail());
						userDataObject.setFirstName(response.getUser().getFirstname());
						userDataObject.setLogin(response.getUser().getLogin());
						userDataObject.setPostCode(response.getUser().getPostcode());
						userDataObject.setRegion(response.getUser().getRegion());
						userDataObject.setSurName(response.getUser().getSurname());
						userDataObject.setVrm(response.getUser().getVrm());
						userDataObject.setIsAnonUser(false);
						userDataObject.setAccessGuid(response.getAccessGuid());
						userDataObject.setGender(response.getUser().getGender());
						userDataObject.setClientName(response.getClientName());
						userDataObject.setLoyaltyNumber(response.getUser().getLoyaltynumber());
						userDataObject
								.setRegistrationDate(ConversionUtils.UTCToEpoch(
										mContext, response.getUser()
										.getRegistrationDate(),
										"yyyy-MM-dd'T'HH:mm:ss.SSS"));
						userDataObject
								.setScoreNarrative(response.getUser().getScoreNarrative());

						// The returned token is looked up among users already on the device. A
						// positive id means that user exists: it is made active, all others are
						// deactivated, and its stored details are updated. Otherwise the token is
						// attached to the new record, which is then added as a new user.
						int activeUserId = UserUtils
								.getUserIdFromUserToken(
										mContext,
										response
										.getUsertoken());
						if (activeUserId > 0)
						{
							UserUtils.setUserAsActive(mContext, activeUserId);
							UserUtils.deactivateOtherUsers(mContext,
									activeUserId);
							UserUtils.updateUserOnDevice(mContext,
									userDataObject);
							UserUtils.insertUpdateStats(mContext,
									response.getStats());
						}
						else
						{
							userDataObject.setUserToken(response.getUsertoken());
							UserUtils.addUserToDevice(mContext, userDataObject);
							UserUtils.insertUpdateStats(mContext,
									response.getStats());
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
					mRetValue = new Pair<Integer, String>(0, "GeneralError error");
				}
			}
			else
			{
				mRetValue = new Pair<Integer, String>(0, "GeneralError error");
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
		// Every path in doTaskInBackground produces a pair, so result is never null here. Nothing
		// is delivered if the context or receiver is missing.
		if (mContext != null && receiver != null)
		{
			Bundle bundle = new Bundle();
			bundle.putInt(TalvariaResultReceiver.RESULT_TYPE_KEY, result.first);
			bundle.putString(TalvariaResultReceiver.RESULT_MESSAGE_KEY, result.second);
			receiver.send(TASK_CODE, bundle);
		}
	}

}
