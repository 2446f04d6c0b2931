/*
 * Exchanges the active user's legacy user token and access GUID for OAuth tokens at the
 * authentication URL's /token_migrate endpoint. doServiceWork requires both values to be non-blank
 * and posts them as form fields. On a 200 reply it stores the new tokens with
 * UserUtils.setAuthTokens, the same call the OAuth token request uses. A caller learns the outcome
 * only through the supplied ResultReceiver, as result type 1 or -1 under
 * SERVICE_OATUH_MIGRATE_CODE.
 */
package com.talvaria.android.vanguard.users;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.talvaria.android.vanguard.Utils.HTTPUtils;
import com.talvaria.android.vanguard.base.AsyncAuthenticatedServiceBase;
import com.talvaria.android.vanguard.dataobjects.UserDataObject;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.HTTPLogger;
import com.talvaria.android.wunelliutilities.HTTPRequestResult;
import com.talvaria.android.wunelliutilities.StringUtils;
import com.talvaria.android.wunelliutilities.TalvariaResultReceiver;

import java.util.HashMap;

public class ServiceTokenMigrate extends AsyncAuthenticatedServiceBase {
    public static final int SERVICE_OATUH_MIGRATE_CODE = 13290427;
    /**
     * UserSessionManager.userLogin picks the OAuth login task only when ENABLE_OAUTH2 is on and
     * SettingsUtils.getOAuthMigrationState equals this value.
     */
    public static final int OAUTH2_MIGRATION_STATUS_MIGRATED = -1;
    public static final int OAUTH2_MIGRATION_ATTEMPT_MAX = 2;
    private static final String LOG_TAG = ServiceTokenMigrate.class.getSimpleName();

    /**
     * The given name is passed to the base service. The no-argument constructor below uses the
     * class's simple name instead.
     */
    public ServiceTokenMigrate(String name) {
        super(name);
    }

    public ServiceTokenMigrate() {
        super(LOG_TAG);
    }

    @Override
    protected boolean doServiceWork(ResultReceiver receiver, Intent intent) {
        boolean bResult = false;

        HTTPRequestResult httpResult;
        ExternalLogger.d(this, LOG_TAG, "AccessTokenManager Started");
        UserDataObject localUser = UserUtils.getActiveUser(this);

        // When the user or either credential is missing, nothing is posted and no result is sent
        // to the receiver, so a caller waiting on it hears nothing.
        if(localUser != null && !StringUtils.isNullOrWhiteSpace(localUser.getUserToken()) && !StringUtils.isNullOrWhiteSpace(localUser.getAccessGuid())){
            boolean migrated = false;
            String serviceUrl;
            String result;
            HashMap<String, String> urlParams;
            if (HTTPUtils.isHTTPConnectionPossible(this, false)) {
                // Removing a trailing slash first means an authentication URL ending in "/" still
                // joins cleanly with the endpoint path.
                serviceUrl = StringUtils.removeTrailingSlash(SettingsUtils.getAuthenticationURL(this)) + "/token_migrate";

                urlParams = new HashMap<String, String>();
                urlParams.put("user_token", localUser.getUserToken());
                urlParams.put("access_token", localUser.getAccessGuid());
                urlParams.put("Accept", "application/json");

                HashMap<String, String> headerParam = new HashMap<String, String>();
                headerParam.put("Content-Type", "application/x-www-form-urlencoded");

                // Both the request and its logger are given the application context rather than
                // the service itself.
                httpResult = HTTPUtils.processPOSTRequest(getApplicationContext(), serviceUrl, urlParams, headerParam, false, SettingsUtils.getHttpLogger(getApplicationContext()));

                if (httpResult != null && httpResult.getException() == null) {
                    if (httpResult.getStatusCode() == 200) {
                        ExternalLogger.i(this, LOG_TAG, "HTTP_OK");

                        result = StringUtils.convertStreamToString(this, httpResult.getStream(), StringUtils.DEFAULT_STREAM_ENCODING);
                        HTTPLogger.logResult(this, SettingsUtils.getHttpLogger(this), result);
                        // Only a non-null return from setAuthTokens marks the migration as done. A
                        // 200 reply whose body yields null leaves migrated false.
                        if (UserUtils.setAuthTokens(this, result) != null) {
                            ExternalLogger.i(this, LOG_TAG, "Token migrated");

                            migrated = true;
                        }
                    } else {
                        ExternalLogger.i(this, LOG_TAG, "Fail to retrieve new access token.");
                    }
                } else {
                    ExternalLogger.i(this, LOG_TAG, "Exception to retrieve new access token.");
                }
            } else {
                ExternalLogger.i(this, LOG_TAG, "No connection - Return null");
            }

            // the outcome is only returned when a receiver was supplied
            if(receiver != null) {
                Bundle bundle = new Bundle();
                // Every unsuccessful branch above, including the no-connection case, leaves
                // migrated false and so reports -1.
                if(migrated){
                    bundle.putInt(TalvariaResultReceiver.RESULT_TYPE_KEY, 1);
                }else {
                    bundle.putInt(TalvariaResultReceiver.RESULT_TYPE_KEY, -1);
                }
                receiver.send(SERVICE_OATUH_MIGRATE_CODE, bundle);
                bResult = migrated;
            }
        }else{
            ExternalLogger.e(this, LOG_TAG, "User without a valid userToken or AccessGuid value. Returning");
        }
        return bResult;
    }

}
