/*
 * Exchanges an authorization code for tokens. doServiceWork reads the code from the intent extras
 * and builds a GetAccessTokenRequest. It posts that request as JSON to the /access_token path of
 * the authentication URL and, on HTTP 200, parses a GetAccessTokenResponse. The returned tokens
 * become a non-anonymous UserDataObject added to the device, after which ServiceSyncUser is
 * started. If a receiver is given and the code was not blank, the outcome and the user token are
 * sent to it under SERVICE_CODE.
 */
package com.talvaria.android.vanguard.lite.services;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.google.gson.Gson;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.talvaria.android.vanguard.Utils.HTTPUtils;
import com.talvaria.android.vanguard.base.AsyncServiceBase;
import com.talvaria.android.vanguard.dataobjects.UserDataObject;
import com.talvaria.android.vanguard.devices.DeviceUtils;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.users.ServiceSyncUser;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.HTTPLogger;
import com.talvaria.android.wunelliutilities.HTTPRequestResult;
import com.talvaria.android.wunelliutilities.StringUtils;
import com.talvaria.android.wunelliutilities.TalvariaResultReceiver;

import org.apache.http.client.methods.HttpPost;

import java.net.HttpURLConnection;

public class ServiceGetAccessToken extends AsyncServiceBase {

	private static final String logTag = ServiceGetAccessToken.class.getSimpleName();

	/**
	 * Service code
	 */
	public static final int SERVICE_CODE = 13286587;

	/**
	 * Intent extra key under which the caller passes the authorization code.
	 */
	public static final String ACCESS_TOKEN_AUTH_CODE = "access_token_auth_code";
	/**
	 * Result bundle key under which the user token is returned; the value is empty on failure.
	 */
	public static final String ACCESS_TOKEN_USER_TOKEN = "access_token_user_token";

	public ServiceGetAccessToken() {
		super(logTag);
	}

	@Override
	protected boolean doServiceWork(ResultReceiver receiver, Intent intent) {

		boolean success = false;
		String userToken = "";

		Bundle extras = intent.getExtras();
		String authCode = extras.getString(ACCESS_TOKEN_AUTH_CODE);

		ExternalLogger.d(this, logTag, "ServiceGetAccessToken Started");

		// A blank or missing code skips the request and the receiver block together, so the caller
		// gets no callback at all and the method returns false.
		if (StringUtils.isNullOrWhiteSpace(authCode)) {
			ExternalLogger.d(this, logTag, "Must pass in authCode param");
		} else {
			GetAccessTokenRequest accessTokenRequest = new GetAccessTokenRequest();
			accessTokenRequest.setGrant_type("authorization_code");
			accessTokenRequest.setCode(authCode);
			// The app schema setting from the SDK is sent as the redirect URI for the code
			// exchange.
			String redirectUrl = SdkSettingUtil.getStringSetting(this, SdkSetting.APP_SCHEMA);
			accessTokenRequest.setRedirect_uri(redirectUrl);

			Gson gson = new Gson();

			String payloadString = gson.toJson(accessTokenRequest);

			// Connectivity is checked only after the JSON is built. When offline, control falls to
			// the final else, leaving success false and userToken empty, and the receiver still
			// gets a -1 result.
			if (!StringUtils.isNullOrWhiteSpace(payloadString) && (HTTPUtils.isHTTPConnectionPossible(this, false))) {

				String url = SettingsUtils.getAuthenticationURL(this);
				url += "/access_token";

				ExternalLogger.d(this, logTag, "url:" + url);

				HttpPost httppost = new HttpPost(url);
				httppost.addHeader("X-DeviceID", DeviceUtils.getDeviceID(this));

				// The payload carries the authorization code, so it is not written to the log
				ExternalLogger.d(this, logTag, "ServiceGetAccessToken Redirect Payload created");
				ExternalLogger.d(this, logTag, "ServiceGetAccessToken URL:" + url);

				HTTPRequestResult httpResult = HTTPUtils.processJSONRequest(this, url, false, false, null, payloadString, httppost,
						SettingsUtils.getHttpLogger(this));

				// A null result or one carrying an exception is treated as a failure before the
				// status code is read.
				if ((httpResult != null) && (httpResult.getException() == null)) {
					if (httpResult.getStatusCode() == HttpURLConnection.HTTP_OK) {
						String responseString = StringUtils.convertStreamToString(this, httpResult.getStream(),
								StringUtils.DEFAULT_STREAM_ENCODING);
						HTTPLogger.logResult(this, SettingsUtils.getHttpLogger(this), responseString);
						GetAccessTokenResponse accessTokenResponse = gson.fromJson(responseString, GetAccessTokenResponse.class);

						// Success requires a non-null parse. Gson returns null for an empty body,
						// so an empty 200 answer still reports -1 with an empty user token.
						if (accessTokenResponse != null) {
							userToken = accessTokenResponse.getUserToken();
							String accessToken = accessTokenResponse.getAccessToken();
							// The user token keys the new user record, and the access token
							// becomes its access GUID, which ServiceOpenDashboard later reads from
							// the active user for its Bearer header.
							UserDataObject user = new UserDataObject(userToken);
							user.setAccessGuid(accessToken);
							user.setIsAnonUser(false);
							UserUtils.addUserToDevice(this, user);
							// ServiceSyncUser is started only on success, and only after the user
							// has been added to the device.
							startService(new Intent(this, ServiceSyncUser.class));
							success = true;
						}
					} else {
						userToken = "";
						ExternalLogger.e(this, logTag, "Error - HttpConnection not ok " + httpResult.getStatusCode());
					}
				} else {
					userToken = "";
					// When the result is null, an empty string is logged in place of the exception
					// message.
					ExternalLogger.e(this, logTag, "Error - http Exception " + (httpResult == null ? "" : httpResult.getException().getMessage()));
				}
			} else {
				userToken = "";
			}

			if (receiver != null) {
				Bundle receiverBundle = new Bundle();

				// The result type is 1 on success and -1 otherwise. The user token is added in
				// both cases, and every failure path leaves it as an empty string.
				if (success)
					receiverBundle.putInt((TalvariaResultReceiver.RESULT_TYPE_KEY), 1);
				else
					receiverBundle.putInt((TalvariaResultReceiver.RESULT_TYPE_KEY), -1);

				receiverBundle.putString(ACCESS_TOKEN_USER_TOKEN, userToken);

				// Send the service code and result back to the listening receiver
				receiver.send(SERVICE_CODE, receiverBundle);

				ExternalLogger.d(this, logTag, "ServiceGetAccessToken SERVICE_CODE Sent");
			}
		}
		return success;
	}
}
