/*
 * Sends the device's push token to the service's /user/updatepush endpoint in the background and,
 * on success, updates the local device row. Inputs are checked in order: the user token (only when
 * OAuth2 is off), then the push token, then connectivity, and each check returns early with a
 * failure pair. The request JSON goes through HTTPUtils with the inherited authenticator, and only
 * a 200 response without an exception is read and parsed as a GenericResponse. The returned pair
 * holds a status first (1 success, 0 failure, or HTTPUtils.NO_INTERNET_CONNECTION) and a message
 * second.
 */
package com.talvaria.android.vanguard.push;

import android.content.ContentValues;
import android.content.Context;
import android.util.Pair;

import com.google.gson.Gson;
import com.talvaria.android.vanguard.Utils.HTTPUtils;
import com.talvaria.android.vanguard.base.AsyncAuthenticatedTaskBase;
import com.talvaria.android.vanguard.devices.DeviceUtils;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.sqlite.ProviderDevices;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.vanguard.webservicepojo.GenericResponse;
import com.talvaria.android.vanguard.webservicepojo.UpdatePushTokenRequest;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.HTTPLogger;
import com.talvaria.android.wunelliutilities.HTTPRequestResult;
import com.talvaria.android.wunelliutilities.StringUtils;

public class AsyncTaskUpdatePush extends AsyncAuthenticatedTaskBase<Void, Void, Pair<Integer, String>> {

    public AsyncTaskUpdatePush(Context context) {
        super(context);
    }

    @Override
    protected Pair<Integer, String> doTaskInBackground(Void... params) {
        ExternalLogger.i(mContext, "AsyncTaskUpdatePush started");

        Pair<Integer, String> result;
        UpdatePushTokenRequest requestParams = new UpdatePushTokenRequest();

        String pushToken = DeviceUtils.getGCMToken(mContext);

        // With OAuth2 enabled the user token is left unset on the request. Only the other path
        // requires a non-blank user token, and a missing one is reported before any push-token
        // problem.
        if (!UserUtils.isOAuth2Enable(mContext)) {

            String userToken = UserUtils.getActiveUserToken(mContext);
            if (StringUtils.isNullOrWhiteSpace(userToken)) {
                ExternalLogger.w(mContext, "AsyncTaskUpdatePush invalid input params");
                result = new Pair<>(0, "AsyncTaskUpdatePush invalid input params");
                return result;
            }

            requestParams.setUsertoken(userToken);
        }

        // A blank push token gives the same message text as a missing user token; only the log
        // line tells the two apart.
        if (StringUtils.isNullOrWhiteSpace(pushToken)) {
            ExternalLogger.w(mContext, "AsyncTaskUpdatePush invalid pushtoken");
            result = new Pair<>(0, "AsyncTaskUpdatePush invalid input params");
            return result;
        }

        requestParams.setPushtoken(pushToken);

        Gson gson = new Gson();
        String requestJSON = gson.toJson(requestParams);

        // The Wi-Fi-only flag passed here is the journey-upload setting. A blank JSON body and a
        // negative connectivity check both return NO_INTERNET_CONNECTION.
        boolean canMakeServiceCall = HTTPUtils.isHTTPConnectionPossible(mContext, SettingsUtils.getJourneyUploadUseWifiOnly(mContext));
        if (StringUtils.isNullOrWhiteSpace(requestJSON) || !canMakeServiceCall) {
            result = new Pair<>(HTTPUtils.NO_INTERNET_CONNECTION, "No internet connection");
            return result;
        }

        String requestUrl = SettingsUtils.getServiceBaseUrl(mContext) + "/user/updatepush";
        HTTPRequestResult requestResult = HTTPUtils.processJSONRequest(mContext,
                requestUrl,
                false,
                false,
                authenticator,
                requestJSON,
                SettingsUtils.getHttpLogger(mContext));

        // A null result, a transport exception and any status other than 200 all fall through to
        // the generic error at the end.
        if (null != requestResult && null == requestResult.getException() && requestResult.getStatusCode() == 200) {
            String response = StringUtils.convertStreamToString(mContext,
                    requestResult.getStream(),
                    StringUtils.DEFAULT_STREAM_ENCODING);

            HTTPLogger.logResult(mContext, SettingsUtils.getHttpLogger(mContext), response);

            if (StringUtils.isNullOrWhiteSpace(response)) {
                result = new Pair<>(0, "Empty response for update/push - Returning");
                return result;
            }

            GenericResponse jsonResult = gson.fromJson(response, GenericResponse.class);

            // Result code 1 is the only success; any other code returns 0 with the server's own
            // message.
            if (jsonResult.getResultcode() == 1) {
                ContentValues values = new ContentValues();

                int updatedWithVulcan = 0;
                updatedWithVulcan = DeviceUtils.deviceUpdatedWithVulcan(mContext) ? 1 : 0;

                // Mark the local device as push-synced and store its Vulcan update state
                values.put("i", 1);
                values.put("h", updatedWithVulcan);

                // The selection and its arguments are null, so every row the local-devices URI
                // resolves to receives both values.
                mContext.getContentResolver().update(ProviderDevices.getDevicesUpdateLocal(mContext),
                        values,
                        null,
                        null);

                ExternalLogger.i(mContext, "AsyncTaskUpdatePush success");
                // Success carries no message, so callers must test the first value rather than the
                // second.
                result = new Pair<>(1, null);
                return result;
            }

            ExternalLogger.i(mContext, "AsyncTaskUpdatePush failed");
            result = new Pair<>(0, jsonResult.getResultmessage());
            return result;
        }

        result = new Pair<>(0, "GeneralError error");
        return result;
    }

    @Override
    protected void onPostExecute(Pair<Integer, String> result) {

    }
}
