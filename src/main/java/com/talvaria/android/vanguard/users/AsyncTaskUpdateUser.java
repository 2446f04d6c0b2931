/*
 * Sends the user's edited profile to the /user/update endpoint on a background thread and reports
 * the outcome to a result receiver. doTaskInBackground builds the request from the supplied
 * UserDataObject and posts it as JSON through the authenticated HTTP helper. On server result code
 * 1 it marks the user as non-anonymous and saves it on the device. The code/message pair it
 * returns goes to onPostExecute, which packs it into a Bundle with the upgrade flag and sends it
 * under TASK_CODE.
 */
package com.talvaria.android.vanguard.users;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import com.google.gson.Gson;
import com.talvaria.android.vanguard.Utils.HTTPUtils;
import com.talvaria.android.vanguard.base.AsyncAuthenticatedTaskBase;
import com.talvaria.android.vanguard.dataobjects.UserDataObject;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.webservicepojo.GenericResponse;
import com.talvaria.android.vanguard.webservicepojo.UpdateUserDetailsFullRequest;
import com.talvaria.android.wunelliutilities.ConversionUtils;
import com.talvaria.android.wunelliutilities.HTTPLogger;
import com.talvaria.android.wunelliutilities.HTTPRequestResult;
import com.talvaria.android.wunelliutilities.StringUtils;
import com.talvaria.android.wunelliutilities.TalvariaResultReceiver;

public class AsyncTaskUpdateUser extends AsyncAuthenticatedTaskBase<Void, Void, Pair<Integer, String>>
{
	public static final int TASK_CODE = 1722074;
	/**
	 * Bundle key under which onPostExecute echoes the isUpgrade constructor argument, so the
	 * receiver gets back the flag it passed in.
	 */
	public static final String IS_UPGRADE = "is_upgrade";
	private TalvariaResultReceiver receiver;
	private UserDataObject userData;
	private boolean isUpgrade;
	private String currentPassword;

	public AsyncTaskUpdateUser(Context context, TalvariaResultReceiver receiver, UserDataObject userDataObject,
			String currentPassword, boolean isUpgrade)
	{
		super(context);
		this.receiver = receiver;
		this.userData = userDataObject;
		this.isUpgrade = isUpgrade;
		this.currentPassword = currentPassword;
	}

	@Override
	protected Pair<Integer, String> doTaskInBackground(Void... arg0)
	{

		UpdateUserDetailsFullRequest request = new UpdateUserDetailsFullRequest();
		// The current password is always set, and every other field is copied only when non-null.
		// Fields left unset stay null, and Gson's default settings leave null fields out of the
		// JSON. The date of birth is held as an epoch value and is converted to a UTC string
		// first.
		request.setCurrentPassword(this.currentPassword);
		if (userData.getDob() != null)
			request.setDob(ConversionUtils.EpochToUtc(userData.getDob()));
		if (userData.getEmail() != null)
			request.setEmail(userData.getEmail());
		if (userData.getFirstName() != null)
			request.setFirstname(userData.getFirstName());
		if (userData.getGender() != null)
			request.setGender(userData.getGender());
		if (userData.getLogin() != null)
			request.setLogin(userData.getLogin());
		if (userData.getPassword() != null)
			request.setPassword(userData.getPassword());
		if (userData.getPostCode() != null)
			request.setPostcode(userData.getPostCode());
		if (userData.getRegion() != null)
			request.setRegion(userData.getRegion());
		if (userData.getSurName() != null)
			request.setSurname(userData.getSurName());
		if (userData.getVrm() != null)
			request.setVrm(userData.getVrm());
		if (userData.getLoyaltyNumber() != null)
			request.setLoyaltynumber(userData.getLoyaltyNumber());

		// With OAuth2 enabled the body carries no user token; otherwise the token of the locally
		// stored active user identifies the account.
		if (!UserUtils.isOAuth2Enable(mContext))
		{
			request.setUsertoken(UserUtils.getActiveUserToken(mContext));
		}

		Pair<Integer, String> mRetValue = null;

		Gson gson = new Gson();

		String jsonBody = gson.toJson(request);

		// A blank JSON body is reported the same way as an unreachable network, with
		// HTTPUtils.NO_INTERNET_CONNECTION.
		if (!StringUtils.isNullOrWhiteSpace(jsonBody)
				&& HTTPUtils.isHTTPConnectionPossible(
						mContext, false))
		{

			String serviceUrl = SettingsUtils
					.getServiceBaseUrl(mContext)
					+ "/user/update";


			HTTPRequestResult requestResult = HTTPUtils.processJSONRequest(
					mContext,
					serviceUrl,
					false, false, authenticator, jsonBody,
					SettingsUtils.getHttpLogger(mContext));

			// Transport errors, non-200 statuses and a body that parses to null all become code 0
			// with a fixed message. Only a parsed response passes the server's own code and
			// message through.
			if (requestResult != null && requestResult.getException() == null)
			{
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
						mRetValue = new Pair<Integer, String>(0, "GeneralError error");
					}
					else if (response.getResultcode() == 1)
					{
						// Result code 1 means success, and only then is the local copy marked
						// non-anonymous and written to the device before the result is returned.
						userData.setIsAnonUser(false);
						UserUtils.updateUserOnDevice(mContext,
								userData);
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
		// Every branch of doTaskInBackground assigns a pair, so result is never null here. Nothing
		// is sent when the context or receiver is missing.
		if (mContext != null && receiver != null)
		{
			Bundle bundle = new Bundle();
			bundle.putInt(TalvariaResultReceiver.RESULT_TYPE_KEY, result.first);
			bundle.putString(TalvariaResultReceiver.RESULT_MESSAGE_KEY, result.second);
			bundle.putBoolean(IS_UPGRADE, isUpgrade);
			receiver.send(TASK_CODE, bundle);
		}
	}

}
