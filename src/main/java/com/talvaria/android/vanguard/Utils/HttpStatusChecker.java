/*
 * Turns an HTTP error response into a local broadcast and, for auth failures, may log out the
 * current user. The map-based and byte-based overloads of handleBadStatusCode both convert their
 * input and call the Header-array version. That version picks the broadcast action from the status
 * code and parses the body as JSON. It forces logout when a user is active and either the
 * X-AuthNextActionCode header is "1" or the JSON "error" field is "access_denied". Logout clears
 * the local session, deactivates the user when the body's resultcode matches a configured code,
 * then announces the state change.
 */
package com.talvaria.android.vanguard.Utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.common.base.Joiner;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.talvaria.android.vanguard.users.UserSessionManager;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.wunelliutilities.ExternalLogger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpStatusChecker {

  public static final String BROADCAST_HTTP_UNAUTHORISED= "com.talvaria.android.http.unauthorised";

    public static final String BROADCAST_HTTP_NOT_TRACKED= "com.talvaria.android.http.nottracked";
    public static final String BROADCAST_HTTP_FORBIDDEN= "com.talvaria.android.http.forbidden";
    public static final String KEY_USER_LOGGED_OUT= "USER_LOGGED_OUT";
    
  /**
   * Statuses 400, 401 and 403 count as auth failures, and logout is only considered for these.
   */
  private static final int[] AUTH_STATUS_CODES = {
    HttpStatus.SC_BAD_REQUEST,
    HttpStatus.SC_UNAUTHORIZED,
    HttpStatus.SC_FORBIDDEN
  };

  private Context context;

  public HttpStatusChecker(Context context) {
    this.context = context;
  }

  public void handleBadStatusCode(int statusCode, Header[] headers,String content) {

    //Create a broadcast intent for any objects that need
    //to handle adverse responses from the server.

    Intent broadcast;

    // 400 and 401 share the unauthorised action. Any other code, for example 404, still
    // broadcasts, under the not-tracked action.
    switch(statusCode)
    {
      case HttpStatus.SC_BAD_REQUEST:
      case HttpStatus.SC_UNAUTHORIZED:
        broadcast= new Intent(BROADCAST_HTTP_UNAUTHORISED);
        break;

      case HttpStatus.SC_FORBIDDEN:
          broadcast= new Intent(BROADCAST_HTTP_FORBIDDEN);
          break;


      default:
        broadcast= new Intent(BROADCAST_HTTP_NOT_TRACKED);
    }

    boolean userLoggedOut = false;

    // Logout if needed.

    if ((UserUtils.getActiveUser(context) != null) && isAuthFailureStatus(statusCode)) {

      JSONObject response = null;

      Integer resultCode = null;

      // If the body is not a JSON object, or its resultcode is not an integer, the exception
      // resets response to null, so only the header check can force logout.
      if (content != null) {
        try {
          response = new JSONObject(content);

          if (response.has("resultcode")) {
            resultCode = response.getInt("resultcode");
          }
        } catch (Exception e) {
          response = null;
        }
      }

      if (shouldForceLogout(statusCode, headers, response)) {
        ExternalLogger.i(context, "Forcing user logout from http response");
        logoutUser(resultCode);
        userLoggedOut = true;
      }
    }

    // Each header becomes an extra keyed by its name, so a repeated name keeps the last value. The
    // logout flag is added afterwards, so a header named USER_LOGGED_OUT cannot replace it.
    if (headers != null) {
      for (Header header: headers) {
        broadcast.putExtra(header.getName(), header.getValue());
      }
    }

    broadcast.putExtra(KEY_USER_LOGGED_OUT, userLoggedOut);
    LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
  }

  private boolean shouldForceLogout(int statusCode, Header[] headers, JSONObject response) {

    if (!isAuthFailureStatus(statusCode)) {
      return false;
    }

    //If we got a header telling us the app user should be logged out, do it.

    Header ner = findHeader("X-AuthNextActionCode", headers);

    // Only the exact value "1" forces logout; a missing header or any other value falls through to
    // the body check.
    if ((ner != null) && "1".equals(ner.getValue())) {
      return true;
    }

    // If we got a response that shows the connect session has ended, log the user out.

    try {
      String sessionError = getErrorValue(response);

      // getErrorValue returns null for a null response or one without "error", so this check is
      // simply false in those cases.
      if ("access_denied".equals(sessionError)) {
        return true;
      }

    } catch (JSONException e) {}

    return false;
  }

  private String getErrorValue(JSONObject response) throws JSONException {
    if ((response != null) && response.has("error")) {
      return response.getString("error");
    } else {
      return null;
    }
  }

  private boolean isAuthFailureStatus(int statusCode) {

    boolean inList = false;

    for (int code: AUTH_STATUS_CODES) {
      if (statusCode == code) {
        inList = true;
        break;
      }
    }
    return inList;
  }

  private Header findHeader(String key, Header[] headers) {

    if (headers != null) {
      if (key != null) {
        for (Header h: headers) {
          if (key.equals(h.getName())) {
            return h;
          }
        }
      }
    }
    return null;
  }

  public boolean shouldDeactivateUser(Integer resultCode) {
    int targetCode = SdkSettingUtil.getIntegerSetting(context, SdkSetting.USER_DEACTIVATE_CODE);

    // A configured value of 0 turns deactivation off. For example, with the setting at 1005 and a
    // body resultcode of 1005 the user is deactivated; a missing resultcode never matches.
    return (targetCode != 0) && (resultCode != null) && (targetCode == resultCode);
  }

  public void logoutUser(Integer resultCode) {

    UserUtils.userLogoutLocal(context);

    if (shouldDeactivateUser(resultCode)) {
      DeactivateUtils.deactivate(context, UserUtils.getActiveUserId(context));
    }

    UserSessionManager.sendLogoutStateChange(context);
  }
  
  
  //============================================================================================================================
  // PUBLIC CONVENIENCE METHODS
  //============================================================================================================================
  
  public void handleBadStatusCode(int statusCode, Map<String, List<String>> headersMap,String content)
  {
	  List<Header> headerList = new ArrayList<Header>();

	  if (headersMap != null)
	  {
		  Set<String> keys = headersMap.keySet();

		  for (String key : keys)
		  {
			  if (key != null)
			  {
				  List<String> value = headersMap.get(key);

				  if (value != null)
				  {
					  // All values for one name are joined with newlines into a single header, so
					  // ["a", "b"] becomes "a\nb". Null keys, such as the status-line entry
					  // HttpURLConnection reports, are skipped.
					  headerList.add(new BasicHeader(key, Joiner.on('\n').join(headersMap.get(key))));
				  }
			  }
		  }
	  }

	  handleBadStatusCode(statusCode,headerList.toArray(new Header[0]),content);
  }
  
  public void handleBadStatusCode(int statusCode, Header[] headersArray, byte[] content, String encoding)
  {
		try
		{
			// With an unknown encoding the status is still reported, but without a body, so only
			// the header can trigger logout.
			handleBadStatusCode(statusCode, headersArray, (content == null) ? null : new String(content, encoding));
		} catch (UnsupportedEncodingException e)
		{
			handleBadStatusCode(statusCode, headersArray, null);
			
		}	  
  }
}
