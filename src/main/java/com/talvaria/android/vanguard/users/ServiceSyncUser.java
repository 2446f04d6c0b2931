/*
 * Posts a JSON user sync request, applies the server's reply to the stored user and stats, and
 * reports the outcome by local broadcast. doServiceWork builds a SyncUserRequest with the required
 * stat types and adds the legacy user token only when OAuth2 is off. It sends the request through
 * HTTPUtils.processJSONRequest with the inherited authenticator. On a 200 reply, a deactivating
 * result code logs the user out, while result code 1 copies the profile fields into the active
 * user and stores the stats. Listeners on USER_SYNCD_BROADCAST receive result type 1 after the
 * stats are stored, or -1 on any failure.
 */
package com.talvaria.android.vanguard.users;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.talvaria.android.vanguard.Utils.HTTPUtils;
import com.talvaria.android.vanguard.Utils.HttpStatusChecker;
import com.talvaria.android.vanguard.base.AsyncAuthenticatedServiceBase;
import com.talvaria.android.vanguard.dataobjects.UserDataObject;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.webservicepojo.SyncUserRequest;
import com.talvaria.android.vanguard.webservicepojo.SyncUserResponse;
import com.talvaria.android.vanguard.webservicepojo.UserDetailsFull;
import com.talvaria.android.wunelliutilities.ConversionUtils;
import com.talvaria.android.wunelliutilities.ExternalLogger;
import com.talvaria.android.wunelliutilities.HTTPLogger;
import com.talvaria.android.wunelliutilities.HTTPRequestResult;
import com.talvaria.android.wunelliutilities.StringUtils;
import com.talvaria.android.wunelliutilities.TalvariaResultReceiver;

/**
 * perform sync user and retrieve full details from the server
 */
public class ServiceSyncUser extends AsyncAuthenticatedServiceBase {

    public static final int SERVICE_CODE = 250941543;
    /**
     * This is the action of the local broadcast sent on both success and failure. Receivers read
     * RESULT_TYPE_KEY from it.
     */
    public static final String USER_SYNCD_BROADCAST = "user_syncd_broadcast";
    public static final String USER_SYNCD_KEY = "user_syncd_key";
    private static final String LOG_TAG = ServiceSyncUser.class.getSimpleName();

    public ServiceSyncUser() {
        super(LOG_TAG);
    }

    @Override
    protected boolean doServiceWork(ResultReceiver receiver, Intent intent) {
        boolean bResult = false;
        SyncUserRequest requestObject = new SyncUserRequest();

        // With OAuth2 enabled, the token field is left unset and the request depends on the
        // authenticator passed to processJSONRequest below.
        if(!UserUtils.isOAuth2Enable(this)){
            requestObject.setUsertoken(UserUtils.getActiveUserToken(this));
        }

        requestObject.setStats(UserUtils.getRequiredStatTypes(this));

        Gson gson = new Gson();

        String json = gson.toJson(requestObject);
        // A blank JSON string or no connection skips the request entirely and falls straight
        // through to the failure broadcast at the end.
        if (!StringUtils.isNullOrWhiteSpace(json) && HTTPUtils.isHTTPConnectionPossible(this, false)) {

            String url = SettingsUtils.getServiceBaseUrl(this);
            url += "/user/sync";

            HTTPRequestResult httpResult = HTTPUtils.processJSONRequest(this, url, false, false, authenticator, json, SettingsUtils.getHttpLogger(this));

            if (httpResult != null && httpResult.getException() == null) {
                if (httpResult.getStatusCode() == 200) {
                    String content = StringUtils.convertStreamToString(this, httpResult.getStream(), StringUtils.DEFAULT_STREAM_ENCODING);
                    HTTPLogger.logResult(this, SettingsUtils.getHttpLogger(this), content);

                    // Gson returns null for empty content, which is why each later use of
                    // responseData is checked for null first.
                    SyncUserResponse responseData = gson.fromJson(content, SyncUserResponse.class);
                    // This Intent is built for every 200 reply but is sent only when the reply
                    // includes stats.
                    Intent broadcastIntent = new Intent(USER_SYNCD_BROADCAST);
                    HttpStatusChecker checker = new HttpStatusChecker(this);
                    // A deactivating result code logs the user out; the failure broadcast follows.
                    if(responseData != null && checker.shouldDeactivateUser(responseData.getResultcode())) {
                        checker.logoutUser(responseData.getResultcode());
                        ExternalLogger.w(this,LOG_TAG, "User deactivation triggered. Abort.");
                    } else{
                        // result code 1 means success
                        if (responseData != null && responseData.getResultcode() == 1) {
                            UserDetailsFull userDetailsFull = responseData.getUser();
                            UserDataObject userData = UserUtils.getActiveUser(this);

                            // Without a user block or a stored active user, the stored user is left
                            // untouched, but stats below are still applied.
                            if(userDetailsFull != null && userData != null){
                                userData.setLogin(userDetailsFull.getLogin());
                                userData.setEmail(userDetailsFull.getEmail());
                                userData.setFirstName(userDetailsFull.getFirstname());
                                userData.setRegion(userDetailsFull.getRegion());
                                userData.setSurName(userDetailsFull.getSurname());
                                if(userDetailsFull.getRegistrationDate() != null){
                                    // The registration date is parsed with a millisecond-precision
                                    // pattern and stored as epoch time. A null date leaves the
                                    // stored value unchanged.
                                    userData.setRegistrationDate(ConversionUtils.UTCToEpoch(this, userDetailsFull.getRegistrationDate(), "yyyy-MM-dd'T'HH:mm:ss.SSS"));
                                }
                                userData.setScoreNarrative(userDetailsFull.getScoreNarrative());
                                UserUtils.updateUserOnDevice(this, userData);
                            }
                            // A reply with result code 1 but no stats returns true without any
                            // broadcast, because the failure broadcast below runs only when the
                            // result is false.
                            if(responseData.getStats() != null){
                                UserUtils.insertUpdateStats(this, responseData.getStats());
                                Bundle bundle = new Bundle();
                                // Here the extra is added through a Bundle, while the failure path
                                // puts the same key straight on the Intent. Receivers read the
                                // same key in both cases.
                                bundle.putInt(TalvariaResultReceiver.RESULT_TYPE_KEY, 1);
                                broadcastIntent.putExtras(bundle);
                                LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
                            }
                            bResult = true;
                        } else {
                            ExternalLogger.w(this, LOG_TAG, "getResultcode not success.");
                        }
                    }
                }else{
                    // A non-200 status leaves bResult false, so the -1 broadcast follows.
                    ExternalLogger.e(this, LOG_TAG, "Http Status Code Fail:" + httpResult.getStatusCode());
                }
            }else{
                ExternalLogger.e(this, LOG_TAG, "httpResult exception");
            }
        }

        // Every failure, deactivation included, broadcasts result type -1.
        if (!bResult) {
            Intent broadcastIntent = new Intent(USER_SYNCD_BROADCAST);
            broadcastIntent.putExtra(TalvariaResultReceiver.RESULT_TYPE_KEY, -1);
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
        }

        return bResult;
    }
}
