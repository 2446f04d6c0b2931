/*
 * Hands out an access token for the active user, reusing the stored one while
 * UserUtils.isValidToken accepts it and otherwise sending the stored refresh token to the
 * authentication server's /token endpoint. getValidToken serializes callers on one shared lock and
 * falls through to fetchTokenFromServer. That method refuses to run on the main thread and passes
 * the network exchange to refreshAccessToken. The response body goes to UserUtils.setAuthTokens,
 * and the token of the user it returns is what callers receive, once it has been checked for
 * validity again.
 */
package com.talvaria.android.vanguard.users;

import android.content.Context;
import android.os.Looper;

import com.talvaria.android.vanguard.Utils.HTTPUtils;
import com.talvaria.android.vanguard.Utils.HttpStatusChecker;
import com.talvaria.android.vanguard.dataobjects.UserDataObject;
import com.talvaria.android.vanguard.devices.DeviceUtils;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.HTTPLogger;
import com.talvaria.android.wunelliutilities.HTTPRequestResult;
import com.talvaria.android.wunelliutilities.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class AccessTokenManager {

	/**
	 * Created lazily by getInstance, which is synchronized so two first callers cannot build two
	 * instances.
	 */
	private static AccessTokenManager instance;
	/**
	 * Used only as the monitor for synchronized in getValidToken. Only one check-and-refresh runs
	 * at a time, and a thread that waited may then find a valid token instead of refreshing again.
	 */
	private ReentrantLock tokenLock = new ReentrantLock();

	protected AccessTokenManager() {
	}

	public static synchronized AccessTokenManager getInstance() {
		if (instance == null) {
			instance = new AccessTokenManager();
		}
		return instance;
	}

	/**
	 * Retrieve a valid token, ensuring that only one access token is
	 * refreshed/retrieved at any given time.
	 * 
	 * @param context
	 * @return Access token String
	 * @throws WrongThreadException
	 *             thrown when the method is called from a thread that is not
	 *             suitable for background processing/network operations
	 */
	public String getValidToken(Context context) throws WrongThreadException {
		ExternalLogger.i(context, "TokenManager", "Get valid access token");
		// Holding the lock across both the check and the fetch stops two threads from each seeing
		// an expired token and sending two refresh requests. A still-valid token returns without
		// the thread check, so WrongThreadException arises only when a fetch is needed.
		synchronized (tokenLock) {
			String accessToken = null;
			UserDataObject user = UserUtils.getActiveUser(context);
			if (user == null || !UserUtils.isValidToken(user)) {
				accessToken = fetchTokenFromServer(context);
			} else {
				accessToken = user.getAccessToken();
			}
			return accessToken;
		}
	}

	/**
	 * Retrieve the access token from the server, throwing an exception if
	 * invoked from the UI thread.
	 * 
	 * @param context
	 * @return Access token String
	 * @throws WrongThreadException
	 *             thrown when this method is called from the UI thread
	 */
	private String fetchTokenFromServer(Context context) throws WrongThreadException {
		ExternalLogger.i(context, "TokenManager", "Trying to get the access token from the servers");
		String validToken = "";
		
		// Checks both the main looper's thread and the current looper, because network I/O is not
		// allowed on Android's main thread.
		if (Looper.getMainLooper().getThread() == Thread.currentThread() || Looper.myLooper() == Looper.getMainLooper()) {
			ExternalLogger.e(context, "TokenManager", "This method can not be retrieved from main UI Thread.");
			throw new WrongThreadException();
		}

		UserDataObject user = refreshAccessToken(context);
		// The returned user may be null or carry a stale token, for example with no connection or
		// after a server error. Validity is therefore checked again here, and on failure the
		// caller gets an empty string rather than null.
		if (user != null && UserUtils.isValidToken(user)) {
			validToken = user.getAccessToken();

		} else {
			ExternalLogger.e(context, "TokenManager", "We could not retrieve a valid access token from the server");
		}

		return validToken;
	}

	/*
	 * Attempts to refresh the access token using the refresh token
	 */
	private UserDataObject refreshAccessToken(Context context) {

		ExternalLogger.i(context, "TokenManager", "AccessTokenManager Started");

		UserDataObject user = UserUtils.getActiveUser(context);

		// Without a refresh token there is nothing to exchange, so null is returned and
		// fetchTokenFromServer yields an empty token.
		if (user == null || StringUtils.isNullOrWhiteSpace(user.getRefreshToken())) {
			ExternalLogger.e(context, "TokenManager", "User without a valid refresh token. Returning");
			return null;
		}

		// refresh the token
		if (HTTPUtils.isHTTPConnectionPossible(context, false)) {

			try {
				// The trailing slash is stripped first, so a base URL ending in '/' still produces
				// a single slash before token.
				String tokenEndpoint = StringUtils.removeTrailingSlash(SettingsUtils.getAuthenticationURL(context)) + "/token";
				HttpPost httpPost = new HttpPost(tokenEndpoint);

				List<NameValuePair> nvps = new ArrayList<>();
				nvps.add(new BasicNameValuePair("grant_type", "refresh_token"));
				nvps.add(new BasicNameValuePair("refresh_token", user.getRefreshToken()));
				nvps.add(new BasicNameValuePair("device_id", DeviceUtils.getDeviceID(context)));

				// The UrlEncodedFormEntity constructor can throw the UnsupportedEncodingException
				// caught below. In that case the active user read at the start is returned
				// unchanged.
				httpPost.setEntity(new UrlEncodedFormEntity(nvps));
				httpPost.addHeader("accept", "application/json");
				httpPost.addHeader("cache-control", "no-cache");
				httpPost.addHeader("Content-Type", "application/x-www-form-urlencoded");	

				HTTPRequestResult httpResult = HTTPUtils.processJSONRequest(context, tokenEndpoint, false, false, null, "", httpPost, SettingsUtils.getHttpLogger(context));
				if (httpResult != null) {
					if (HttpURLConnection.HTTP_OK == httpResult.getStatusCode() && httpResult.getException() == null) {

						ExternalLogger.i(context, "TokenManager", "HTTP_OK");

						String resultString = StringUtils.convertStreamToString(context, httpResult.getStream(), StringUtils.DEFAULT_STREAM_ENCODING);
						HTTPLogger.logResult(context, SettingsUtils.getHttpLogger(context), resultString);

						// The raw JSON body goes to setAuthTokens, and the user it returns
						// replaces the one read above.
						user = UserUtils.setAuthTokens(context, resultString);

					} else {
						ExternalLogger.i(context, "TokenManager", (httpResult.getException() == null ? "Fail" : "Exception") + " to retrieve new access token.");

						new HttpStatusChecker(context).handleBadStatusCode(httpResult.getStatusCode(), httpResult.getHeaders(), httpResult.getBytes(), StringUtils.DEFAULT_STREAM_ENCODING);

						// The active user is read again after the status handler has run, so the
						// caller sees what is stored at that point rather than the copy read at
						// the start.
						user = UserUtils.getActiveUser(context);
					}

				} else {
					ExternalLogger.i(context, "TokenManager", "Exception to retrieve new access token.");
				}

			} catch (UnsupportedEncodingException e) {
				ExternalLogger.ex(context, "TokenManager", "Bad response to get new access token.", e);
			}

		} else {
			// We have no connection, so returning user data object with the
			// latest available token (invalid)
			ExternalLogger.i(context, "TokenManager", "No connection - Returning UserDataObject with the latest available token (invalid).");
		}

		// May be null or hold an invalid token; fetchTokenFromServer re-checks it before use.
		return user;
	}
}
