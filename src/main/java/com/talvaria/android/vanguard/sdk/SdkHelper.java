/*
 * Wraps two SDK HTTP calls made through VGDApiService and reports each outcome to an
 * ICompleteListener, passing null on success and a VGDError otherwise. adminLogin posts client
 * credentials to the OAuth2 token endpoint, stores the returned tokens, then fetches a valid
 * access token off the main thread before signalling completion. validateApiKey stores the given
 * key as a setting, checks it against the driver/apikey endpoint and saves the returned client
 * number. Both handle responses the same way: a transport error is passed through, a non-200
 * status becomes a VGDError with code -1, and a callback with neither response nor error gets its
 * own error.
 */
package com.talvaria.android.vanguard.sdk;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.rallevio.risk.telematics.vanguard.sdk.VGDApiService;
import com.rallevio.risk.telematics.vanguard.sdk.errors.VGDError;
import com.rallevio.risk.telematics.vanguard.sdk.interfaces.ICompleteListener;
import com.rallevio.risk.telematics.vanguard.sdk.interfaces.IVGDHttpCompleteListener;
import com.rallevio.risk.telematics.vanguard.sdk.model.VGDHttpRequest;
import com.rallevio.risk.telematics.vanguard.sdk.model.VGDHttpResponse;
import com.talvaria.android.vanguard.dataobjects.UserDataObject;
import com.talvaria.android.vanguard.users.AccessTokenManager;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.vanguard.users.WrongThreadException;
import com.talvaria.android.wunelliutilities.ExternalLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkHelper {
    private static final String TAG = SdkHelper.class.getSimpleName();

    /**
     * Timeout passed to every VGDHttpRequest built here, in whatever unit VGDHttpRequest expects.
     */
    private static int requestTimeout = 30;

    public static void adminLogin(final Context context, final UserDataObject user,
                                  final String externalUserUniqueReferenceId,
                                  final ICompleteListener completeListener) {
        // Form-encoded body in which only the external reference id varies. Uri.encode escapes it,
        // so an id such as "a b&c" is sent as a%20b%26c.
        String bodyContents = "scope=DRV&external_user_unique_reference_id=" + Uri.encode(externalUserUniqueReferenceId) + "&grant_type=client_credentials";

        Map<String, String> headers = new HashMap<>();
        headers.put("accept", "application/json");
        headers    .put("Cache-Control", "no-cache");
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        String login = user.getLogin();
        String password = user.getPassword();
        // HTTP Basic credentials are the login and password joined by a colon. NO_WRAP keeps the
        // Base64 text on one line, as a header value requires.
        String credentials = login + ":" + password;
        String base64EncodedCredentials = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
        headers.put("Authorization", "Basic " + base64EncodedCredentials);

        VGDHttpRequest httpRequest = new VGDHttpRequest(VGDHttpRequest.Method.POST,
                                                        "oauth2/sdk/v1/token",
                                                        headers, bodyContents.getBytes(), requestTimeout);
        VGDApiService apiService = new VGDApiService(context);
        apiService.sendRequest(httpRequest, new IVGDHttpCompleteListener() {
            @Override
            public void onComplete(VGDHttpResponse response, VGDError error) {
                if (error != null) {
                    completeListener.onComplete(error);
                } else if (response != null) {
                    if (response.getStatusCode() == 200) {
                        // The body bytes are decoded with the platform default charset.
                        String jsonTokenString = new String(response.getBody());
                        // A null return from setAuthTokens is treated as failure, and the
                        // resulting error message still quotes status 200.
                        if (UserUtils.setAuthTokens(context, jsonTokenString) == null) {
                            completeListener.onComplete(new VGDError(-1, "Error " + response.getStatusCode() + " getting sdk refresh token"));
                            return;
                        }
                        // The valid-token lookup runs in doInBackground, and a
                        // WrongThreadException from it is logged and reported. Success is
                        // signalled from onPostExecute on the main thread.
                        new AsyncTask<Void,Void,Void>(){
                            @Override
                            protected Void doInBackground(Void... params) {
                                try {
                                    AccessTokenManager.getInstance().getValidToken(context);
                                } catch (WrongThreadException e) {
                                    ExternalLogger.ex(context, TAG, "Error getting real token", e);
                                    completeListener.onComplete(new VGDError(-1, "Error getting real token " + e.getMessage()));
                                }
                                return null;
                            }
                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                completeListener.onComplete(null);
                            }
                        }.execute();
                    } else {
                        completeListener.onComplete(new VGDError(-1, "Error " + response.getStatusCode() + " getting sdk refresh token"));
                    }
                } else {
                    completeListener.onComplete(new VGDError(-1, "No error or response getting sdk refresh token"));
                }
            }
        });

    }

    public static void validateApiKey(final Context context, String clientKey, final ICompleteListener completeListener) {
        // The key is saved before the request is sent and is not rolled back when validation
        // fails.
        SdkSettingUtil.setStringSetting(context, SdkSetting.API_KEY, clientKey);
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json;charset=UTF-8");
        headers.put("accept", "application/json");
        headers.put("Cache-Control", "no-cache");

        VGDHttpRequest httpRequest =
                new VGDHttpRequest(VGDHttpRequest.Method.GET, "driver/apikey", headers, null, requestTimeout);
        VGDApiService apiService = new VGDApiService(context);
        apiService.sendRequest(httpRequest, new IVGDHttpCompleteListener() {
            @Override
            public void onComplete(VGDHttpResponse response, VGDError error) {
                if (error != null){
                    completeListener.onComplete(error);
                }
                else if (response != null){
                    if (response.getStatusCode() == 200){
                        String jsonString = new String(response.getBody());
                        try {
                            JSONObject responseJson = new JSONObject(jsonString);
                            // A clientNumber that is absent or JSON null is stored as the literal
                            // string "null". A body that is not a JSON object raises
                            // JSONException, which is reported as a parse error.
                            if (responseJson.isNull("clientNumber")){
                                SdkSettingUtil.setStringSetting(context, SdkSetting.CLIENT_ID, "null");
                            } else {
                                SdkSettingUtil.setStringSetting(context, SdkSetting.CLIENT_ID, responseJson.getString("clientNumber"));
                            }

                            completeListener.onComplete(null);
                        } catch (JSONException e) {
                            ExternalLogger.ex(context, TAG, "Error parsing client number checking api key.", e);
                            completeListener.onComplete(new VGDError(-1, "Error parsing client number checking api key."));
                        }
                    } else {
                        // Any other status, such as 401, is reported with code -1 and the status
                        // in the message, for example "Error 401 checking api key".
                        completeListener.onComplete(new VGDError(-1, "Error " + response.getStatusCode() + " checking api key"));
                    }
                } else {
                    completeListener.onComplete(new VGDError(-1, "No error or response checking api key"));
                }
            }
        });

    }
}
