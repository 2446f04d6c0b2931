/*
 * Requests an OAuth access token with the password grant and turns the outcome into a result
 * Bundle through the inherited toResultBundle. requestAccessToken first checks connectivity. It
 * then posts the user's login, password, device ID and a fixed scope to the authentication URL's
 * /token endpoint. On a 200 reply it passes the body to UserUtils.setAuthTokens to be stored. The
 * call runs synchronously, so the login and registration tasks call it from their background work
 * and read RESULT_TYPE_KEY, treating 1 as success.
 */
package com.talvaria.android.vanguard.users;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.talvaria.android.vanguard.Utils.HTTPUtils;
import com.talvaria.android.vanguard.dataobjects.UserDataObject;
import com.talvaria.android.vanguard.devices.DeviceUtils;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.HTTPLogger;
import com.talvaria.android.wunelliutilities.HTTPRequestResult;
import com.talvaria.android.wunelliutilities.StringUtils;

import java.util.HashMap;

class AsyncTaskOauthTokenRequest extends UserTaskBase {
    private final Context context;
    private final UserDataObject userDetails;

    AsyncTaskOauthTokenRequest(Context context, UserDataObject userDetails) {
        this.context = context;
        this.userDetails = userDetails;
    }

    /**
     * Every branch assigns result exactly once. The Pair's integer is the status a caller checks,
     * and 1 with "Success" is produced only after the tokens are stored.
     */
    public Bundle requestAccessToken() {
        Bundle result;
        if (HTTPUtils.isHTTPConnectionPossible(context, false)) {
            String serviceUrl = SettingsUtils.getAuthenticationURL(context) + "/token";

            // These are sent as form fields of the POST. client_id is added only when the
            // CLIENT_ID setting reads as non-null.
            HashMap<String, String> urlParams = new HashMap<String, String>();
            urlParams.put("grant_type", "password");
            urlParams.put("username", userDetails.getLogin());
            if(SdkSettingUtil.getIntegerSetting(context, SdkSetting.CLIENT_ID) != null){
                urlParams.put("client_id", SdkSettingUtil.getStringSetting(context, SdkSetting.CLIENT_ID));
            }
            urlParams.put("password", userDetails.getPassword());
            urlParams.put("device_id", DeviceUtils.getDeviceID(context));
            urlParams.put("scope", "DRV");


            HashMap<String, String> headerParam = new HashMap<String, String>();
            headerParam.put("accept", "application/json");
            headerParam.put("Cache-Control", "no-cache");
            HTTPRequestResult httpResult = HTTPUtils.processPOSTRequest(context, serviceUrl, urlParams, headerParam, false, SettingsUtils.getHttpLogger(context));
            // A null result, or one carrying an exception, goes to the final else. Any status
            // other than 200 is reported with that status and "HTTP Error".
            if (httpResult != null && httpResult.getException() == null) {
                ExternalLogger.v(context, "AsyncTaskOauthUserLogin", "status code:" + String.valueOf(httpResult.getStatusCode()));
                if (httpResult.getStatusCode() == 200) {
                    String content = StringUtils.convertStreamToString(context, httpResult.getStream(), StringUtils.DEFAULT_STREAM_ENCODING);
                    HTTPLogger.logResult(context, SettingsUtils.getHttpLogger(context), content);
                    // A null return from setAuthTokens counts as failure, so the result then
                    // carries status 200 together with "HTTP Error".
                    if (UserUtils.setAuthTokens(context, content) != null) {
                        result = toResultBundle(new Pair<Integer, String>(1, "Success"));
                    } else {
                        result = toResultBundle(new Pair<Integer, String>(httpResult.getStatusCode(), "HTTP Error"));
                    }
                } else {
                    result = toResultBundle(new Pair<Integer, String>(httpResult.getStatusCode(), "HTTP Error"));
                }
            } else {
                // When the request threw, the exception's message becomes the text. When there is
                // no result at all, a fixed code and "HTTP Error" are used.
                result = toResultBundle(new Pair<Integer, String>(httpResult != null ? httpResult.getStatusCode() : 98304, httpResult != null && httpResult.getException() != null ? httpResult.getException().getMessage() : "HTTP Error"));
            }
        } else {
            // No request is attempted, and the result uses HTTPUtils.NO_INTERNET_CONNECTION as its
            // code.
            result = toResultBundle(new Pair<Integer, String>(HTTPUtils.NO_INTERNET_CONNECTION, "No internet connection"));
        }
        return result;
    }
}
