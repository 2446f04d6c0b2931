/*
 * Asks the authentication server for a dashboard redirect. doServiceWork builds a
 * GetOpenDashboardRequest from the SDK client id and the dashboard authentication URL. It posts
 * the request to the /auth_code path with the device id, the active user token and a Bearer header
 * carrying the access GUID that ServiceGetAccessToken stores on the user. The dashboard URL is
 * read from the JSON body of a 302 answer, with redirects turned off. A receiver, if given, gets 1
 * or -1 under SERVICE_CODE with the URL, plus an error text on failure.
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
import com.talvaria.android.vanguard.devices.DeviceUtils;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.HTTPLogger;
import com.talvaria.android.wunelliutilities.HTTPRequestResult;
import com.talvaria.android.wunelliutilities.StringUtils;
import com.talvaria.android.wunelliutilities.TalvariaResultReceiver;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

import java.net.HttpURLConnection;

public class ServiceOpenDashboard extends AsyncServiceBase {

	private static final String logTag = ServiceOpenDashboard.class.getSimpleName();

	/**
	 * Service code
	 */
	public static final int SERVICE_CODE = 12237499;

	public static final String OPEN_DASHBOARD_URL = "open_dashboard_url";
	public static final String OPEN_DASHBOARD_ERROR = "open_dashboard_error";

	public ServiceOpenDashboard() {
		super(logTag);
	}

	@Override
	protected boolean doServiceWork(ResultReceiver receiver, Intent intent) {

		boolean success = false;
		String redirectUrl = "";
		String errorMessage = "";

		GetOpenDashboardRequest redirectRequest = new GetOpenDashboardRequest();
		redirectRequest.setClient_id(SdkSettingUtil.getIntegerSetting(getApplicationContext(), SdkSetting.CLIENT_ID));
		String dashboardUrl = SettingsUtils.getDashboardAuthenticationURL(this);
		// The trailing slash is stripped before the value is used as redirect_uri; for example, a
		// setting ending in "/dashboard/" is sent ending in "/dashboard".
		dashboardUrl = StringUtils.removeTrailingSlash(dashboardUrl);
		redirectRequest.setRedirect_uri(dashboardUrl);
		redirectRequest.setResponse_type("token");

		Gson gson = new Gson();

		ExternalLogger.d(this, "ServiceOpenDashboard started");

		// Lack of connectivity is only logged here. Execution continues, and the request is still
		// attempted.
		if (!HTTPUtils.isHTTPConnectionPossible(this, false)) {
			ExternalLogger.w(this, "AsyncTaskOpenDashboard aborting due to no internet connection");
		}

		String payloadString = gson.toJson(redirectRequest);

		if (!StringUtils.isNullOrWhiteSpace(payloadString)) {
			String url = SettingsUtils.getAuthenticationURL(this);
			url += "/auth_code";

			ExternalLogger.i(this, logTag, "url:" + url);

			HttpPost httppost = new HttpPost(url);

			httppost.addHeader("X-DeviceID", DeviceUtils.getDeviceID(this));
			httppost.addHeader("X-UserToken", UserUtils.getActiveUserToken(this));
			// This header reads the access GUID from the active user, so it depends on a user
			// having been stored on the device first.
			httppost.addHeader("Authorization", "Bearer " + UserUtils.getActiveUser(this).getAccessGuid());

			// The dashboard URL comes back in the body of a redirect, so redirects must not be followed
			HttpParams httpParams = new BasicHttpParams();
			httpParams.setParameter("http.protocol.handle-redirects", false);

			httppost.setParams(httpParams);

			ExternalLogger.d(this, logTag, "ServiceOpenDashboard Redirect Payload:" + payloadString);
			ExternalLogger.d(this, logTag, "ServiceOpenDashboard URL:" + url);

			HTTPRequestResult httpResult = HTTPUtils.processJSONRequest(this, url, false, false, null, payloadString, httppost,
					SettingsUtils.getHttpLogger(this));

			// A null result or an exception sets the error text "httpResult exception", and no
			// status code is examined.
			if ((httpResult == null) || (httpResult.getException() != null)) {
				errorMessage = "httpResult exception";
				ExternalLogger.e(this, errorMessage);
			} else {
				// A 200 is logged but does not count as success, because the URL is read only from
				// a 302 body. In that case the receiver gets -1 with an empty error string and an
				// empty URL.
				if (httpResult.getStatusCode() == HttpURLConnection.HTTP_OK) {
					ExternalLogger.w(this, logTag, "http OK");
				} else if (httpResult.getStatusCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
					ExternalLogger.d(this, logTag, "http moved");
					String responseString = StringUtils.convertStreamToString(this, httpResult.getStream(),
							StringUtils.DEFAULT_STREAM_ENCODING);
					HTTPLogger.logResult(this, SettingsUtils.getHttpLogger(this), responseString);
					// A non-blank 302 body is parsed and its redirect_uri returned, which is null
					// if that key is absent; authorization_code is never read. A blank body gives
					// the error "http response not ok".
					if (!StringUtils.isNullOrWhiteSpace(responseString)) {
						GetOpenDashboardResponse response = gson.fromJson(responseString, GetOpenDashboardResponse.class);
						redirectUrl = response.getRedirect_uri();
						success = true;
						errorMessage = "";
					} else {
						errorMessage = "http response not ok";
						ExternalLogger.e(this, errorMessage);
						redirectUrl = "";
					}
				} else {
					// Any status other than 200 or 302, such as 401 or 500, is reported as "http
					// connection not ok".
					errorMessage = "http connection not ok";
					ExternalLogger.e(this, errorMessage);
				}
			}
		} else {
			errorMessage = "Unable to create JSON string";
			ExternalLogger.e(this, errorMessage);
		}

		if (receiver != null) {
			Bundle receiverBundle = new Bundle();

			// The error text is added only on failure. The URL key is always present and stays
			// empty unless it was set from a parsed 302 body.
			if (success)
				receiverBundle.putInt((TalvariaResultReceiver.RESULT_TYPE_KEY), 1);
			else {
				receiverBundle.putInt((TalvariaResultReceiver.RESULT_TYPE_KEY), -1);
				receiverBundle.putString(OPEN_DASHBOARD_ERROR, errorMessage);
			}

			receiverBundle.putString(OPEN_DASHBOARD_URL, redirectUrl);

			// Send the service code and result back to the listening receiver
			receiver.send(SERVICE_CODE, receiverBundle);
		}

		return success;

	}

}
